package unnamed;

/**
 * No provider of the context gives the service asked for.
 */
public class ServiceNotFoundException extends Exception
{
	public ServiceNotFoundException(String message)
	{
		super(message);
	}
}
