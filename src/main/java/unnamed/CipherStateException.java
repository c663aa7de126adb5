/*
 * A CryptoException subtype, built with or without a reason message.
 */
package unnamed;

public class CipherStateException
        extends CryptoException {
    public CipherStateException() {
        super();
    }

    public CipherStateException(String reason) {
        super(reason);
    }
}
