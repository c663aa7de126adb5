package unnamed;

/**
 * The SHA-1 hash object HashSignFactory returns for element 0.
 */
public class Sha1Hash
{
}
