package unnamed;

/**
 * Thrown by Utils.hexToBytes when the output array is too short or the hex string has odd length.
 */
public class HexConversionException extends CachedStackException
{
	
	/**
	 * @param message
	 */
	public HexConversionException(String message)
	{
		super(message);
	}

	/**
	 * @param expStack
	 * @param methodName
	 */
	public HexConversionException(String expStack, String methodName)
	{
		super(expStack, methodName);
	}

	/**
	 * @param expStack
	 * @param methodName
	 * @param cachedStackTrace
	 */
	public HexConversionException(String expStack, String methodName, String cachedStackTrace)
	{
		super(expStack, methodName, cachedStackTrace);
	}

	public HexConversionException()
	{
	}

}
