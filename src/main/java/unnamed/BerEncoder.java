package unnamed;

/**
 * Writes the DER encoding of a flat template of BerElements. Elements whose present is false
 * are left out.
 */
public final class BerEncoder
{
    private BerEncoder()
    {
    }

    /**
     * The DER encoding of the elements.
     *
     * @throws BerDecodeException if an element cannot be encoded or the template does not
     *         close every SEQUENCE or SET it opens.
     */
    public static byte[] encode(BerElement[] elements) throws BerDecodeException
    {
        int[] sizes = sizes(elements);
        byte[] encoding = new byte[sizes[elements.length]];
        write(elements, sizes, encoding, 0);
        return encoding;
    }

    /** Length of the DER encoding of the elements. */
    static int encodedLength(BerElement[] elements) throws BerDecodeException
    {
        return sizes(elements)[elements.length];
    }

    /** Writes the DER encoding of the elements at offset; returns the bytes written. */
    static int encode(BerElement[] elements, byte[] dst, int offset) throws BerDecodeException
    {
        int[] sizes = sizes(elements);
        if (offset < 0 || dst.length - offset < sizes[elements.length]) {
            throw new BerDecodeException("Output buffer too small.");
        }
        return write(elements, sizes, dst, offset);
    }

    /**
     * For each element that opens a SEQUENCE or SET the length of its contents, for each other
     * element its whole length, and at the end the length of the whole encoding.
     */
    private static int[] sizes(BerElement[] elements) throws BerDecodeException
    {
        int[] sizes = new int[elements.length + 1];
        int[] open = new int[elements.length + 1];
        int[] sums = new int[elements.length + 1];
        int depth = 0;

        for (int i = 0; i < elements.length; ++i) {
            BerElement element = elements[i];
            if (element.opens()) {
                open[++depth] = i;
                sums[depth] = 0;
            }
            else if (element.closes()) {
                if (depth == 0) {
                    throw new BerDecodeException("End element without an open SEQUENCE or SET.");
                }
                int contents = sums[depth];
                sizes[open[depth--]] = contents;
                sums[depth] += 1 + TlvUtil.lengthSize(contents) + contents;
            }
            else if (element.present) {
                sizes[i] = element.encodedLength();
                sums[depth] += sizes[i];
            }
        }
        if (depth != 0) {
            throw new BerDecodeException("SEQUENCE or SET without an end element.");
        }
        sizes[elements.length] = sums[0];
        return sizes;
    }

    private static int write(BerElement[] elements, int[] sizes, byte[] dst, int offset)
        throws BerDecodeException
    {
        int pos = offset;
        for (int i = 0; i < elements.length; ++i) {
            BerElement element = elements[i];
            if (element.opens()) {
                dst[pos++] = (byte)element.identifier();
                pos += TlvUtil.writeLength(dst, pos, sizes[i]);
            }
            else if (!element.closes() && element.present) {
                pos += element.write(dst, pos);
            }
        }
        return pos - offset;
    }
}
