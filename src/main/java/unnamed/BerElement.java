package unnamed;

/**
 * One element of a flat BER/DER template as BerDecoder reads it and BerEncoder writes it. A
 * template lists its elements in encoding order: an element that opens a SEQUENCE or SET is
 * followed by its members and closed by an end element.
 *
 * Every kind is built with (flags, present, tag): flags holds OPTIONAL (other bits are kept
 * but change nothing here), present says whether the element is written (the decoder sets it
 * to whether it was found), and a nonzero tag replaces the kind's own identifier octet.
 *
 * After a decode, buffer, offset and length give the whole element (identifier, length field
 * and contents), and value, valueOffset and valueLength its contents octets.
 */
public abstract class BerElement
{
    /** The element may be absent: the decoder skips it when the next tag is not its own. */
    public static final int OPTIONAL = 0x10000;

    public int flags;
    public boolean present;
    public int tag;

    /** The whole element. */
    public byte[] buffer;
    public int offset;
    public int length;

    /** The contents octets. */
    public byte[] value;
    public int valueOffset;
    public int valueLength;

    protected BerElement(int flags, boolean present, int tag)
    {
        this.flags = flags;
        this.present = present;
        this.tag = tag;
    }

    /** The identifier octet of this kind when no tag is given; -1 for end elements. */
    abstract int universalTag();

    int identifier()
    {
        return (tag != 0) ? tag : universalTag();
    }

    /** Whether an element with this identifier octet is this one. */
    boolean accepts(int identifier)
    {
        return identifier == identifier();
    }

    /** Opens a SEQUENCE or SET: the following elements are its members. */
    boolean opens()
    {
        return false;
    }

    /** Closes the innermost open SEQUENCE or SET. */
    boolean closes()
    {
        return false;
    }

    /** Checks the contents just decoded. */
    void checkDecoded() throws BerDecodeException
    {
    }

    /** Length of the contents this element writes. */
    int contentsLength() throws BerDecodeException
    {
        return valueLength;
    }

    /** Length of the whole element this element writes. */
    int encodedLength() throws BerDecodeException
    {
        int n = contentsLength();
        return 1 + TlvUtil.lengthSize(n) + n;
    }

    /** Writes the whole element at pos; returns the bytes written. */
    int write(byte[] dst, int pos) throws BerDecodeException
    {
        int n = contentsLength();
        int start = pos;
        dst[pos++] = (byte)identifier();
        pos += TlvUtil.writeLength(dst, pos, n);
        if (n > 0) {
            System.arraycopy(value, valueOffset, dst, pos, n);
        }
        return pos + n - start;
    }
}
