package unnamed;

import java.io.Serializable;

/**
 * A policy object identifier in dotted form; equal when the identifiers are.
 */
public class PolicyId implements Serializable
{
    private String oid;

    public PolicyId(String oid)
    {
        this.oid = oid;
    }

    public boolean equals(Object other)
    {
        return (other instanceof PolicyId) && oid.equals(((PolicyId)other).oid);
    }

    public int hashCode()
    {
        return oid.hashCode();
    }
}
