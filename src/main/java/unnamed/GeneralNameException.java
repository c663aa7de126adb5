package unnamed;

/**
 * Thrown when a part of a name is missing or cannot be read as asked.
 */
public class GeneralNameException extends Exception
{
    public GeneralNameException(String message)
    {
        super(message);
    }
}
