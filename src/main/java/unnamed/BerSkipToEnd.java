package unnamed;

/**
 * Closes the innermost open SEQUENCE or SET like BerEndMarker, but when decoding skips any
 * members left before the end instead of refusing them.
 */
public class BerSkipToEnd extends BerEndMarker
{
    public BerSkipToEnd()
    {
    }

    boolean skipsRest()
    {
        return true;
    }
}
