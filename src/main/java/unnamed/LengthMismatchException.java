/*
 * A CryptoException subtype, constructed with or without a reason message.
 */
package unnamed;

public class LengthMismatchException
        extends CryptoException {
    public LengthMismatchException() {
        super();
    }

    public LengthMismatchException(String reason) {
        super(reason);
    }
}
