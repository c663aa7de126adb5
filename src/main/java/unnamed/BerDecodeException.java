package unnamed;

/**
 * Thrown when a BER/DER encoding cannot be read or written: a truncated or malformed encoding,
 * an unexpected tag, or a value that does not fit.
 */
public class BerDecodeException extends Exception
{
    public BerDecodeException(String message)
    {
        super(message);
    }
}
