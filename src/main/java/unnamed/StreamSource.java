package unnamed;

/**
 * Supplies a KeyRecord, or throws if none can be produced.
 */
public interface StreamSource {
    public KeyRecord getKeyRecord()
	throws VerificationException, DefaultCertificateData;
}
