package unnamed;

/**
 * Only names starting with "DSA" yield a signature; all others return null.
 */
public class DsaSignatureFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("DSA", 0))
        {
            return new DsaSignature();
        }
        return null;
    }
}
