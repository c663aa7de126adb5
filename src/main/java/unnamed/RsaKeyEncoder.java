package unnamed;

/**
 * DER encoding of the RSA algorithm with the parameter bytes of a key.
 *
 */
public final class RsaKeyEncoder extends SecureObject
{
    /**
     * Encodes the RSA algorithm and the key's parameter bytes.
     *
     * @param  sig      The RSA signature object.
     * @param  keyInfo  The public key information.
     *
     * @return the DER encoding.
     *
     * @throws DataLengthException if the algorithm could not be encoded.
     */
    public static byte [] encode(RsaSignature sig, PublicKeyInfo keyInfo)
        throws DataLengthException
    {
        String keyAlg = null;

        /* Plain "RSA" when the signature and key algorithms agree,
           otherwise "RSA/" followed by the key algorithm. */
        {
            final String tmpKeyAlg = keyInfo.getAlgorithmName();
            final String tmpSigAlg = sig.getName();

            // compareTo is exact and case-sensitive. For example, key algorithm "X" with a
            // different signature name gives "RSA/X". Neither name may be null.
            if (tmpSigAlg.compareTo(tmpKeyAlg) == 0)
                keyAlg = "RSA";
            else {
                StringBuffer keyAlgStrBuf = new StringBuffer("RSA");

                keyAlgStrBuf.append('/').append(tmpKeyAlg);
                keyAlg = keyAlgStrBuf.toString();
            }
        }

        final byte [] keyData = keyInfo.getKeyBytes();
        // Null key bytes are encoded with zero length.
        final int keyDataLen = ((keyData != null) ? keyData.length : 0);

        try {
            return AlgorithmEncoder.encodeKey
                (keyAlg, 10, 11, keyData, 0, keyDataLen);
        }
        catch (CryptoException e) {
            // The message names the algorithm string that was tried, for example "DER for RSA/X
            // unknown".
            StringBuffer invalidEncAlgBuf = new StringBuffer("DER for ");

            invalidEncAlgBuf.append(keyAlg).append(" unknown");

            throw new DataLengthException(invalidEncAlgBuf.toString());
        }
    }
}
