package unnamed;

/**
 * The DSA signature object CryptoAlgorithmFactory and DsaSignatureFactory return.
 */
public class DsaSignature
{
}
