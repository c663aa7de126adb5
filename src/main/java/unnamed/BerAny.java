package unnamed;

/**
 * Closes the innermost open SEQUENCE or SET like BerEndMarker, but when decoding skips any
 * members left before the end instead of refusing them.
 */
public class BerAny extends BerEndMarker
{
    public BerAny()
    {
    }

    boolean skipsRest()
    {
        return true;
    }
}
