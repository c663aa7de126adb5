package unnamed;

/**
 * A certificate store could not be searched.
 */
public class StoreException extends Exception
{
}
