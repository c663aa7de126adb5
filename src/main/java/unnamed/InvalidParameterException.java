package unnamed;

/**
 * A cipher parameter (such as RC6's round count) is not accepted.
 */
public class InvalidParameterException extends Exception
{
	public InvalidParameterException()
	{
	}

	public InvalidParameterException(String message)
	{
		super(message);
	}
}
