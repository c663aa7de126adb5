package unnamed;

/**
 * <hr>
 * <h1>
 * <center>
 * <font color="red"> Cached Stack Exception</font>
 * </h1> <br>
 * An exception whose message can carry a cached original stack trace.<br>
 * <p>
 * <hr>
 */
public class CachedStackException extends Exception
{

	/**
	 * @param message
	 */
	public CachedStackException(String message)
	{
		super(message);
	}

	/**
	 * @param expStack
	 * @param methodName
	 */
	public CachedStackException(String expStack, String methodName)
	{
		super(expStack + ":  " + methodName);
	}

	/**
	 * @param expStack
	 * @param methodName
	 * @param cachedStackTrace
	 */
	public CachedStackException(String expStack, String methodName, String cachedStackTrace)
	{
		// The cached trace sits between two banner lines after the first two arguments, so logs
		// can tell it apart from the message.
		super(expStack + ":  " + methodName + "\n" + 
		"*********************Cached Original Stack Trace**********************" + "\n" + 
		cachedStackTrace + "\n" + 
		"******************Cached Original Stack Trace (End)*******************" + "\n");
	}

	public CachedStackException()
	{
	}

}
