package unnamed;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * An X.509 certificate, parsed by the JDK from its DER encoding.
 */
public class X509Cert extends Certificate
{
    protected X509Certificate certificate;
    private DirectoryName subject;

    /**
     * @throws CertificateException if der is not a certificate or its subject cannot be read.
     */
    public X509Cert(byte[] der) throws CertificateException
    {
        certificate = (X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(der));
        subject = DirectoryName.read(certificate.getSubjectX500Principal().getEncoded());
    }

    public boolean verify(String sigAlg, Credentials credentials, Object random)
        throws ServiceNotFoundException
    {
        try {
            return credentials.verifies(sigAlg, certificate.getTBSCertificate(),
                certificate.getSignature());
        }
        catch (CertificateException e) {
            return false;
        }
    }

    /**
     * The certificate's public key, to check what it signed with sigAlg.
     *
     * @throws ServiceNotFoundException if there is no service for sigAlg.
     */
    public Credentials getCredentials(String sigAlg) throws ServiceNotFoundException
    {
        Credentials.signatureService(sigAlg);
        return new Credentials(certificate.getPublicKey());
    }

    public Date getNotBefore()
    {
        return certificate.getNotBefore();
    }

    public Date getNotAfter()
    {
        return certificate.getNotAfter();
    }

    public DirectoryName getSubject()
    {
        return subject;
    }
}
