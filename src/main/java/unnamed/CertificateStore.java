package unnamed;

import java.util.Vector;

/**
 * An in-memory store of certificates and CRLs that path building searches for issuers and
 * revocation checks search for CRLs.
 */
public class CertificateStore
{
	private Vector certificates = new Vector();
	private Vector crls = new Vector();

	public void addCertificate(CertEntry cert)
	{
		if (!certificates.contains(cert)) {
			certificates.addElement(cert);
		}
	}

	public void addCrl(CertRevocationList crl)
	{
		if (!crls.contains(crl)) {
			crls.addElement(crl);
		}
	}

	/**
	 * @return the stored CRLs
	 */
	public Vector getCrls()
	{
		return (Vector)crls.clone();
	}

	/**
	 * Adds the stored certificates with the subject to certs, each once.
	 */
	public void findBySubject(DistinguishedName subject, Vector certs)
		throws ServiceNotFoundException, StoreException
	{
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.elementAt(i);
			if (subject.equals(cert.getSubject()) && !certs.contains(cert)) {
				certs.addElement(cert);
			}
		}
	}

	/**
	 * Adds the stored certificate with the issuer and serial number to results.
	 */
	public void findByIssuerAndSerial(DirectoryName issuer, byte[] serial, Vector results)
	{
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.elementAt(i);
			if (issuer.equals(cert.getIssuer())
				&& ByteArrayUtil.bytesEqual(serial, cert.getSerialNumber())
				&& !results.contains(cert)) {
				results.addElement(cert);
			}
		}
	}

	/**
	 * Adds the stored certificates whose subject lies within the name (any subject when it is
	 * null) and that carry the given extensions to results.
	 */
	public void findByExtensions(DirectoryName nameCondition, ExtensionSet extns, Vector results)
	{
		for (int i = 0; i < certificates.size(); i++) {
			CertEntry cert = (CertEntry)certificates.elementAt(i);
			if ((nameCondition == null || cert.getSubject().isWithin(nameCondition))
				&& ByteArrayUtil.extensionsEqual(extns, cert.getExtensions())
				&& !results.contains(cert)) {
				results.addElement(cert);
			}
		}
	}
}
