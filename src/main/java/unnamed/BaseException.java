package unnamed;

/**
 * A plain exception that carries only its message.
 */
public class BaseException extends Exception
{
	public BaseException(String msg)
	{
		super(msg);
	}
}
