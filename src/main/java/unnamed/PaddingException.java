/*
 * A CryptoException subtype, built with or without a reason message.
 */
package unnamed;

public class PaddingException
        extends CryptoException {
    public PaddingException() {
        super();
    }

    public PaddingException(String reason) {
        super(reason);
    }
}
