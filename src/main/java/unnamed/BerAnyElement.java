package unnamed;

/**
 * An element of any kind, read and written whole: its data is the complete encoding, tag and
 * length included. The two last constructor arguments bound the identifier octets it accepts
 * when decoding; -1 leaves that side open.
 */
public class BerAnyElement extends BerElement
{
    private int lowestTag;
    private int highestTag;

    public BerAnyElement(int flags, boolean present, int tag, byte[] data, int off, int len,
        int lowestTag, int highestTag)
    {
        super(flags, present, tag);
        this.buffer = data;
        this.offset = off;
        this.length = len;
        this.lowestTag = lowestTag;
        this.highestTag = highestTag;
    }

    int universalTag()
    {
        return -1;
    }

    boolean accepts(int identifier)
    {
        return (lowestTag == -1 || identifier >= lowestTag)
            && (highestTag == -1 || identifier <= highestTag);
    }

    int encodedLength()
    {
        return length;
    }

    int write(byte[] dst, int pos)
    {
        if (length > 0) {
            System.arraycopy(buffer, offset, dst, pos, length);
        }
        return length;
    }
}
