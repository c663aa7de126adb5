package unnamed;

/**
 * The MD2 digest object the digest factories return for "MD2" names.
 */
public class Md2Digest
{
}
