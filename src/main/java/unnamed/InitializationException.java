package unnamed;

/**
 * A service provider or its context could not be set up.
 */
public class InitializationException extends Exception
{
	public InitializationException(String message)
	{
		super(message);
	}
}
