package unnamed;

/**
 * An X.500 name: a sequence of relative distinguished names, the most general first.
 */
public interface X500Name
{
    int size();

    /** The RDN at index, or null when there is none. */
    RelativeDistinguishedName getRdn(int index);
}
