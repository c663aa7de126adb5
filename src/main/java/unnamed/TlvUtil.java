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
        if (length < 0x80) {
            return 1;
        }
        int size = 1;
        for (int rest = length; rest != 0; rest >>>= 8) {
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

    /** The DER encoding (tag, length, contents) of a dotted object identifier. */
    static byte[] oid(String dotted)
    {
        String[] arcs = dotted.split("\\.");
        java.io.ByteArrayOutputStream contents = new java.io.ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; ++i) {
            long arc = Long.parseLong(arcs[i]);
            if (i == 1) {
                arc += 40 * Long.parseLong(arcs[0]);
            }
            int shift = 0;
            while ((arc >>> (shift + 7)) != 0) {
                shift += 7;
            }
            for (; shift > 0; shift -= 7) {
                contents.write((int)(0x80 | ((arc >>> shift) & 0x7f)));
            }
            contents.write((int)(arc & 0x7f));
        }
        byte[] body = contents.toByteArray();
        byte[] der = new byte[2 + body.length];
        der[0] = 0x06;
        der[1] = (byte)body.length;
        System.arraycopy(body, 0, der, 2, body.length);
        return der;
    }

    /** The dotted form of the contents of an OBJECT IDENTIFIER. */
    static String oidString(byte[] contents, int offset, int length) throws BerDecodeException
    {
        StringBuffer dotted = new StringBuffer();
        long arc = 0;
        for (int i = 0; i < length; ++i) {
            int b = contents[offset + i] & 0xff;
            arc = (arc << 7) | (b & 0x7f);
            if ((b & 0x80) != 0) {
                continue;
            }
            if (dotted.length() == 0) {
                int first = (arc < 80) ? (int)(arc / 40) : 2;
                dotted.append(first).append('.').append(arc - 40 * first);
            }
            else {
                dotted.append('.').append(arc);
            }
            arc = 0;
        }
        if (length == 0 || (contents[offset + length - 1] & 0x80) != 0) {
            throw new BerDecodeException("Malformed OBJECT IDENTIFIER.");
        }
        return dotted.toString();
    }
}
