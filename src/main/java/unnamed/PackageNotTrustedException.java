package unnamed;

/**
 * A file is not vouched for by any loaded guard; SecurityGuard.verifyPackage reports it as 235.
 */
public class PackageNotTrustedException extends CachedStackException
{
	public PackageNotTrustedException(String message)
	{
		super(message);
	}
}
