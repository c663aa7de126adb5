package unnamed;

/**
 * Closes the innermost open SEQUENCE or SET of a template. Decoding checks that its contents
 * end here; encoding writes nothing for it.
 */
public class BerEndMarker extends BerElement
{
    public BerEndMarker()
    {
        super(0, true, 0);
    }

    int universalTag()
    {
        return -1;
    }

    boolean closes()
    {
        return true;
    }

    /** Whether members left unread before the end are skipped instead of refused. */
    boolean skipsRest()
    {
        return false;
    }
}
