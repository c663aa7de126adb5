package unnamed;

import java.security.SecureRandom;

/**
 * A symmetric cipher found by name ("Cipher[-n]/Mode[-n]/Padding", such as "RC6/CBC/PKCS5Padding"
 * or "RC6-20/CFB-8/NoPad"): set the IV with setParameters, init for one direction, then
 * encrypt/decrypt and the final call.
 */
public abstract class CipherBase extends SecureObject
{
	private int blockSize;

	/**
	 * Looks each part of the name up through ProviderFactory and the provider's symmetric
	 * selector (code 0): block cipher, mode and padding.
	 */
	public static CipherBase getInstance(String alg, String provider)
		throws BadParameterException
	{
		String[] parts = TokenUtil.splitSlashes(alg);
		boolean[] noFallback = new boolean[parts.length];
		for (int i = 0; i < parts.length; i++) {
			noFallback[i] = true;
		}
		Object[] outputs = ProviderFactory.create(provider).computeOutputs(parts, null, 0,
			noFallback, new String[parts.length], null, new String[0], new Provider[0]);

		if (outputs == null || outputs.length != 3) {
			throw new BadParameterException("Cipher not available.");
		}
		BlockCipher cipher = (BlockCipher)outputs[0];
		CipherBase wrapper = new CipherWrapper(new BlockModeCodec(alg, cipher,
			(BaseCipherEngine)outputs[1], (Padding)outputs[2]));
		wrapper.blockSize = cipher.getBlockSize();
		return wrapper;
	}

	public KeyMaterial createKeyMaterial()
	{
		return new ClearKeyMaterial();
	}

	/** The block cipher's block size, which is also the IV length of its chaining modes. */
	public int getBlockSize()
	{
		return this.blockSize;
	}

	/** Sets the IV. */
	public void setParameters(byte[] params, int offset, int length)
		throws DataLengthException, BadParameterException, LengthMismatchException
	{
		setIv(params, offset, length);
	}

	public void initEncrypt(KeyMaterial key) throws CipherStateException, GeneratorException
	{
		initEncrypt(key, new RestorableRandom());
	}

	public void initDecrypt(KeyMaterial key) throws CipherStateException, GeneratorException
	{
		initDecrypt(key, new RestorableRandom());
	}

	public int encrypt(byte[] input, int inputOffset, int inputLength, byte[] output,
		int outputOffset) throws CipherStateException
	{
		return encryptUpdate(input, inputOffset, inputLength, output, outputOffset);
	}

	public int decrypt(byte[] input, int inputOffset, int inputLength, byte[] output,
		int outputOffset) throws CipherStateException
	{
		return decryptUpdate(input, inputOffset, inputLength, output, outputOffset);
	}

	public void copyFrom(CipherBase other)
	{
		this.blockSize = other.blockSize;
	}

	public abstract void setIv(byte[] input, int offset, int length)
		throws DataLengthException, BadParameterException, LengthMismatchException;

	public abstract int getOutputSize(int inputLength);

	public abstract void initEncrypt(KeyMaterial key, SecureRandom random)
		throws CipherStateException, GeneratorException;

	public abstract void initDecrypt(KeyMaterial key, SecureRandom random)
		throws CipherStateException, GeneratorException;

	public abstract int encryptUpdate(byte[] input, int inputOffset, int inputLength,
		byte[] output, int outputOffset) throws CipherStateException;

	public abstract int encryptFinal(byte[] output, int outputOffset) throws CipherStateException;

	public abstract int decryptUpdate(byte[] input, int inputOffset, int inputLength,
		byte[] output, int outputOffset) throws CipherStateException;

	public abstract int decryptFinal(byte[] output, int outputOffset) throws CipherStateException;
}
