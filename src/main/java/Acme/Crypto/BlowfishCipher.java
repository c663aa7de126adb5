package Acme.Crypto;

import java.security.GeneralSecurityException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish with 8-byte blocks; the JDK's "Blowfish" cipher does the block work. Keys of up to
 * keySize (56) bytes are used as they are, longer ones are folded into keySize bytes the way
 * makeKey folds a key string. encrypt(byte[]) and decrypt(byte[]) take data of any length,
 * padded to whole blocks with n bytes of value n (1 to 8).
 */
public class BlowfishCipher extends BlockCipher {
  private javax.crypto.Cipher encryptor;
  private javax.crypto.Cipher decryptor;

  public BlowfishCipher(String keyString) {
    super(56, 8);
    setKey(keyString);
  }

  public BlowfishCipher(byte[] key) {
    super(56, 8);
    setKey(key);
  }

  public void setKey(byte[] key) {
    if (key.length > this.keySize) {
      byte[] folded = new byte[this.keySize];
      for (int i = 0; i < key.length; i++)
        folded[i % folded.length] ^= key[i];
      key = folded;
    }
    try {
      SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
      this.encryptor = javax.crypto.Cipher.getInstance("Blowfish/ECB/NoPadding");
      this.encryptor.init(javax.crypto.Cipher.ENCRYPT_MODE, spec);
      this.decryptor = javax.crypto.Cipher.getInstance("Blowfish/ECB/NoPadding");
      this.decryptor.init(javax.crypto.Cipher.DECRYPT_MODE, spec);
    } catch (GeneralSecurityException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset) {
    block(this.encryptor, in, inOffset, out, outOffset);
  }

  public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset) {
    block(this.decryptor, in, inOffset, out, outOffset);
  }

  private void block(javax.crypto.Cipher cipher, byte[] in, int inOffset, byte[] out, int outOffset) {
    try {
      cipher.doFinal(in, inOffset, this.blockSize, out, outOffset);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e.toString());
    }
  }

  public byte[] encrypt(byte[] data) {
    int pad = this.blockSize - data.length % this.blockSize;
    byte[] buf = new byte[data.length + pad];
    System.arraycopy(data, 0, buf, 0, data.length);
    for (int i = data.length; i < buf.length; i++)
      buf[i] = (byte) pad;
    for (int i = 0; i < buf.length; i += this.blockSize)
      encrypt(buf, i, buf, i);
    return buf;
  }

  public byte[] decrypt(byte[] data) {
    byte[] buf = new byte[data.length];
    for (int i = 0; i < buf.length; i += this.blockSize)
      decrypt(data, i, buf, i);
    // Read as 1 to 8 whatever its value, so a wrong key gives other bytes rather than an error.
    int pad = Math.floorMod((buf[buf.length - 1] & 0xff) - 1, this.blockSize) + 1;
    byte[] result = new byte[buf.length - pad];
    System.arraycopy(buf, 0, result, 0, result.length);
    return result;
  }

  /** Each char is encrypted as two bytes, high byte first. */
  public byte[] encryptChars(char[] chars) {
    byte[] bytes = new byte[chars.length * 2];
    for (int i = 0; i < chars.length; i++) {
      bytes[2 * i] = (byte) (chars[i] >> 8);
      bytes[2 * i + 1] = (byte) chars[i];
    }
    return encrypt(bytes);
  }

  public char[] decryptArray(byte[] data) {
    byte[] bytes = decrypt(data);
    char[] chars = new char[bytes.length / 2];
    for (int i = 0; i < chars.length; i++)
      chars[i] = (char) ((bytes[2 * i] & 0xff) << 8 | bytes[2 * i + 1] & 0xff);
    return chars;
  }
}
