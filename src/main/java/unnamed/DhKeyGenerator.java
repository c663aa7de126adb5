package unnamed;

/**
 * The Diffie-Hellman key generator AsymmetricKeyGenFactory returns.
 */
public class DhKeyGenerator
{
}
