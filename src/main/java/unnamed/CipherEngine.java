package unnamed;

/**
 * Adds length sizing and buffer-to-buffer encode and decode calls on top of Cipher.
 */
public interface CipherEngine extends Cipher {
    public void decode(byte[] inBuf, int inOff, int length)
            throws DataLengthException, CipherTextException;

    public int sizeOfLength(int length);

    public int encodeInto(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff);

    public int decodeFrom(byte[] inBuf, int inOff);

    public int decodeInto(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff);

    public int encodeFrom(byte[] inBuf, int inOff);

}
