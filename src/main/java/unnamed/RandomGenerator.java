package unnamed;

import java.io.Serializable;

/**
 * The random engine under DigestRandomGenerator: the system's SecureRandom, to which seeds are added.
 */
public class RandomGenerator implements Serializable
{
	private CryptoUtils.Generator random = new CryptoUtils.Generator();

	/**
	 * Starts over from a fresh system source, dropping the seeds added so far.
	 */
	public void flush()
	{
		this.random = new CryptoUtils.Generator();
	}

	public void seed(byte[] seed)
	{
		this.random.setSeed(seed);
	}

	public void nextBytes(byte[] data, int offset, int length)
	{
		this.random.generate(data, offset, length);
	}

	public String getName()
	{
		return this.random.getAlgorithm();
	}
}
