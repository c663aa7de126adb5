package unnamed;

/**
 * Supplies a RestorableRandom, or throws if none can be produced.
 */
public interface RandomSource {
    public RestorableRandom getRandom()
	throws VerificationException, NoRandomException;
}
