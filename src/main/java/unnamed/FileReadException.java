package unnamed;

/**
 * A guard, signature or package file could not be read.
 */
public class FileReadException extends CachedStackException
{
	/**
	 * @param expStack
	 * @param methodName
	 * @param cachedStackTrace
	 */
	public FileReadException(String expStack, String methodName, String cachedStackTrace)
	{
		super(expStack, methodName, cachedStackTrace);
	}
}
