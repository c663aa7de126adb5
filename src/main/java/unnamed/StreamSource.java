package unnamed;

/**
 * Supplies a RestorableRandom, or throws if none can be produced.
 */
public interface StreamSource {
    public RestorableRandom getKeyRecord()
	throws VerificationException, DefaultCertificateData;
}
