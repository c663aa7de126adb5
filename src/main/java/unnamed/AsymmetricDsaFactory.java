package unnamed;

/**
 * Only names starting with "DSA" yield an algorithm; all others return null.
 */
public class AsymmetricDsaFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("DSA", 0))
        {
            return new DsaAlgorithm();
        }
        return null;
    }
}
