package unnamed;

/**
 * Stands for "no digest" in CryptoAlgorithmFactory and HashSignFactory.
 */
public class NoDigest
{
}
