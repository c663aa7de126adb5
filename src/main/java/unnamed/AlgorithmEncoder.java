package unnamed;

/**
 * DER encodings of keys with their algorithm identifiers.
 */
public final class AlgorithmEncoder
{
    private static final byte[] DER_NULL = {0x05, 0x00};

    private AlgorithmEncoder()
    {
    }

    /**
     * The SubjectPublicKeyInfo of a key: SEQUENCE { SEQUENCE { algorithm, NULL }, BIT STRING
     * key }. The algorithm is looked up by name between the table indices first and last (see
     * BerAlgorithmItem).
     *
     * @throws CryptoException if the algorithm has no object identifier there.
     */
    public static byte[] encodeKey(String algorithm, int first, int last,
        byte[] key, int off, int len) throws CryptoException
    {
        byte[] bits = new byte[len + 1];
        if (len > 0) {
            System.arraycopy(key, off, bits, 1, len);
        }
        try {
            BerElement[] elements = {
                new BerSequenceStart(0, true, 0),
                new BerSequenceStart(0, true, 0),
                new BerAlgorithmItem(0, true, 0, algorithm, first, last),
                new BerAnyElement(0, true, 0, DER_NULL, 0, DER_NULL.length, -1, -1),
                new BerEndMarker(),
                new BerOctetItem(0, true, 0x03, bits, 0, bits.length),
                new BerEndMarker()
            };
            return BerEncoder.encode(elements);
        }
        catch (BerDecodeException e) {
            throw new DataLengthException(e.getMessage());
        }
    }
}
