/*
 * Checks that Sha1Digest.computeFromFile gives the JDK's SHA-1 of a file, and that a file that
 * can't be opened throws FileReadException and leaves the digest unset.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import junit.framework.TestCase;

public class Sha1DigestTest extends TestCase
{
	/** The package check's hash: a file of several read chunks hashes as the JDK's SHA-1 does. */
	public void testComputeFromFileMatchesJdk() throws Exception
	{
		byte[] data = new byte[10000];
		// The cast keeps the low eight bits, so values wrap: i = 9 gives 279, stored as 23.
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte)(i * 31);
		}
		File file = File.createTempFile("sha1", ".bin");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();

			Sha1Digest digest = new Sha1Digest();
			digest.computeFromFile(file.getPath());

			assertTrue(digest.isSet());
			Sha1Digest expected = new Sha1Digest(MessageDigest.getInstance("SHA-1").digest(data));
			assertTrue(expected.matches(digest));
		}
		finally {
			// Runs even when an assertion fails, so no temporary file is left behind.
			file.delete();
		}
	}

	public void testMissingFileGivesFileReadException() throws Exception
	{
		Sha1Digest digest = new Sha1Digest();
		try {
			digest.computeFromFile(new File("no-such-dir", "no-such-file").getPath());
			fail();
		}
		catch (FileReadException expected) {
			assertFalse(digest.isSet());
		}
	}
}
