package unnamed;

/**
 * A file is not listed in a guard, or its SHA1 differs from the listed one.
 */
public class ChecksumMismatchException extends FileVerificationException
{
	public ChecksumMismatchException(String message)
	{
		super(message);
	}
}
