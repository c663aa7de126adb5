package unnamed;

/**
 * The RSA key generator AsymmetricKeyGenFactory returns.
 */
public class RsaKeyGenerator
{
}
