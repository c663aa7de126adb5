package unnamed;

/**
 * Key material kept as plain bytes.
 */
public class ClearKeyMaterial extends KeyMaterial
{
	/**
	 * A copy of the key bytes in the "Clear" format; the caller may zero it.
	 */
	public byte[] getMaterial(String format) throws GeneratorException
	{
		if (this.bytes == null || !"Clear".equals(format)) {
			throw new GeneratorException("No key material in that format.");
		}
		return this.bytes.clone();
	}
}
