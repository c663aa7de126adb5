package unnamed;

/**
 * The DSA key generator AsymmetricKeyGenFactory returns.
 */
public class DsaKeyGenerator
{
}
