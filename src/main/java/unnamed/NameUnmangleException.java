package unnamed;

/**
 * Thrown by Utils.fixMangledNames, carrying the failing call's stack trace text in its message.
 */
public class NameUnmangleException extends CachedStackException
{
	
	/**
	 * @param expStack
	 * @param methodName
	 */
	public NameUnmangleException(String expStack, String methodName)
	{
		super(expStack, methodName);
	}

	/**
	 * @param expStack
	 * @param methodName
	 * @param cachedStackTrace
	 */
	public NameUnmangleException(String expStack, String methodName, String cachedStackTrace)
	{
		super(expStack, methodName, cachedStackTrace);
	}

	public NameUnmangleException()
	{
	}

}
