package unnamed;

/**
 * The DSA key-pair object AsymmetricKeyFactory returns.
 */
public class DsaKeyPair
{
}
