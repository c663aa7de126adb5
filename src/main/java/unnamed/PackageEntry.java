package unnamed;

/**
 * A loaded guard file, against which local files are checked.
 */
public class PackageEntry extends ChecksumGuardedFile
{
	public PackageEntry(String guardPath)
	{
		super(guardPath);
	}
}
