package unnamed;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * The public key that checks the signatures of the certificates and CRLs a certificate issued.
 */
public class Credentials
{
    private PublicKey key;

    public Credentials(PublicKey key)
    {
        this.key = key;
    }

    /**
     * Whether signature is a valid signature of data under this key with the JDK signature
     * algorithm sigAlg (e.g. "SHA256withRSA").
     *
     * @throws ServiceNotFoundException if the JDK offers no such algorithm.
     */
    boolean verifies(String sigAlg, byte[] data, byte[] signature) throws ServiceNotFoundException
    {
        Signature verifier = signatureService(sigAlg);
        try {
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        }
        catch (GeneralSecurityException e) {
            return false;
        }
    }

    static Signature signatureService(String sigAlg) throws ServiceNotFoundException
    {
        try {
            return Signature.getInstance(sigAlg);
        }
        catch (NoSuchAlgorithmException | NullPointerException e) {
            throw new ServiceNotFoundException("No signature service for " + sigAlg + ".");
        }
    }
}
