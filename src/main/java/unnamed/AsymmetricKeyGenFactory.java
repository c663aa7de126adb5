/*
 * Runs the same prefix tests as the key-pair factory, in the order RSA, DSA, DH, but each match
 * yields a new key generator. Unmatched names give null, and the other arguments go unread.
 */
package unnamed;

public class AsymmetricKeyGenFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("RSA", 0))
        {
            return new RsaKeyGenerator();
        }
        if (structure[element].startsWith("DSA", 0))
        {
            return new DsaKeyGenerator();
        }
        if (structure[element].startsWith("DH", 0))
        {
            return new DhKeyGenerator();
        }
        return null;
    }
}
