package unnamed;

/**
 * Thrown when a name value does not fit its string type, e.g. a character a PrintableString
 * cannot hold.
 */
public class StringTypeException extends Exception
{
    public StringTypeException(String message)
    {
        super(message);
    }
}
