package unnamed;

/**
 * A cipher mode parameter (such as CFB's bit length) is not accepted.
 */
public class InvalidModeParameterException extends BadParameterException
{
	public InvalidModeParameterException()
	{
	}

	public InvalidModeParameterException(String message)
	{
		super(message);
	}
}
