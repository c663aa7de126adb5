package unnamed;

import java.security.SecureRandom;

/**
 * PKCS #5 padding: 1 to blockSize bytes, each holding the number of bytes added, so a whole
 * block is added when the data already ends on a block.
 */
public class Pkcs5Padding implements Padding
{
	public void setParameters(int[] params) throws BadParameterException
	{
		if ((params != null) && (params.length != 0)) {
			throw new BadParameterException("Incorrect Number of Padding Parameters: expected none.");
		}
	}

	public String getAlgorithm()
	{
		return "PKCS5Padding";
	}

	public int getPaddedLength(int length, int blockSize)
	{
		return length + blockSize - length % blockSize;
	}

	/**
	 * Writes the padding after length bytes at offset; returns the padded length.
	 */
	public int pad(byte[] data, int offset, int length, int blockSize, Object key,
		SecureRandom random)
	{
		int pad = blockSize - length % blockSize;
		for (int i = 0; i < pad; i++) {
			data[offset + length + i] = (byte)pad;
		}
		return length + pad;
	}

	/**
	 * Checks the padding at the end of length bytes at offset; returns the length without it.
	 */
	public int unpad(byte[] data, int offset, int length, Object key)
		throws PaddingException
	{
		int pad = (length > 0) ? (data[offset + length - 1] & 0xff) : 0;
		if (pad == 0 || pad > length) {
			throw new PaddingException("Invalid padding.");
		}
		for (int i = length - pad; i < length; i++) {
			if ((data[offset + i] & 0xff) != pad) {
				throw new PaddingException("Invalid padding.");
			}
		}
		return length - pad;
	}

	/** The padded data always ends on a whole block. */
	public boolean isComplete()
	{
		return true;
	}
}
