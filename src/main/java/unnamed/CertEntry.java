package unnamed;

import java.security.cert.CertificateException;

/**
 * An X.509 certificate with its issuer, serial number and extensions read for path building.
 */
public class CertEntry extends X509Cert
{
    private DirectoryName issuer;
    private ExtensionSet extensions;

    /**
     * @throws CertificateException if der is not a certificate or its names or extensions
     *         cannot be read.
     */
    public CertEntry(byte[] der) throws CertificateException
    {
        super(der);
        issuer = DirectoryName.read(certificate.getIssuerX500Principal().getEncoded());
        try {
            extensions = ExtensionSet.read(certificate);
        }
        catch (BerDecodeException e) {
            throw new CertificateException("Unreadable extension: " + e.getMessage());
        }
    }

    public DirectoryName getIssuer()
    {
        return issuer;
    }

    /** The extensions, or null when the certificate has none. */
    public ExtensionSet getExtensions()
    {
        return extensions;
    }

    /** The serial number as the contents of its DER INTEGER. */
    public byte[] getSerialNumber()
    {
        return certificate.getSerialNumber().toByteArray();
    }
}
