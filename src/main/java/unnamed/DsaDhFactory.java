/*
 * Returns a DSA algorithm object or a DH key agreement object by the prefix of structure[element],
 * with DSA tested first; any other name gives null.
 */
package unnamed;

public class DsaDhFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("DSA", 0))
        {
            return new DsaAlgorithm();
        }
        if (structure[element].startsWith("DH", 0))
        {
            return new DhKeyAgreement();
        }
        return null;
    }
}
