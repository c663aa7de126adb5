package unnamed;

/**
 * Encoding of DH key parameters.
 *
 */
public final class DhParamsEncoder extends SecureObject
{
    /**
     * p and g must be non-null. Elements are written in this order: a SEQUENCE start, algorithm, a
     * second SEQUENCE start, p, g, l, then the end element twice.
     */
    public static byte [] encodeParams(byte [] p, byte [] g, int l)
        throws DataLengthException
    {
        final BerSequenceStart sequence =
            new BerSequenceStart(0, true, 0);

        final BerSequenceStart params =
            new BerSequenceStart(0, true, 0);

        final BerSequenceEnd end = new BerSequenceEnd();

        final BerAlgorithmItem algID = new BerAlgorithmItem
            (0, true, 0, "DH",
            15, 15);

        final BerInteger bp = new BerInteger
            (0, true, 0, p, 0, p.length, true);

        final BerInteger bg = new BerInteger
            (0, true, 0, g, 0, g.length, true);

        final BerInteger bl = new BerInteger
            (BerElement.OPTIONAL, true, 0, l);

        final BerElement [] elements = new BerElement [] {
            sequence, algID, params, bp, bg, bl, end, end
        };

        try {
            return BerEncoder.encode(elements);
        }
        catch (BerDecodeException e) {
            throw new DataLengthException("Invalid DH parameter BER encoding.");
        }
    }
}
