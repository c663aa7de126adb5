/*
 * Returns a new key-pair object chosen by the prefix of structure[element], testing RSA, then DSA,
 * then DH. Any other prefix gives null, and provider and name are never read.
 */
package unnamed;

public class AsymmetricKeyFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("RSA", 0))
        {
            return new RsaKeyPair();
        }
        if (structure[element].startsWith("DSA", 0))
        {
            return new DsaKeyPair();
        }
        if (structure[element].startsWith("DH", 0))
        {
            return new DhKeyPair();
        }
        return null;
    }
}
