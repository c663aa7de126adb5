package unnamed;

/**
 * A provider or a context service was handed a missing argument.
 */
public class InvalidParametersException extends InitializationException
{
	public InvalidParametersException(String message)
	{
		super(message);
	}
}
