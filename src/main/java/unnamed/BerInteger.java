package unnamed;

import java.math.BigInteger;

/**
 * An INTEGER: a size such as a bit length, a status code, or a big number such as a DSA
 * parameter. Built with null data for decoding; getValue then reads the decoded number.
 */
public class BerInteger extends BerElement
{
    /**
     * An INTEGER from big-endian bytes; with unsignedData the bytes are a magnitude (a 0x00 is
     * put before a leading 1 bit), otherwise they are already two's complement.
     */
    public BerInteger(int flags, boolean present, int tag, byte[] data, int off, int len,
        boolean unsignedData)
    {
        super(flags, present, tag);
        if (data != null) {
            setContents(unsignedData ? new BigInteger(1, data, off, len)
                : new BigInteger(data, off, len));
        }
    }

    /** An INTEGER holding v. */
    public BerInteger(int flags, boolean present, int tag, int v)
    {
        super(flags, present, tag);
        setContents(BigInteger.valueOf(v));
    }

    private void setContents(BigInteger number)
    {
        this.value = number.toByteArray();
        this.valueOffset = 0;
        this.valueLength = this.value.length;
    }

    int universalTag()
    {
        return 0x02;
    }

    void checkDecoded() throws BerDecodeException
    {
        if (valueLength == 0) {
            throw new BerDecodeException("INTEGER without contents.");
        }
    }

    /**
     * The number as an int.
     *
     * @throws BerDecodeException if nothing was decoded or the number does not fit an int.
     */
    public int getValue() throws BerDecodeException
    {
        if (value == null || valueLength == 0) {
            throw new BerDecodeException("No INTEGER value.");
        }
        BigInteger number = new BigInteger(value, valueOffset, valueLength);
        if (number.bitLength() > 31) {
            throw new BerDecodeException("INTEGER does not fit an int.");
        }
        return number.intValue();
    }
}
