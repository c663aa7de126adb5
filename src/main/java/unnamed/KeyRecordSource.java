package unnamed;

/**
 * Supplies a RestorableRandom, or throws if none can be produced.
 */
public interface KeyRecordSource {
    public RestorableRandom getKeyRecord()
	throws VerificationException, NoKeyRecordException;
}
