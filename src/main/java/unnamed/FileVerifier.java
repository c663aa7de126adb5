/*
 * Contract for checking a FileRecord, either against a certificate and include/exclude lists or
 * through first-hop certificate and credentials.
 */
package unnamed;

import java.util.Vector;

public interface FileVerifier
{
	public boolean verify(FileRecord rec, Object cert,
						  Vector includeClasses, Vector excludedClasses,
						  Vector includeContainers, Vector excludedContainers)
		throws VerificationException, SignatureException;

	public boolean verify(FileRecord rec, Certificate firstHopCert,
						  Credentials cred) throws VerificationException,
		SignatureException;
}
