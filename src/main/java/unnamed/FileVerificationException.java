package unnamed;

/**
 * A local file failed the checks of every loaded guard.
 */
public class FileVerificationException extends PackageNotTrustedException
{
	public FileVerificationException(String message)
	{
		super(message);
	}
}
