package unnamed;

/**
 * PKCS #1 block type 01 padding, as CryptoAlgorithmFactory returns it for "PKCS1Block01Pad".
 */
public class Pkcs1BlockPadding
{
}
