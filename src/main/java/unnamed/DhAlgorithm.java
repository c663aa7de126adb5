package unnamed;

/**
 * The Diffie-Hellman algorithm object DhFactory returns for "DH" names.
 */
public class DhAlgorithm
{
}
