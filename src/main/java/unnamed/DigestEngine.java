package unnamed;

/**
 * A message digest found by name through a provider: init, update, then digest.
 */
public class DigestEngine
{
	private Digest digest;

	private DigestEngine(Digest digest)
	{
		this.digest = digest;
	}

	/**
	 * Looks the digest up through ProviderFactory and the provider's digest selector (code 5),
	 * with no fallback to other providers.
	 */
	public static DigestEngine getInstance(String alg, String provider)
		throws BadParameterException
	{
		Object[] outputs = ProviderFactory.create(provider).computeOutputs(new String[] { alg },
			null, 5, new boolean[] { true }, new String[1], null, new String[0], new Provider[0]);

		if (outputs == null || !(outputs[0] instanceof Digest)) {
			throw new BadParameterException("Digest not available: " + alg);
		}
		return new DigestEngine((Digest)outputs[0]);
	}

	public void init()
	{
		this.digest.init();
	}

	public void update(byte[] input, int offset, int length) throws DataLengthException
	{
		this.digest.update(input, offset, length);
	}

	/**
	 * Returns the result and starts the digest over.
	 */
	public byte[] digest() throws DataLengthException
	{
		byte[] result = new byte[this.digest.getDigestSize()];
		this.digest.doFinal(result, 0);
		return result;
	}

	public void clear()
	{
		this.digest.clear();
	}
}
