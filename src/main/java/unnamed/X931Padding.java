package unnamed;

/**
 * X9.31 padding, as CryptoAlgorithmFactory returns it for "X931Pad".
 */
public class X931Padding
{
}
