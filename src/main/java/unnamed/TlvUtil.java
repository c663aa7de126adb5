package unnamed;

/**
 * Reads and writes the length field of a BER tag-length-value element (definite form only).
 */
public final class TlvUtil
{
    private TlvUtil()
    {
    }

    /**
     * Number of bytes of the length field that starts at pos: 1 in the short form, 1 plus the
     * count of length bytes in the long form.
     */
    public static int lengthFieldSize(byte[] encoding, int pos) throws BerDecodeException
    {
        if (pos >= encoding.length) {
            throw new BerDecodeException("Encoding ends before the length field.");
        }
        int first = encoding[pos] & 0xff;
        if (first < 0x80) {
            return 1;
        }
        int count = first & 0x7f;
        if (count == 0) {
            throw new BerDecodeException("Indefinite length is not supported.");
        }
        if (count > 4) {
            throw new BerDecodeException("Length field too long.");
        }
        if (pos + count >= encoding.length) {
            throw new BerDecodeException("Encoding ends inside the length field.");
        }
        return 1 + count;
    }

    /**
     * Length of the contents given by the length field that starts at pos.
     */
    public static int contentLength(byte[] encoding, int pos) throws BerDecodeException
    {
        int size = lengthFieldSize(encoding, pos);
        if (size == 1) {
            return encoding[pos] & 0xff;
        }
        int length = 0;
        for (int i = 1; i < size; ++i) {
            length = (length << 8) | (encoding[pos + i] & 0xff);
        }
        if (length < 0) {
            throw new BerDecodeException("Length out of range.");
        }
        return length;
    }

    /**
     * Number of bytes the DER length field of a contents length takes.
     */
    static int lengthSize(int length)
    {
        int size = 1;
        for (int rest = length; rest > 0x7f; rest >>>= 8) {
            ++size;
        }
        return size;
    }

    /**
     * Writes the DER length field of a contents length at pos; returns the bytes written.
     */
    static int writeLength(byte[] dst, int pos, int length)
    {
        int size = lengthSize(length);
        if (size == 1) {
            dst[pos] = (byte)length;
            return 1;
        }
        dst[pos] = (byte)(0x80 | (size - 1));
        for (int i = size - 1; i > 0; --i, length >>>= 8) {
            dst[pos + i] = (byte)length;
        }
        return size;
    }
}
