package unnamed;

/**
 * Basic constraints (2.5.29.19): whether the subject is a CA, and how many CA certificates
 * may follow it in a path (-1 for no limit).
 */
public class BasicConstraintsExtension extends BaseExtension
{
    private boolean ca;
    private int pathLength = -1;

    public BasicConstraintsExtension()
    {
        extensionName = "BasicConstraints";
    }

    void decodeValue() throws BerDecodeException
    {
        BerAnyElement cA = new BerAnyElement(BerElement.OPTIONAL, true, 0, null, 0, 0, 0x01, 0x01);
        BerInteger length = new BerInteger(BerElement.OPTIONAL, true, 0, null, 0, 0, true);
        BerDecoder.decode(value, 0, new BerElement[]{new BerSequenceStart(0, true, 0), cA, length,
            new BerEndMarker()});
        ca = cA.present && cA.valueLength == 1 && value[cA.valueOffset] != 0;
        pathLength = length.present ? length.getValue() : -1;
    }

    public boolean isCa()
    {
        return ca;
    }

    public int getPathLength()
    {
        return pathLength;
    }
}
