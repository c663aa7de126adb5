package unnamed;

/**
 * The DSA algorithm object AsymmetricFactory, AsymmetricDsaFactory and DsaDhFactory return for "DSA" names.
 */
public class DsaAlgorithm
{
}
