package unnamed;

/**
 * Thrown when an attribute cannot be decoded.
 */
public class AttributeException extends Exception
{
    public AttributeException(String message)
    {
        super(message);
    }
}
