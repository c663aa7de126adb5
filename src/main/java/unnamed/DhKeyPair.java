package unnamed;

/**
 * The Diffie-Hellman key-pair object AsymmetricKeyFactory returns.
 */
public class DhKeyPair
{
}
