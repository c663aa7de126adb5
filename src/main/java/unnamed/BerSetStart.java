package unnamed;

/**
 * Opens a SET in a template, such as the value set of an attribute; its members follow up to
 * the matching end element.
 */
public class BerSetStart extends BerElement
{
    public BerSetStart(int flags, boolean present, int tag)
    {
        super(flags, present, tag);
    }

    int universalTag()
    {
        return 0x31;
    }

    boolean opens()
    {
        return true;
    }
}
