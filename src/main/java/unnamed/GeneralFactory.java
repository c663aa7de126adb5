package unnamed;

/**
 * The symmetric-cipher factory (code 0).
 */
public class GeneralFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        return null;
    }
}
