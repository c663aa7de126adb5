/*
 * Pairs a policy identifier with an int kind; two pairs are equal only when both the identifier
 * and the kind match.
 */
package unnamed;

import java.io.Serializable;

/**
 * A policy identifier with its kind; equal when both are.
 */
public class PolicyIdentifierAndType implements Serializable
{
    private PolicyId id;
    private int type;

    public PolicyIdentifierAndType(PolicyId id, int type)
    {
        this.id = id;
        this.type = type;
    }

    public boolean equals(Object other)
    {
        return (other instanceof PolicyIdentifierAndType) && id.equals(((PolicyIdentifierAndType)other).id)
            && type == ((PolicyIdentifierAndType)other).type;
    }

    public int hashCode()
    {
        // Equal pairs share both id and type, so their sums also agree.
        return id.hashCode() + type;
    }
}
