package unnamed;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher of the Java runtime (javax.crypto, in ECB without padding), run one block at a
 * time, for cipher names the library has no class of its own for; the modes here do the
 * chaining. The runtime holds the key, so there is no key table to guard, and a keyed runtime
 * cipher cannot be copied.
 */
public class JavaBlockCipher implements BlockCipher
{
	private String name;
	private javax.crypto.Cipher cipher;

	/**
	 * Throws when the runtime has no block cipher by that name.
	 */
	public JavaBlockCipher(String name) throws GeneralSecurityException
	{
		this.name = name;
		this.cipher = javax.crypto.Cipher.getInstance(name + "/ECB/NoPadding");
		if (this.cipher.getBlockSize() <= 0) {
			throw new GeneralSecurityException("Not a block cipher.");
		}
	}

	public int getBlockSize()
	{
		return this.cipher.getBlockSize();
	}

	public void setEncryptKey(KeyMaterial key, SecureRandom random) throws GeneratorException
	{
		setKey(javax.crypto.Cipher.ENCRYPT_MODE, key);
	}

	public void setDecryptKey(KeyMaterial key, SecureRandom random) throws GeneratorException
	{
		setKey(javax.crypto.Cipher.DECRYPT_MODE, key);
	}

	private void setKey(int direction, KeyMaterial keyMaterial) throws GeneratorException
	{
		byte[] key = null;
		try {
			key = ((ClearKeyMaterial)keyMaterial).getMaterial("Clear");
			this.cipher.init(direction, new SecretKeySpec(key, this.name));
		}
		catch (GeneralSecurityException e) {
			throw new GeneratorException("Invalid key type");
		}
		catch (ClassCastException e) {
			throw new GeneratorException("Invalid key type");
		}
		finally {
			CryptoUtils.clear(key);
		}
	}

	public int encrypt(byte[] input, int inOffset, byte[] output, int outOffset)
	{
		return process(input, inOffset, output, outOffset);
	}

	public int decrypt(byte[] input, int inOffset, byte[] output, int outOffset)
	{
		return process(input, inOffset, output, outOffset);
	}

	private int process(byte[] input, int inOffset, byte[] output, int outOffset)
	{
		try {
			return this.cipher.update(input, inOffset, getBlockSize(), output, outOffset);
		}
		catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void guardKey()
	{
	}

	public void unguardKey()
	{
	}

	/**
	 * Drops the key with the keyed runtime cipher.
	 */
	public void wipe()
	{
		try {
			this.cipher = javax.crypto.Cipher.getInstance(this.name + "/ECB/NoPadding");
		}
		catch (GeneralSecurityException e) {
			// it was found by the same name before
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}
}
