package unnamed;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;

/**
 * An X.509 certificate revocation list, parsed by the JDK from its DER encoding.
 */
public class X509Crl
{
    protected X509CRL crl;

    /**
     * @throws CRLException if der is not a CRL.
     */
    public X509Crl(byte[] der) throws CRLException
    {
        try {
            crl = (X509CRL)CertificateFactory.getInstance("X.509")
                .generateCRL(new ByteArrayInputStream(der));
        }
        catch (CertificateException e) {
            throw new CRLException(e.getMessage());
        }
    }

    /**
     * Whether the CRL's signature checks out under the credentials with the signature algorithm
     * sigAlg. random is the context's random service; checking needs none.
     *
     * @throws ServiceNotFoundException if there is no service for sigAlg.
     */
    public boolean verify(String sigAlg, Credentials credentials, Object random)
        throws ServiceNotFoundException
    {
        try {
            return credentials.verifies(sigAlg, crl.getTBSCertList(), crl.getSignature());
        }
        catch (CRLException e) {
            return false;
        }
    }
}
