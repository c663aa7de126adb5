package unnamed;

public final class DsaParamsEncoder extends SecureObject
{
    /**
     * p, q and g must be non-null. With algName null, the identifier is "DSA" and the bit length
     * of p goes first in the sequence. Elements are encoded in the order SEQUENCE start, algID,
     * parameters, end.
     */
    public static byte [] encodeParams(String algName,
    byte [] p, byte [] q, byte [] g)
        throws DataLengthException
    {
        final BerSequenceStart sequence =
            new BerSequenceStart(0, true, 0);

        final BerSequenceEnd end = new BerSequenceEnd();

        final String identifier = (algName != null) ? algName : "DSA";

        final BerAlgorithmItem algID = new BerAlgorithmItem
            (0, true, 0, identifier,
            12, 15);

        final BerSequenceOf paramsSeq = new BerSequenceOf(
            BerElement.OPTIONAL, true, 0,
            12288, 512, 0, 0);

        try {
            if (algName == null) {
                /* Bit length of p from its leading byte. */
                int bitLen = p.length * 8;

                // Counts the leading zero bits of p[0]. p must be non-empty with a nonzero first
                // byte for the loop to end. For example, 128 bytes with p[0] = 0x1F gives 1024 - 3
                // = 1021.
                for (int mask = p[0] & 0xff; ; mask <<= 1) {
                    if ((mask & 0x80) == 0)
                        --bitLen;
                    else
                        break;
                }

                paramsSeq.add(
                    new BerInteger(0, true, 0, bitLen));
            }

            final BerInteger bp = new BerInteger
                (0, true, 0, p, 0, p.length, true);

            final BerInteger bq = new BerInteger
                (0, true, 0, q, 0, q.length, true);

            final BerInteger bg = new BerInteger
                (0, true, 0, g, 0, g.length, true);

            paramsSeq.add(bp);
            paramsSeq.add(bq);
            paramsSeq.add(bg);
        }
        catch (BerDecodeException e) {
            throw new DataLengthException
                ("Could not compute the DSA parameters BER.");
        }

        final BerElement [] elements = new BerElement [] {
            sequence, algID, paramsSeq, end
        };

        try {
            return BerEncoder.encode(elements);
        }
        catch (BerDecodeException e) {
            throw new DataLengthException("Invalid DSA parameter BER encoding.");
        }
    }
}
