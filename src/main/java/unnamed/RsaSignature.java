package unnamed;

/**
 * The RSA signature object CryptoAlgorithmFactory returns for "RSA" names.
 */
public class RsaSignature
{
	/**
	 * The signature's algorithm name, which RsaKeyEncoder compares with the key's.
	 */
	public String getName()
	{
		return "RSA";
	}
}
