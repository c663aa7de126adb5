package unnamed;

import java.security.cert.CertificateException;

/**
 * A distinguished name as a certificate or CRL carries it, compared by value: two names are
 * equal when they match (same RDNs in the same order, values compared ignoring case and runs
 * of spaces).
 */
public class DirectoryName extends DistinguishedName implements X500Name
{
    public DirectoryName(NameSequence nameSequence) throws NameUnmangleException
    {
        super(nameSequence);
    }

    /** The name from its DER encoding. */
    static DirectoryName read(byte[] der) throws CertificateException
    {
        try {
            return new DirectoryName(NameSequence.decode(der));
        }
        catch (Exception e) {
            throw new CertificateException("Unreadable name: " + e.getMessage());
        }
    }

    public int size()
    {
        return name.size();
    }

    /**
     * @throws GeneralNameException if there is no RDN at index.
     */
    public RelativeDistinguishedName getRdn(int index) throws GeneralNameException
    {
        RelativeDistinguishedName rdn = name.getRdn(index);
        if (rdn == null) {
            throw new GeneralNameException("No RDN at " + index + ".");
        }
        return rdn;
    }

    /**
     * Whether this name lies in the subtree of other: other's RDNs begin this name.
     */
    public boolean isWithin(DirectoryName other)
    {
        return other != null && name.startsWith(other.name);
    }

    public boolean equals(Object other)
    {
        return (other instanceof DistinguishedName) && matches((DistinguishedName)other);
    }

    public int hashCode()
    {
        int hash = 0;
        for (int i = 0; i < size(); ++i) {
            RelativeDistinguishedName rdn = name.getRdn(i);
            int rdnHash = 0;
            for (int k = 0; k < rdn.size(); ++k) {
                rdnHash += AttributeTypeAndValue.normalized(rdn.getAttribute(k).getValue()).hashCode();
            }
            hash = 31 * hash + rdnHash;
        }
        return hash;
    }

    public String toString()
    {
        return asString();
    }
}
