package unnamed;

/**
 * A public key as its algorithm name and its key bytes (e.g. the DER RSAPublicKey).
 */
public interface PublicKeyInfo
{
    String getAlgorithmName();

    byte[] getKeyBytes();
}
