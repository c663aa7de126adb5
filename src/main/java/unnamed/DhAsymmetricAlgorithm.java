package unnamed;

/**
 * The Diffie-Hellman algorithm object AsymmetricFactory returns for "DH" names.
 */
public class DhAsymmetricAlgorithm
{
}
