package unnamed;

import java.security.SecureRandom;

/**
 * Stands for "no padding": in CryptoAlgorithmFactory, and as the padding of a symmetric cipher,
 * where the data is left as it is.
 */
public class NoPadding implements Padding
{
	public void setParameters(int[] params) throws BadParameterException
	{
		if ((params != null) && (params.length != 0)) {
			throw new BadParameterException("Incorrect Number of Padding Parameters: expected none.");
		}
	}

	public String getAlgorithm()
	{
		return "NoPad";
	}

	public int getPaddedLength(int length, int blockSize)
	{
		return length;
	}

	public int pad(byte[] data, int offset, int length, int blockSize, Object key,
		SecureRandom random)
	{
		return length;
	}

	public int unpad(byte[] data, int offset, int length, Object key)
	{
		return length;
	}

	/** The data need not end on a whole block. */
	public boolean isComplete()
	{
		return false;
	}
}
