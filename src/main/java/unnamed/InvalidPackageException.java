package unnamed;

/**
 * A guard file whose signature does not match, or whose signer is not trusted for it.
 */
public class InvalidPackageException extends CachedStackException
{
	/**
	 * Both arguments go straight to the superclass constructor.
	 */
	public InvalidPackageException(String livedAt, String msg)
	{
		super(livedAt, msg);
	}
}
