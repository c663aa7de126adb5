package unnamed;

/**
 * Opens a SEQUENCE in a template; its members follow up to the matching end element.
 */
public class BerSequenceStart extends BerElement
{
    public BerSequenceStart(int flags, boolean present, int tag)
    {
        super(flags, present, tag);
    }

    int universalTag()
    {
        return 0x30;
    }

    boolean opens()
    {
        return true;
    }
}
