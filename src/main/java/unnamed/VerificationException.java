package unnamed;

/**
 * A certificate or CRL of a kind the verifier does not handle.
 */
public class VerificationException extends Exception
{
	public VerificationException(String message)
	{
		super(message);
	}
}
