package unnamed;

/**
 * A certificate whose signature can be checked against its issuer's credentials.
 */
public abstract class Certificate
{
    /**
     * Whether the certificate's signature checks out under the credentials with the signature
     * algorithm sigAlg. random is the context's random service; checking needs none.
     *
     * @throws ServiceNotFoundException if there is no service for sigAlg.
     */
    public abstract boolean verify(String sigAlg, Credentials credentials, Object random)
        throws ServiceNotFoundException;
}
