/*
 * Returns a new Base64Codec when structure[element] starts with "Base64", and null otherwise; the
 * other arguments are ignored.
 */
package unnamed;

public class Base64Factory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        if (structure[element].startsWith("Base64", 0))
        {
            return new Base64Codec();
        }
        return null;
    }
}
