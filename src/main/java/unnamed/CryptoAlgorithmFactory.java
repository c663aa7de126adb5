/*
 * Chooses a digest, signature or padding object from structure[element]. The value of element
 * decides which of the three groups is searched, and provider and name are never read.
 */
package unnamed;

public class CryptoAlgorithmFactory implements ObjectFactory
{
    public Object create(final String[] structure, final int element, final String provider, final String[] name)
    {
        // Case 0 searches digests, 1 signature schemes and 2 paddings, and any other element skips
        // every test. For example, structure {"SHA1","RSA","NoPad"} with element 1 tests "RSA",
        // which matches first and gives RsaSignature.
        switch (element)
        {
            case 0:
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
                if (structure[element].startsWith("NoDigest", 0))
                {
                    return new NoDigest();
                }
                break;
            case 1:
                if (structure[element].startsWith("RSA", 0))
                {
                    return new RsaSignature();
                }
                // "X931RSA" does not start with "RSA", so the order of these two tests does not
                // change the result.
                if (structure[element].startsWith("X931RSA", 0))
                {
                    return new X931RsaSignature();
                }
                if (structure[element].startsWith("DSA", 0))
                {
                    return new DsaSignature();
                }
                break;
            case 2:
                if (structure[element].startsWith("PKCS1Block01Pad", 0))
                {
                    return new Pkcs1BlockPadding();
                }
                if (structure[element].startsWith("X931Pad", 0))
                {
                    return new X931Padding();
                }
                if (structure[element].startsWith("NoPad", 0))
                {
                    return new NoPadding();
                }
                break;
        }
        // Reached when no prefix in the chosen group matched, including through each break, and
        // for any element outside 0 to 2.
        return null;
    }
}
