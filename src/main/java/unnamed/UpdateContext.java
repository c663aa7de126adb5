package unnamed;

import java.security.SecureRandom;

/**
 * The services that certificate and package verification use, each given by one of the
 * providers the context is built from. A service whose provider is missing is reported by
 * ServiceNotFoundException.
 */
public class UpdateContext
{
	private CertificateStore certStore;
	private FileVerifier pathVerifier;
	private CertStatusChecker statusChecker;
	private SecureRandom random;

	public UpdateContext(ServiceProvider[] providers)
		throws InitializationException
	{
		for (int i = 0; i < providers.length; i++) {
			providers[i].register(this);
		}
	}

	/**
	 * The algorithm of the signatures that the verifier checks.
	 */
	public String getSignatureAlgorithm()
	{
		return "SHA256withRSA";
	}

	public SecureRandom getRandomService()
		throws ServiceNotFoundException
	{
		if (random == null) {
			throw new ServiceNotFoundException("UpdateContext: no random service.");
		}
		return random;
	}

	public CertificateStore getCertStore()
		throws ServiceNotFoundException
	{
		if (certStore == null) {
			throw new ServiceNotFoundException("UpdateContext: no certificate store.");
		}
		return certStore;
	}

	public FileVerifier getPathVerifier()
		throws ServiceNotFoundException
	{
		if (pathVerifier == null) {
			throw new ServiceNotFoundException("UpdateContext: no certificate path verifier.");
		}
		return pathVerifier;
	}

	/**
	 * Asks the status service whether the certificate is revoked.
	 */
	public CertStatus checkCertStatus(FileRecord pathCtx, X509Cert cert)
		throws ServiceNotFoundException, InvalidParametersException, CertStatusException
	{
		if (statusChecker == null) {
			throw new ServiceNotFoundException("UpdateContext: no certificate status service.");
		}
		if (pathCtx == null || cert == null) {
			throw new InvalidParametersException("UpdateContext.checkCertStatus: no path context or certificate.");
		}
		try {
			return statusChecker.checkStatus(pathCtx, cert);
		}
		catch (VerificationException e) {
			throw new CertStatusException(e.getMessage());
		}
	}

	void setCertStore(CertificateStore store)
	{
		certStore = store;
	}

	void setPathVerifier(FileVerifier verifier)
	{
		pathVerifier = verifier;
	}

	void setStatusChecker(CertStatusChecker checker)
	{
		statusChecker = checker;
	}

	void setRandomService(SecureRandom r)
	{
		random = r;
	}
}
