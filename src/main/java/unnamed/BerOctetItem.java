package unnamed;

/**
 * An OCTET STRING. Built with null data for decoding; value then holds the decoded octets.
 */
public class BerOctetItem extends BerElement
{
    public BerOctetItem(int flags, boolean present, int tag, Object data, int off, int len)
        throws BerDecodeException
    {
        super(flags, present, tag);
        if (data != null) {
            if (!(data instanceof byte[])) {
                throw new BerDecodeException("OCTET STRING data must be a byte array.");
            }
            this.value = (byte[])data;
            this.valueOffset = off;
            this.valueLength = len;
        }
    }

    int universalTag()
    {
        return 0x04;
    }
}
