package unnamed;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A guard file's signature file: a properties text with the algorithm, the Base64 signature over
 * the exact bytes of the guard file, and the signer's chain as Base64 DER in certificate.1 (the
 * signer), certificate.2, ... up to, not including, a trusted certificate.
 */
public class PackageHandle
{
	private String sigPath;
	private String guardPath;

	public PackageHandle(String sigPath)
	{
		this.sigPath = sigPath;
	}

	/**
	 * @param guardPath the guard file the signature is over
	 */
	public void setGuardPath(String guardPath)
	{
		this.guardPath = guardPath;
	}

	/**
	 * Returns normally only when the signature matches the guard file, the signer's path to one
	 * of the trusted certificates checks out and the signer meets the restrictions.
	 */
	public void verify(UpdateContext context, CertRestrictions restrictions, Vector trustedCerts)
		throws FileReadException, PackageLoadException, InvalidPackageException
	{
		X509Certificate signer = checkSignature(context, trustedCerts);
		if (!restrictions.allows(signer)) {
			throw new InvalidPackageException("PackageHandle.verify", sigPath + ": the signer "
				+ signer.getSubjectX500Principal() + " is not allowed to sign guard files");
		}
	}

	/**
	 * Checks the signature as verify does, without the restrictions.
	 * @return the date of the guard file
	 */
	public Vector getGuardDates(UpdateContext context, Vector trustedCerts)
		throws FileReadException, PackageLoadException, InvalidPackageException
	{
		checkSignature(context, trustedCerts);
		String date = new GuardFileReader(guardPath).getValue("Guard", "Date");
		Vector dates = new Vector();
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			dates.addElement(f.parse(date));
		}
		catch (Exception e) {
			throw new PackageLoadException("PackageHandle.getCertificates", guardPath + ": no valid Date in [Guard]");
		}
		return dates;
	}

	private X509Certificate checkSignature(UpdateContext context, Vector trustedCerts)
		throws FileReadException, PackageLoadException, InvalidPackageException
	{
		String here = "PackageHandle.checkSignature";
		Properties sig = new Properties();
		byte[] guard;
		try {
			FileInputStream in = new FileInputStream(sigPath);
			sig.load(in);
			in.close();
			guard = Files.readAllBytes(Paths.get(guardPath));
		}
		catch (IOException e) {
			throw new FileReadException(here, sigPath, Utils.getStackTraceString(e));
		}

		Vector entries = new Vector();
		boolean matches;
		try {
			for (int i = 1; sig.getProperty("certificate." + i) != null; i++) {
				byte[] der = Base64.getDecoder().decode(sig.getProperty("certificate." + i).trim());
				entries.addElement(new CertEntry(der));
			}
			java.security.Signature s = java.security.Signature.getInstance(sig.getProperty("algorithm").trim());
			s.initVerify(((CertEntry)entries.elementAt(0)).certificate);
			s.update(guard);
			matches = s.verify(Base64.getDecoder().decode(sig.getProperty("signature").trim()));
		}
		catch (Exception e) {
			throw new PackageLoadException(here, sigPath + ": not a signature file: " + e);
		}
		if (!matches) {
			throw new InvalidPackageException(here, sigPath + ": the signature does not match " + guardPath);
		}

		boolean trusted;
		try {
			SignatureCertificateStore store = new SignatureCertificateStore(context.getCertStore());
			for (int i = 0; i < entries.size(); i++) {
				store.addCertificate((CertEntry)entries.elementAt(i));
			}
			Certificate[] anchors = new Certificate[trustedCerts.size()];
			for (int i = 0; i < anchors.length; i++) {
				anchors[i] = ((DatabaseCertificate)trustedCerts.elementAt(i)).getCertificate();
			}
			FileRecord pathCtx = new FileRecord(0, anchors, null, null, store);
			trusted = context.getPathVerifier().verify(pathCtx, entries.elementAt(0), null, null, null, null);
		}
		catch (Exception e) {
			throw new InvalidPackageException(here, sigPath + ": the signer's path cannot be checked: " + e);
		}
		if (!trusted) {
			throw new InvalidPackageException(here, sigPath + ": the signer has no valid path to a trusted certificate");
		}
		return ((CertEntry)entries.elementAt(0)).certificate;
	}
}
