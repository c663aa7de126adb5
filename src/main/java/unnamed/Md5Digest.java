package unnamed;

/**
 * The MD5 digest object the digest factories return for "MD5" names.
 */
public class Md5Digest
{
}
