package unnamed;

/**
 * Key usage (2.5.29.15). getBits gives the usage bits from the most significant bit down:
 * digitalSignature is 0x80000000, keyCertSign 0x04000000, cRLSign 0x02000000.
 */
public class KeyUsageExtension extends BaseExtension
{
    private int bits;

    public KeyUsageExtension()
    {
        extensionName = "KeyUsage";
    }

    void decodeValue() throws BerDecodeException
    {
        BerOctetItem bitString = new BerOctetItem(0, true, 0x03, null, 0, 0);
        BerDecoder.decode(value, 0, new BerElement[]{bitString});
        bits = 0;
        // The first contents byte counts the unused bits; the bits follow.
        for (int i = 1; i < bitString.valueLength && i <= 4; ++i) {
            bits |= (value[bitString.valueOffset + i] & 0xff) << (32 - 8 * i);
        }
    }

    public int getBits()
    {
        return bits;
    }
}
