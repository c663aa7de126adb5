/*
 * Checks a local file against a guard file whose path this object holds. It hashes the local file
 * with SHA-1 and compares the result with the SHA1 entry listed for that file's name. A match
 * returns quietly. A match against only the SHA1_EXPIRED entry raises PackageExpiredException. Any
 * other outcome, including no usable entry, raises ChecksumMismatchException.
 */
package unnamed;

public class ChecksumGuardedFile extends GuardedFile
{
	public ChecksumGuardedFile()
	{
		this.clear();
	}

	public ChecksumGuardedFile(String pathName)
	{
		super(pathName);
	}

	public void verifyFile(GuardedFile other)
		throws FileReadException, NameUnmangleException, ChecksumMismatchException,
			PackageExpiredException
	{
		// This method validates a _local_ file against a guard file.
		Sha1Digest shadow = new Sha1Digest();
		// realSum is the other file's own digest object, which computeSha1 fills in place, so it
		// holds the file's hash once computeSha1 runs below.
		Sha1Digest realSum = other.getSha1();

		String fName = other.getFileName();
		other.computeSha1();

		GuardFileReader gf = new GuardFileReader(this.path);

		if (this.loadChecksum(gf, fName, "SHA1", shadow)) {
			if (realSum.matches(shadow)) {
				// Valid and up-to-date
				return;
			}
			else {
				String sum1 = shadow.toString();

				if (this.loadChecksum(gf, fName, "SHA1_EXPIRED", shadow)) {
					if (realSum.matches(shadow)) {
						throw new PackageExpiredException(
							this.path + ":  " +
							"File's Sha1 value " + realSum.toString() +
							" matches an expired listing.");
					}
				}
				throw new ChecksumMismatchException(
					this.path + ":  " + "File's Sha1 value " +
					realSum.toString() +
					" did not match both the active and expired " +
					"Sha1 checksums of " + sum1 + " and " +
					shadow.toString());
			}
		}
		else { // not listed in the guard file
			throw new ChecksumMismatchException(this.path + ":  " +
									  "File was not listed in this guard file");
		}
	}

	public boolean loadChecksum(GuardFileReader gf, String name,
											String keyName, Sha1Digest target)
	{
		String value;

		// The key is "File-" plus the name, e.g. File-app.jar. A missing entry, or a value that
		// setFromHex rejects (such as one not 40 characters long), returns false.
		value = gf.getValue("File-" + name, keyName);

		if (value != null) {
			try {
			   target.setFromHex(value);
			} catch (HexConversionException e) {
				return false;
			}
			return true;
		}

		return false;
	}
}
