package unnamed;

import java.util.Vector;

/**
 * Gives the context its certificate status service: a certificate is revoked when a CRL of its
 * issuer in the path context's store lists its serial number. A CRL counts only when its own
 * path to a trusted certificate checks out.
 */
public class CertStatusProvider extends ServiceProvider
	implements CertStatusChecker
{
	private UpdateContext services;

	public CertStatusProvider(String name)
	{
		super(name);
	}

	void register(UpdateContext context)
	{
		services = context;
		context.setStatusChecker(this);
	}

	public CertStatus checkStatus(FileRecord pathCtx, Certificate cert)
		throws VerificationException, CertStatusException
	{
		if (!(cert instanceof CertEntry)) {
			throw new VerificationException(
				"CertStatusProvider.checkStatus: does not support certificate types other than X509Certificate.");
		}
		CertEntry entry = (CertEntry)cert;
		SignatureCertificateStore store = pathCtx.getSignature();
		if (store == null) {
			return new CertStatus(0, 0, null);
		}
		Vector crls = store.getCrls();
		Vector usedCrls = new Vector();
		boolean revoked = false;
		for (int i = 0; i < crls.size(); i++) {
			CertRevocationList crl = (CertRevocationList)crls.elementAt(i);
			if (!entry.getIssuer().equals(crl.getIssuer())) {
				continue;
			}
			try {
				if (!services.getPathVerifier().verify(pathCtx, crl, null, null, null, null)) {
					continue;
				}
			}
			catch (Exception e) {
				throw new CertStatusException("CertStatusProvider.checkStatus: " + e.getMessage());
			}
			usedCrls.addElement(crl);
			if (crl.isRevoked(entry.getSerialNumber())) {
				revoked = true;
			}
		}
		if (usedCrls.size() == 0) {
			return new CertStatus(0, 0, null);
		}
		CrsMessage message = new CrsMessage(entry.getIssuer(), "checked against its CRLs");
		return new CertStatus(revoked ? 1 : 0, 1, new RevocationStatus(message, new Vector(), usedCrls));
	}
}
