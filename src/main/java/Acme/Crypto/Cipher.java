/*
 * Base for ciphers that hold a key size; a string key is folded into bytes by makeKey and then
 * handed to the subclass's byte-array setKey.
 */
package Acme.Crypto;

public abstract class Cipher extends CryptoUtils {
  public int keySize;

  public int keySize() {
    return this.keySize;
  }

  public abstract void setKey(byte[] key);

  public void setKey(String keyString) {
    setKey(makeKey(keyString));
  }

  public byte[] makeKey(String keyString) {
    byte[] key;
    // A keySize of 0 sizes the key to the string's length; otherwise the characters wrap around,
    // e.g. keySize 2 with "abc" gives key[0]='a'^'c', key[1]='b'.
    if (this.keySize == 0) {
      key = new byte[keyString.length()];
    } else {
      key = new byte[this.keySize];
    }
    for (int i = 0; i < key.length; i++)
      key[i] = 0;
    // Fold the string's characters into the key buffer, wrapping around.
    int i = 0;
    int j = 0;
    while (j < keyString.length()) {
      // The char cast to byte keeps only its low 8 bits.
      key[i] = (byte) (key[i] ^ (byte) keyString.charAt(j));
      j++;
      i = (i + 1) % key.length;
    }
    return key;
  }

  public Cipher(int keySize) {
    this.keySize = keySize;
  }
}
