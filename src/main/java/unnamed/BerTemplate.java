package unnamed;

/**
 * A template of BerElements to be written as DER, with its length known before writing.
 */
public class BerTemplate
{
    private BerElement[] elements;

    public BerTemplate(BerElement[] elements)
    {
        this.elements = elements;
    }

    /** Length of the DER encoding. */
    public int getEncodedLength() throws BerDecodeException
    {
        return BerEncoder.encodedLength(elements);
    }

    /** Same as getEncodedLength. */
    public int computeLength() throws BerDecodeException
    {
        return getEncodedLength();
    }

    /**
     * Writes the DER encoding at offset.
     *
     * @return the number of bytes written.
     * @throws BerDecodeException if an element cannot be encoded or dst is too small.
     */
    public int encode(byte[] dst, int offset) throws BerDecodeException
    {
        return BerEncoder.encode(elements, dst, offset);
    }
}
