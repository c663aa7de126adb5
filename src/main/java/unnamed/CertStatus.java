package unnamed;

/**
 * The answer of a certificate status service. The result is 0 when the certificate may be used
 * and 1 when it is revoked; the status is 0 when no revocation information covers the
 * certificate and 1 when it was checked, with a RevocationStatus as details.
 */
public class CertStatus
{
	private int result;
	private int status;
	private Object details;

	public CertStatus(int result, int status, Object details)
	{
		this.result = result;
		this.status = status;
		this.details = details;
	}

	public int getResult()
	{
		return result;
	}

	public int getStatus()
	{
		return status;
	}

	public Object getDetails()
	{
		return details;
	}
}
