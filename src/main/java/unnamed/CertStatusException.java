package unnamed;

/**
 * The status of a certificate could not be found out.
 */
public class CertStatusException extends Exception
{
	public CertStatusException(String message)
	{
		super(message);
	}
}
