package unnamed;

/**
 * A CryptoException subtype with an optional reason, so callers can catch it separately.
 */
public class ValueMismatchException
        extends CryptoException {
    public ValueMismatchException() {
        super();
    }

    public ValueMismatchException(String reason) {
        super(reason);
    }
}
