/*
 * Exception that only forwards its message to BaseException's constructor.
 */
package unnamed;

public class ValidationException extends BaseException
{
	public ValidationException(String msg)
	{
		super(msg);
	}
}
