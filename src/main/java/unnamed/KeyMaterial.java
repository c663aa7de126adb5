package unnamed;

/**
 * Key bytes handed to a cipher's init; the cipher reads them in the form it needs.
 */
public abstract class KeyMaterial
{
	byte[] bytes;

	/**
	 * Keeps a copy of length bytes from offset.
	 */
	public void setBytes(byte[] data, int offset, int length)
	{
		CryptoUtils.wipe(this.bytes);
		this.bytes = new byte[length];
		System.arraycopy(data, offset, this.bytes, 0, length);
	}
}
