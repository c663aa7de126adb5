package unnamed;

/**
 * Reads a BER encoding (definite lengths) into a flat template of BerElements.
 */
public final class BerDecoder
{
    private BerDecoder()
    {
    }

    /**
     * Decodes the encoding that starts at offset into the elements, in order. Each element is
     * matched by its identifier octet; an OPTIONAL element whose tag does not come next is left
     * with present false. Found elements get their whole encoding and their contents set.
     *
     * @throws BerDecodeException if the encoding is truncated or malformed, or does not follow
     *         the template.
     */
    public static void decode(byte[] encoding, int offset, BerElement[] elements)
        throws BerDecodeException
    {
        if (encoding == null || offset < 0) {
            throw new BerDecodeException("No encoding to decode.");
        }
        int pos = offset;
        int limit = encoding.length;
        int[] outerLimits = new int[elements.length];
        int depth = 0;

        for (int i = 0; i < elements.length; ++i) {
            BerElement element = elements[i];
            if (element.closes()) {
                if (depth == 0) {
                    throw new BerDecodeException("End element without an open SEQUENCE or SET.");
                }
                if (((BerEndMarker)element).skipsRest()) {
                    pos = limit;
                }
                else if (pos != limit) {
                    throw new BerDecodeException("Unexpected data before the end of a SEQUENCE or SET.");
                }
                limit = outerLimits[--depth];
                continue;
            }
            if (pos >= limit || !element.accepts(encoding[pos] & 0xff)) {
                if ((element.flags & BerElement.OPTIONAL) != 0) {
                    element.present = false;
                    continue;
                }
                throw new BerDecodeException((pos >= limit) ? "Encoding ends early."
                    : "Unexpected tag " + (encoding[pos] & 0xff) + " at " + pos + ".");
            }
            int lengthSize = TlvUtil.lengthFieldSize(encoding, pos + 1);
            int contentLength = TlvUtil.contentLength(encoding, pos + 1);
            int start = pos + 1 + lengthSize;
            if (contentLength > limit - start) {
                throw new BerDecodeException("Encoding is truncated.");
            }
            element.present = true;
            element.buffer = element.value = encoding;
            element.offset = pos;
            element.length = 1 + lengthSize + contentLength;
            element.valueOffset = start;
            element.valueLength = contentLength;
            element.checkDecoded();
            if (element.opens()) {
                outerLimits[depth++] = limit;
                limit = start + contentLength;
                pos = start;
            }
            else {
                pos = start + contentLength;
            }
        }
        if (depth != 0) {
            throw new BerDecodeException("SEQUENCE or SET without an end element.");
        }
    }
}
