package unnamed;

import java.util.Vector;

/**
 * The certificates that came with one signature, searched before the context's store behind
 * them.
 */
public class SignatureCertificateStore extends CertificateStore
{
	private CertificateStore parent;

	/**
	 * @param parent the store searched after this one, or null
	 */
	public SignatureCertificateStore(CertificateStore parent)
	{
		this.parent = parent;
	}

	public Vector getCrls()
	{
		Vector all = super.getCrls();
		if (parent != null) {
			ByteArrayUtil.addAllUnique(all, parent.getCrls());
		}
		return all;
	}

	public void findBySubject(DistinguishedName subject, Vector certs)
		throws ServiceNotFoundException, StoreException
	{
		super.findBySubject(subject, certs);
		if (parent != null) {
			parent.findBySubject(subject, certs);
		}
	}

	public void findByIssuerAndSerial(DirectoryName issuer, byte[] serial, Vector results)
	{
		super.findByIssuerAndSerial(issuer, serial, results);
		if (parent != null) {
			parent.findByIssuerAndSerial(issuer, serial, results);
		}
	}

	public void findByExtensions(DirectoryName nameCondition, ExtensionSet extns, Vector results)
	{
		super.findByExtensions(nameCondition, extns, results);
		if (parent != null) {
			parent.findByExtensions(nameCondition, extns, results);
		}
	}
}
