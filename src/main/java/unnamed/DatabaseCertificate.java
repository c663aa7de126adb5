/*
 * Wraps one DER certificate so the verifier can read its key and check its signature. load must
 * run first: it parses the bytes into a CertEntry and keeps the context whose signature algorithm
 * getCredentials later uses, while verify takes its context and the issuer's credentials as
 * arguments. Each failure surfaces as a StorageException or ConfigurationException naming the
 * method.
 */
package unnamed;

/**
 * A trusted certificate of the verifier, loaded from its DER encoding.
 */
public class DatabaseCertificate
{
	private UpdateContext services;
	private CertEntry certificate;

	public void load(UpdateContext context, byte[] der)
		throws StorageException
	{
		services = context;
		try {
			// If parsing throws, services is already replaced while certificate keeps its earlier
			// value.
			certificate = new CertEntry(der);
		}
		catch (Exception e) {
			throw new StorageException("DatabaseCertificate.load", "not a certificate: " + e);
		}
	}

	public Credentials getCredentials()
		throws ConfigurationException
	{
		try {
			return certificate.getCredentials(services.getSignatureAlgorithm());
		}
		catch (Exception e) {
			throw new ConfigurationException("DatabaseCertificate.getCredentials", e.toString());
		}
	}

	/**
	 * Returns normally only when the certificate's signature checks out with the credentials.
	 */
	public void verify(UpdateContext context, Credentials credentials)
		throws ConfigurationException
	{
		boolean valid;
		try {
			valid = certificate.verify(context.getSignatureAlgorithm(), credentials, context.getRandomService());
		}
		catch (Exception e) {
			throw new ConfigurationException("DatabaseCertificate.verify", e.toString());
		}
		if (!valid) {
			throw new ConfigurationException("DatabaseCertificate.verify", "the certificate's signature does not match");
		}
	}

	public CertEntry getCertificate()
	{
		return certificate;
	}
}
