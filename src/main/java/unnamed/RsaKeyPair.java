package unnamed;

/**
 * The RSA key-pair object AsymmetricKeyFactory returns.
 */
public class RsaKeyPair
{
}
