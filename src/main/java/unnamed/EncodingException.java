package unnamed;

/**
 * Thrown when an extension cannot be read or encoded, or is asked for out of range.
 */
public class EncodingException extends Exception
{
    public EncodingException(String message)
    {
        super(message);
    }
}
