/*
 * Writes package files and guard files with detached signatures into a fresh temporary folder,
 * then drives one SecurityGuard through loadGuards, verifyPackage and collectEntries. A guard
 * counts only when its .sig is made by Publisher.SIGNER over the exact bytes of its .grd. Until a
 * guard has loaded, verifyPackage gives 232, the same code loadGuards gives for a folder with no
 * accepted guard.
 */
package unnamed;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import junit.framework.TestCase;
import publisher.CertMaker;
import publisher.Publisher;

/**
 * Guard and signature files checked against the built-in root, as LiveUpdateSession loads them from
 * the session folder and checks each package.
 */
public class SecurityGuardTest extends TestCase
{
	private File dir;

	protected void setUp() throws Exception
	{
		dir = Files.createTempDirectory("guardtest").toFile();
	}

	protected void tearDown() throws Exception
	{
		// Deletes only direct children, which is enough because the tests write no subfolders; the
		// folder can be removed only once it is empty.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
	}

	public void testPackagesCheckedAgainstASignedGuard() throws Exception
	{
		File listed = write("listed.zip", "package one");
		File changed = write("changed.zip", "package two");
		File old = write("old.zip", "old version");
		// old.zip is entered with listed.zip's hash first and its own hash second, so its content
		// matches only the second digest, and the test expects 236 for it.
		String guard = Publisher.guardHeader(new Date(1700000000000L))
			+ Publisher.guardEntry("listed.zip", Publisher.sha1(listed), null)
			+ Publisher.guardEntry("changed.zip", Publisher.sha1(changed), null)
			+ Publisher.guardEntry("old.zip", Publisher.sha1(listed), Publisher.sha1(old));
		sign(guard, "liveupdt", Publisher.SIGNER);
		// Rewritten after its hash went into the signed guard, so its bytes no longer match its
		// entry.
		write("changed.zip", "package two, changed");
		File unlisted = write("unlisted.zip", "not in the guard");

		SecurityGuard sg = new SecurityGuard();
		// Checked before loadGuards: even a listed package is refused while no guard is loaded.
		assertEquals(232, sg.verifyPackage(listed));
		assertEquals(0, sg.loadGuards(dir));
		assertEquals(0, sg.verifyPackage(listed));
		assertEquals(235, sg.verifyPackage(changed));
		assertEquals(235, sg.verifyPackage(unlisted));
		assertEquals(236, sg.verifyPackage(old));

		// The folder holds one guard, so one date comes back: the one its header was made with.
		Vector dates = sg.collectEntries(dir);
		assertEquals(1, dates.size());
		assertEquals(new Date(1700000000000L), dates.elementAt(0));
	}

	public void testGuardsThatAreNotLoaded() throws Exception
	{
		File listed = write("listed.zip", "package one");
		String guard = Publisher.guardHeader(new Date())
			+ Publisher.guardEntry("listed.zip", Publisher.sha1(listed), null);
		assertEquals("no guard", 232, new SecurityGuard().loadGuards(dir));

		sign(guard, "tampered", Publisher.SIGNER);
		// Overwrites the signed .grd with an extra entry, so the signature no longer covers its
		// bytes.
		write("tampered.grd", guard + Publisher.guardEntry("evil.zip", Publisher.sha1(listed), null));
		sign(guard, "foreign", "CN=Stand-in Publisher, OU=Product Group - Other, O=Java LiveUpdate");
		// A self-signed CA certificate with the signer's own name, so the signature chains to this
		// root instead of the built-in one.
		KeyPair own = CertMaker.newKeyPair();
		X509Certificate ownRoot = CertMaker.certificate(Publisher.SIGNER, own.getPublic(), null, own.getPrivate(),
			BigInteger.ONE, new Date(0), new Date(System.currentTimeMillis() + 86400000L),
			new byte[][] { CertMaker.basicConstraints(true, -1) });
		write("selfmade.grd", guard);
		write("selfmade.sig", Publisher.signature(guard.getBytes("UTF-8"), own.getPrivate(), new X509Certificate[] { ownRoot }));
		SecurityGuard sg = new SecurityGuard();
		assertEquals("signature mismatch, foreign signer, signer outside the root", 232, sg.loadGuards(dir));
		assertEquals(232, sg.verifyPackage(listed));

		// A valid guard beside the rejected ones still loads, so rejected files do not block the
		// folder.
		sign(guard, "good", Publisher.SIGNER);
		assertEquals(0, sg.loadGuards(dir));
		assertEquals(0, sg.verifyPackage(listed));
	}

	public void testMissingFolderHasNoGuard()
	{
		assertEquals(232, new SecurityGuard().loadGuards(new File(dir, "missing")));
	}

	private void sign(String guard, String name, String signer) throws Exception
	{
		write(name + ".grd", guard);
		write(name + ".sig", Publisher.signature(guard.getBytes("UTF-8"), signer));
	}

	private File write(String name, String text) throws Exception
	{
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}
}
