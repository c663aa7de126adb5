/*
 * Interface returning a certificate's status, checked against a path context.
 */
package unnamed;

public interface CertStatusChecker
{
    CertStatus
    checkStatus( FileRecord pathCtx, Certificate cert )
	throws
	VerificationException,
	CertStatusException;

}
