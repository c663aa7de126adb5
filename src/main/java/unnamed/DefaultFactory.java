package unnamed;

/**
 * Stands for every type code no factory is bound to: nothing matches, so it returns null.
 */
public class DefaultFactory implements ObjectFactory
{
    public Object create(String[] structure, int element, String provider, String[] name)
    {
        return null;
    }
}
