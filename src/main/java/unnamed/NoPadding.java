package unnamed;

/**
 * Stands for "no padding" in CryptoAlgorithmFactory.
 */
public class NoPadding
{
}
