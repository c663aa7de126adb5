package unnamed;

/**
 * The data handed to a cipher cannot be processed.
 */
public class CipherTextException extends BadParameterException
{
	public CipherTextException()
	{
	}

	public CipherTextException(String message)
	{
		super(message);
	}
}
