/*
 * Reads only the entry of structure picked by element and tries SHA1, MD5 and MD2 in that order;
 * the provider and name arguments go unread.
 */
package unnamed;

/**
 * Matches by prefix, so "SHA1withRSA" yields Sha1Engine. Unrecognised names return null.
 */
public class DigestFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("SHA1", 0))
        {
            return new Sha1Engine();
        }
        if (structure[element].startsWith("MD5", 0))
        {
            return new Md5Digest();
        }
        if (structure[element].startsWith("MD2", 0))
        {
            return new Md2Digest();
        }
        return null;
    }
}
