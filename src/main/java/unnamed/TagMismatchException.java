package unnamed;

/**
 * A CryptoException subtype with an optional reason, so callers can catch it separately.
 */
public class TagMismatchException
        extends CryptoException {
    public TagMismatchException() {
        super();
    }

    public TagMismatchException(String reason) {
        super(reason);
    }
}
