/*
 * Abstract base for ciphers that transform fixed-size blocks: subclasses implement the
 * offset-based encrypt and decrypt, and the two-array forms delegate to them with both offsets set
 * to zero.
 */
package Acme.Crypto;

public abstract class BlockCipher extends Cipher {
  public int blockSize;

  public int blockSize() {
    return this.blockSize;
  }

  public abstract void encrypt(byte[] in, int inOffset, byte[] out, int outOffset);

  public abstract void decrypt(byte[] in, int inOffset, byte[] out, int outOffset);

  public void encrypt(byte[] in, byte[] out) {
    encrypt(in, 0, out, 0);
  }

  public void decrypt(byte[] in, byte[] out) {
    decrypt(in, 0, out, 0);
  }

  public BlockCipher(int keySize, int blockSize) {
    super(keySize);
    this.blockSize = blockSize;
  }
}
