package unnamed;

/**
 * A certificate path could not be built or checked.
 */
public class SignatureException extends Exception
{
	public SignatureException(String message)
	{
		super(message);
	}
}
