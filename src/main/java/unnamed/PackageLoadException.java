package unnamed;

/**
 * A signature file that cannot be parsed.
 */
public class PackageLoadException extends CachedStackException
{
	/**
	 * Both arguments go straight to the superclass constructor.
	 */
	public PackageLoadException(String livedAt, String msg)
	{
		super(livedAt, msg);
	}
}
