package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * The random engine under CipherStream: the system's SecureRandom, to which seeds are added.
 */
public class RandomGenerator implements Serializable
{
	private SecureRandom random = new SecureRandom();

	/**
	 * Starts over from a fresh system source, dropping the seeds added so far.
	 */
	public void flush()
	{
		this.random = new SecureRandom();
	}

	public void seed(byte[] seed)
	{
		this.random.setSeed(seed);
	}

	public void nextBytes(byte[] data, int offset, int length)
	{
		byte[] bytes = new byte[length];
		this.random.nextBytes(bytes);
		System.arraycopy(bytes, 0, data, offset, length);
		CryptoUtils.wipe(bytes);
	}

	public String getName()
	{
		return this.random.getAlgorithm();
	}
}
