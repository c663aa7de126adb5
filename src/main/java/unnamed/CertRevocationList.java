package unnamed;

import java.math.BigInteger;
import java.security.cert.CRLException;

/**
 * An X.509 CRL with its issuer and extensions read for path building.
 */
public class CertRevocationList extends X509Crl
{
    private DirectoryName issuer;
    private ExtensionSet extensions;

    /**
     * @throws CRLException if der is not a CRL or its issuer or extensions cannot be read.
     */
    public CertRevocationList(byte[] der) throws CRLException
    {
        super(der);
        try {
            issuer = DirectoryName.read(crl.getIssuerX500Principal().getEncoded());
            extensions = ExtensionSet.read(crl);
        }
        catch (Exception e) {
            throw new CRLException("Unreadable CRL: " + e.getMessage());
        }
    }

    public DirectoryName getIssuer()
    {
        return issuer;
    }

    /** The extensions, or null when the CRL has none. */
    public ExtensionSet getExtensions()
    {
        return extensions;
    }

    /** Whether the certificate with this serial number (DER INTEGER contents) is revoked. */
    public boolean isRevoked(byte[] serialNumber)
    {
        return crl.getRevokedCertificate(new BigInteger(serialNumber)) != null;
    }
}
