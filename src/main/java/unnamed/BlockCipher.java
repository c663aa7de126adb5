package unnamed;

import java.security.SecureRandom;

/**
 * A block cipher as the modes and the cipher engine run it: keyed for one direction, then one
 * block at a time.
 */
public interface BlockCipher
{
	public int getBlockSize();

	public void setEncryptKey(KeyMaterial key, SecureRandom random) throws GeneratorException;

	public void setDecryptKey(KeyMaterial key, SecureRandom random) throws GeneratorException;

	/** Encrypts one block; returns the number of bytes written. */
	public int encrypt(byte[] input, int inOffset, byte[] output, int outOffset);

	/** Decrypts one block; returns the number of bytes written. */
	public int decrypt(byte[] input, int inOffset, byte[] output, int outOffset);

	/** Guards the key while the cipher is not in use. */
	public void guardKey();

	/** Lifts the guard so blocks can be processed. */
	public void unguardKey();

	public void wipe();

	public Object clone() throws CloneNotSupportedException;
}
