package unnamed;

/**
 * Thrown by AlgorithmParams.setLengths when a length is not accepted.
 */
public class InvalidLengthException extends Exception
{
	public InvalidLengthException()
	{
	}

	public InvalidLengthException(String message)
	{
		super(message);
	}
}
