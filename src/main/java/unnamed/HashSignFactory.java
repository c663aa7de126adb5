package unnamed;

public class HashSignFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] subAlgorithm)
    {
        // Hash objects are offered only for element 0. Other elements, and unmatched names at 0,
        // fall through to the provider-gated digest lookup.
        if (element == 0)
        {
            if (structure[element].startsWith("SHA1", 0))
            {
                return new Sha1Hash();
            }
            if (structure[element].startsWith("MD5", 0))
            {
                return new Md5Hash();
            }
            if (structure[element].startsWith("X931", 0))
            {
                return new X931Hash();
            }
        }
        return this.createJsafeAlgorithm(structure, element, provider, subAlgorithm);
    }

    /**
     * Returns null unless provider starts with "com.rsa.jsafe". The "No" prefix also matches
     * longer names such as "NoDigest".
     */
    public Object createJsafeAlgorithm(String[] structure, int element, String provider, String[] subAlgorithm)
    {
        if (!provider.startsWith("com.rsa.jsafe"))
        {
            return null;
        }
        if (structure[element].startsWith("SHA1", 0))
        {
            return new Sha1Engine();
        }
        if (structure[element].startsWith("No", 0))
        {
            return new NoDigest();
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
