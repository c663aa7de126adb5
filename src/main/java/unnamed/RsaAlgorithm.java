package unnamed;

/**
 * The RSA algorithm object AsymmetricFactory returns for "RSA" names.
 */
public class RsaAlgorithm
{
}
