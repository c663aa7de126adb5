package unnamed;

/**
 * Supplies a KeyRecord, or throws if none can be produced.
 */
public interface KeyRecordSource {
    public KeyRecord getKeyRecord()
	throws VerificationException, NoKeyRecordException;
}
