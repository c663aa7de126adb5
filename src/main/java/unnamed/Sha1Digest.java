/*
 * Holds a 20-byte SHA-1 digest plus a flag saying whether it has been filled, either from hex text
 * or by hashing a file or byte array through a DigestEngine. The flag drives comparison: matches
 * treats two unset digests as equal and an unset one against a set one as different. reset clears
 * the flag and swaps in a new zeroed array.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Sha1Digest
{
	public boolean set = false;
	public byte[] digest = new byte[20];

	public Sha1Digest()
	{
	}

	public Sha1Digest(byte[] digest)
	{
		// Only the first 20 bytes are taken, and a shorter array makes arraycopy throw.
		System.arraycopy(digest, 0, this.digest, 0, 20);
		this.set = true;
	}

	public boolean matches(Sha1Digest other)
	{
		if (this == other) {
			return true;
		}

		// Both unset counts as a match whatever bytes are held.
		if (this.set == other.set) {
			if (!this.set) {
				return true;
			}

			if (Utils.compareBytes(this.digest, other.digest, 20) == 0) {
				return true;
			}
		}

		return false;
	}

	public boolean isSet()
	{
		return this.set;
	}

	public void setFromHex(String strSha1) throws HexConversionException
	{
		String localizer = "GfsSha1::setEqualTo(String)";

		// Two hex characters per byte means 20 bytes need exactly 40 characters; only the length
		// is checked here.
		if (strSha1.length() != 40) {
			throw new HexConversionException(localizer + ": " +
				"strSha1.length() must be 40 bytes long.");
		}

		Utils.hexToBytes(strSha1, this.digest);
		this.set = true;
	}

	public void computeFromFile(String path)
		throws FileReadException, NameUnmangleException
	{
		String localizer = "GfsSha1::calc(byteData[],int)";
		File f = null;
		byte[] buffer = new byte[4096];
		byte[] tar = null;
		DigestEngine md = null;
		FileInputStream stream = null;

		// An IOException becomes FileReadException and a CryptoException becomes
		// NameUnmangleException, each carrying the stack trace as text. The stream is closed in
		// every case, and close errors are ignored.
		try {
			md = DigestEngine.getInstance("SHA1", "Java");
			f = new File(path);
			stream = new FileInputStream(f);

			md.init();
			// Reads up to 4096 bytes at a time until end of file, so a 10,000-byte file needs at
			// least three reads.
			for (int r = 0; (r = stream.read(buffer)) != -1; /**/)  {
				md.update(buffer, 0, r);
			}
			tar = md.digest();
			System.arraycopy(tar, 0, this.digest, 0, 20);

			// wipe the temporary result
			for (int i = 0; i < tar.length; i++) {
				tar[i] = 0;
			}
			// The flag is raised only after the digest bytes are in place, so a failure before
			// this point leaves set unchanged.
			this.set = true;
			md.clear();
		}
		catch (IOException e) {
			throw new FileReadException(localizer, "",
								  Utils.getStackTraceString(e));
		}
		catch (CryptoException e) {
			throw new NameUnmangleException(localizer, "",
									  Utils.getStackTraceString(e));
		}
		finally {
			try { if (stream != null) stream.close(); } catch (IOException e) { }
		}
	}

	public void computeFromBytes(byte[] byteData) throws NameUnmangleException
	{
		String localizer = "GfsSha1::calc(byteData[],int)";
		DigestEngine md = null;
		byte[] tar = null;

		// An empty array is allowed and hashes zero bytes.
		if (byteData == null) {
			throw new IllegalArgumentException(localizer +
				": byteData[] must be non-NULL");
		}

		try {
			md = DigestEngine.getInstance("SHA1", "Java");

			md.init();
			md.update(byteData, 0, byteData.length);
			tar = md.digest();
			System.arraycopy(tar, 0, this.digest, 0, 20);

			// wipe the temporary result
			for (int i = 0; i < tar.length; i++) {
				tar[i] = 0;
			}
			this.set = true;
			md.clear();
		}
		catch (CryptoException e) {
			throw new NameUnmangleException(localizer, "",
									  Utils.getStackTraceString(e));
		}
	}

	public void reset()
	{
		this.set = false;
		// This allocates a new array rather than zero-filling the old one, so anyone holding the
		// old array keeps its bytes.
		this.digest = new byte[20];
	}

	public String toString()
	{
		return Utils.bytesToHex(this.digest);
	}
}
