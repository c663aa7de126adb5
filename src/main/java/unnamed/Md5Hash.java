package unnamed;

/**
 * The MD5 hash object HashSignFactory returns for element 0.
 */
public class Md5Hash
{
}
