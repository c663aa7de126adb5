package unnamed;

/**
 * The X9.31 RSA signature object CryptoAlgorithmFactory returns for "X931RSA" names.
 */
public class X931RsaSignature
{
}
