package unnamed;

/**
 * Thrown when an extension cannot be decoded.
 */
public class InvalidEncodingException extends Exception
{
    public InvalidEncodingException(String message)
    {
        super(message);
    }
}
