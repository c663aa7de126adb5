/*
 * Extends Cipher with a decode that can reject input length or ciphertext, an output-size query,
 * and paired update and final calls for encrypting and decrypting into caller buffers.
 */
package unnamed;

public interface CipherEngine extends Cipher {
    public void decode(byte[] inBuf, int inOff, int length)
            throws DataLengthException, CipherTextException;

    public int getOutputSize(int length);

    public int encryptUpdate(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff);

    public int encryptFinal(byte[] outBuf, int outOff);

    public int decryptUpdate(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff);

    public int decryptFinal(byte[] outBuf, int outOff);

}
