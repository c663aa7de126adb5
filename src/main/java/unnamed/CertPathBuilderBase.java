/*
 * Builds a certificate path by depth-first search from a start X509 certificate or CRL up to a
 * certificate held in the path context's trusted list, and checks single certificates. The first
 * verify method calls extendPath or extendPathFromCrl, which recurse through gatherCandidates;
 * that asks the subclass hook getNextCertCandidates for issuers and then filterCandidates drops
 * those whose signature or validity fails. When a trusted certificate is reached, the subclass
 * hook verifyPath judges the whole path. Bits of pathCtx.getSerial() switch checks off: 1 skips
 * signatures, 2 skips validity periods, 4 skips revocation. Subclasses must override both hooks,
 * since the base versions throw.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

abstract public class CertPathBuilderBase extends ProviderBase
    implements FileVerifier
{

    // -----------------------------------------------------------------------
    //
    // Constructors
    //
    // -----------------------------------------------------------------------

    public CertPathBuilderBase(UpdateContext updateContext,
                               String name)
        throws InvalidParametersException
    {
        super(updateContext, name);
    }



    // -----------------------------------------------------------------------
    //
    // Building and validating certificate paths.
    //
    // -----------------------------------------------------------------------

    /*
     * Builds a path from the start certificate or CRL up to a trusted
     * certificate and appends it to <code>certs</code>. A start
     * certificate outside its validity period that is itself trusted
     * is added to <code>certs</code> directly.
     */
    public boolean verify(FileRecord pathCtx,
			  Object         startObject,
			  Vector         certs,
			  Vector         revocationInfo,
			  Vector         revocationUsage,
			  Vector         pathState)
	throws VerificationException, SignatureException
    {
	// With a missing or empty trusted list no path could ever end at an anchor, so the search
	// fails with an exception before any work.
	if( hasNoTrustedCerts( pathCtx ))
	{
	    throw new SignatureException(
       "CertPathCtx.buildCertPath: trustedCerts component of pathCtx should not be empty.");
	}
	
	// Reassigning the parameter only changes the local reference; the caller's usage vector itself
	// is not touched.
	if (revocationInfo == null && revocationUsage != null) {
	    revocationUsage = null;
	}
	    
	// The path is built in a fresh vector and appended to certs only on success, so a false return
	// leaves certs as it was apart from the trusted start case below.
	Vector localPathVec = new Vector();

	if(startObject instanceof X509Cert ) {
	    /*
	     * Make sure start cert is valid.
	     */
	    if( checkValidity (pathCtx, (X509Cert)startObject) == false) {
		
		/*
		 * If the certificate matches one of the anchoring certs,
		 * it can be considered to be valid.
		 */
		if( isTrustedCert( pathCtx, (Certificate) startObject) == false) {
		    // A start certificate outside its validity period is accepted only when it equals one
		    // of the trust anchors.
		    return false;
		}
		// With no output vector the trusted start certificate alone is enough to answer true.
		if (certs == null) {
		    return true;
		}
		else 
		{
		    // If certs already holds the start certificate, this block ends without returning and
		    // the normal path search below runs.
		    if (!certs.contains(startObject)) {
			certs.addElement(startObject);
			return true;
		    }
		}
	    }
	    
	    // The empty branch is the success case; localPathVec then holds the chain in order from
	    // the start certificate up to the anchor.
	    if( extendPath(pathCtx, (X509Cert)startObject,
			   localPathVec, revocationInfo, revocationUsage, pathState)) {
		;
	    }
	    else { /* not valid */
		return false;
	    }

	}
	else if( startObject instanceof X509Crl ) {

	    // The CRL itself is never placed in the path; the search starts from each issuer candidate
	    // of the CRL.
	    if( extendPathFromCrl (pathCtx, (X509Crl)startObject,
			       localPathVec, revocationInfo, revocationUsage, pathState)) {
		;
	    }
	    else { /* not valid */
		return false;
	    }

	}
	else {
	    // Any start object other than a certificate or CRL is an error, not a false result.
	    throw new VerificationException(
    "CertPathCommon.buildCertPath: does not support startObjects other than X509Certificate or X509CRL.");
	}

	/*
	 * Return the found path and the revocation usage.
	 */
	ByteArrayUtil.addAll(certs, localPathVec);
	ByteArrayUtil.merge(revocationUsage, certs);
	
	return true;
    }

    /*
     * Common utility for building the path begins with a certificate or
     * a crl.
     */
    private void gatherCandidates( FileRecord pathCtx,
			    Object     subject,
			    Vector     candidates)
	throws SignatureException
    {
	// Candidates are collected and filtered in a scratch vector so only issuers that pass
	// filterCandidates reach the caller's vector.
	Vector tmpVec = new Vector();
	getNextCertCandidates( pathCtx, subject, tmpVec);
	filterCandidates( pathCtx, subject, tmpVec);
	ByteArrayUtil.addAll(candidates, tmpVec);
    }

    /**
     * Verify the certificate.
     */
    public boolean verify(FileRecord pathCtx,
			  Certificate    cert,
			  Credentials credentials)
	throws VerificationException, SignatureException
    {
	// Only X509Cert is supported; other Certificate types throw instead of returning false.
	if( !( cert instanceof X509Cert ))
	{
	    throw new VerificationException(
       "CertPathCommon.validateCertificate: does not support certificate types other than X509Certificate.");
	}
	// Validity is checked before the signature, so an out-of-date certificate fails without any
	// signature work.
	if( checkValidity (pathCtx, (X509Cert)cert) == false)
	{
	    return false;
	}

	/*
	 * Flag bit 1 disables signature verification.
	 */
	if( ( pathCtx.getSerial() & 1 )  != 0) 
	{
	    return true;
	}
	// Any exception other than a missing service makes the check quietly return false.
	try {
	    return cert.verify(
       services.getSignatureAlgorithm(),
       credentials,
       services.getRandomService());
	}
	catch ( ServiceNotFoundException nrsi) {
	    // A missing service is a configuration problem, so it is rethrown instead of being read as
	    // a bad signature.
	    throw new SignatureException(
      "CertPathCommon.validateCertificate: (no random service is registerd)" +
		nrsi.getMessage() );
	}
	catch ( Exception  e) {
	}
	return false;
    }

    // -----------------------------------------------------------------------
    //
    // Private utilities
    //
    // -----------------------------------------------------------------------

    private boolean extendPath(FileRecord pathCtx,
			       X509Cert           cert,
			       Vector         path,
			       Vector         revocationInfo,
			       Vector         revocationUsage,
			       Vector         pathState)
	throws SignatureException
    {
	/*
	 * A loop detected
	 */
	if( path.contains(cert)) {
	    // A certificate already on the current path would form a cycle, so this branch is
	    // abandoned before the certificate is added.
	    return false;
	}
	else {
	    // The certificate is pushed before recursing and every false exit below removes it again,
	    // so on a false return path is exactly as it was on entry.
	    path.addElement(cert);
	}

	/*
	 * Is the certificate one of the trusted certificates ?
	 */
	if( isTrustedCert( pathCtx, cert)) {
	    // Reaching an anchor ends this branch either way: the search stops upward, and if the
	    // subclass rejects the whole path the anchor is popped so the caller can try its next
	    // candidate.
	    if( verifyPath(pathCtx, path, revocationInfo, revocationUsage, pathState)) {
		return true;
	    }
	    else {
		path.removeElement(cert);
		return false;
	    }
	}

	Vector thisVec = new Vector();
	// Depth-first in vector order: the first candidate whose subtree reaches an accepted anchor
	// wins and later candidates are never tried; for candidates [A, B] where A only leads to a
	// cycle, A returns false and B is tried.
	gatherCandidates( pathCtx, cert, thisVec);
	for(int i=0; i < thisVec.size(); i++) {
	    if( extendPath(pathCtx, (X509Cert)(thisVec.elementAt(i)),
			   path, revocationInfo, revocationUsage, pathState)) {
		return true;
	    }
	}
	    
	path.removeElement(cert);
	return false;
    }

    private boolean extendPathFromCrl(FileRecord pathCtx,
				      X509Crl         crl,
				      Vector            path,
				      Vector            revocationInfo,
				      Vector            revocationUsage,
				      Vector            pathState)
	throws SignatureException
    {
	// Each filtered issuer of the CRL is tried as a path start in vector order; nothing is pushed
	// for the CRL, so nothing needs removing on failure.
	Vector thisVec = new Vector();
	gatherCandidates( pathCtx, crl, thisVec);
	for(int i=0; i < thisVec.size(); i++) {
	    if( extendPath(pathCtx, (X509Cert)(thisVec.elementAt(i)),
			   path, revocationInfo, revocationUsage, pathState)) {
		return true;
	    }
	}
	    
	return false;
    }

    // -----------------------------------------------------------------------
    //
    // Search for candidates of next certificates given a certificate
    // or a crl.  Used to build the certpath.
    //
    // -----------------------------------------------------------------------

    /**
     * Subclasses override this to add the candidate issuer
     * certificates to the vector argument.
     */
    public void getNextCertCandidates( FileRecord pathCtx,
                                                Object     subject,
                                                Vector     candidates) 
	throws SignatureException
    {
	// The base version always throws, so a subclass that does not override it fails every search
	// that reaches a non-anchor certificate or starts from a CRL.
	throw new SignatureException(
    "CertPathCommon.getNextCertCandidates: subclass should override this method."
						     );
    }


    /**
     * Subclasses override this to verify the built path.
     */
    public boolean verifyPath( FileRecord pathCtx,
		   Vector     path,
		   Vector     revocationInfo,
		   Vector     revocationUsage,
		   Vector     pathState)
	throws SignatureException
    {
	// The base version always throws; extendPath calls it every time an anchor is reached.
	throw new SignatureException(
    "CertPathCommon.verifyPath: subclass should overrides this method."
						     );
    }


    // -----------------------------------------------------------------------
    //
    // Utilities for checking the revocation state of the certificate
    // in the certpath.
    //
    // -----------------------------------------------------------------------

    public boolean checkRevocation( FileRecord pathCtx,
                                            X509Cert       cert,
                                            Vector       crsMessages,
                                            Vector       usedCrls)
	throws SignatureException
    {
	/*
	 * Flag bit 4 disables revocation checks.
	 */
	if( (pathCtx.getSerial() & 4)
								    != 0 ) { 
            // With bit 4 set every certificate counts as not revoked and the vectors are left
            // untouched.
            return true;
        }
        else {

	    CertStatus       certStatus;

	    try {
		// Each service failure is wrapped in SignatureException with the original message
		// appended, so callers deal with one exception type.
		certStatus = services.checkCertStatus(pathCtx, cert);
	    }

	    catch ( ServiceNotFoundException nrssi) {
		throw new SignatureException(
	  "CertPathCommon.verifyRevocation: (no Certificate Status Service is registered)" +
		nrssi.getMessage() );
	    }
	    catch (InvalidParametersException  ipe) {
		throw new SignatureException(
	  "CertPathCommon.verifyRevocation: (checkCertRevocation parameters)" +
		ipe.getMessage() );
	    }
	    catch ( CertStatusException ce) {
		throw new SignatureException(
 "CertPathCommon.verifyRevocation: " + ce.getMessage() );
	    }

	    // Any nonzero result code makes the check return false without looking at the status.
	    if(certStatus.getResult()
	       != 0) {
		return false;
	    }

	    // Only status 1 carries RevocationStatus details to collect; every other status returns
	    // true without touching the vectors.
	    switch(certStatus.getStatus()) {
	    case 1 :
		RevocationStatus revStatus;
		revStatus = (RevocationStatus)certStatus.getDetails();
		// The issuing message is added only if not already present, so it is not duplicated across
		// certificates of the same path.
		if( crsMessages != null ) 
		{
		    CrsMessage issuer = revStatus.getMessage();
		    if(crsMessages.contains(issuer) == false)
		    {
			crsMessages.addElement(issuer);
		    }
		}
		// The messages and CRLs used for this certificate are appended so the caller can report
		// what the decision rested on.
		ByteArrayUtil.addAll(crsMessages, revStatus.getCrsMessages());
		ByteArrayUtil.addAll(usedCrls, revStatus.getUsedCrls());
		break;
	    default :
		break;
	    }
	}
	return true;
    }

    /**
     * Removes the candidates whose signature or validity period
     * does not check out.
     */
    private void filterCandidates( FileRecord pathCtx,
				   Object     subject,
                                   Vector     candidates)
	throws SignatureException
    {
	// Walks from the last index down so removeElementAt never shifts elements still to be visited;
	// with three candidates it visits 2, 1, 0, and removing index 2 leaves 0 and 1 in place.
	for( int i = candidates.size(); i > 0; ) {
	    i--;
	    // Every candidate is cast to X509Cert, so getNextCertCandidates must supply only X509Cert
	    // objects or a ClassCastException follows.
	    X509Cert cc =(X509Cert)candidates.elementAt(i);
                                 
            /*
             * filter out the caller matched condition
             */
	    if(subject instanceof X509Cert) {
                // For a certificate subject the candidate is kept only if its key verifies the
                // subject's signature.
                if( verifyCertSignature (pathCtx, (X509Cert)subject,cc) == false) {
                    candidates.removeElementAt(i);
                    continue;
                }
	    }
	    else {
		// Any subject that is not a certificate is cast to X509Crl, and the candidate must have
		// signed that CRL.
		if( verifyCrlSignature(pathCtx, (X509Crl)subject, cc) == false) {
                    candidates.removeElementAt(i);
                    continue;
		}
	    }
	    // A candidate whose signature checks out still drops out if it is outside its own validity
	    // period.
	    if( checkValidity(pathCtx, cc) == false) {
		candidates.removeElementAt(i);
	    }
	}// for
    }// filterCandidates

    /**
     * The issuer's credentials are fetched for the service's signature algorithm and then used to
     * verify the subject's signature.
     */
    private boolean verifyCertSignature( FileRecord pathCtx, 
                                             X509Cert       subject,
					     X509Cert       issuer)
	throws SignatureException
    {
        /*
         * Flag bit 1 disables signature verification.
         */
        if( ( pathCtx.getSerial() & 1 ) != 0) {
	    return true;
        }

	try {
	    Credentials credentials;
	    credentials = issuer.getCredentials(services.getSignatureAlgorithm());
	    return subject.verify(
				services.getSignatureAlgorithm(), credentials,
				services.getRandomService());
	}
	catch ( ServiceNotFoundException nrsi) {
	    throw new SignatureException(
      "CertPathCommon.verifyCertSignature:" +
		  nrsi.getMessage() );
	}
	catch ( Exception  e) {
	    // Any other failure, such as an unusable key, counts as a failed signature, so the
	    // candidate is simply filtered out rather than aborting the search.
	    return false;
	}
    }

    /**
     * Same as verifyCertSignature but for a CRL subject; the algorithm name is read once and used
     * for both the key lookup and the check.
     */
    private boolean verifyCrlSignature(
				     FileRecord pathCtx,
				     X509Crl      subject,
				     X509Cert       issuer)
	throws SignatureException
    {
        /*
         * Flag bit 1 disables signature verification.
         */
        if( ( pathCtx.getSerial() & 1 ) != 0 ) {
	    return true;
        }

	Credentials     credentials;
	String sigAlg = services.getSignatureAlgorithm();
	try {


	    credentials = issuer.getCredentials(sigAlg);

	    if(subject.verify(
				    sigAlg,
				    credentials,
				services.getRandomService())) {
		return true;
	    }
	    else {
		return false;
	    }
	}
	catch ( ServiceNotFoundException nrsi) {
	    throw new SignatureException(
      "CertPathCommon.verifyCrlSignature:" +
		nrsi.getMessage() );
	}
	catch ( Exception  e) {
	    return false;
	}
    }

    /**
     * The check time is the context's timestamp, or the current time when none is set, so a path
     * can be judged as of an earlier moment.
     */
    private boolean checkValidity( FileRecord pathCtx, X509Cert cert)
    {
        /*
         * Flag bit 2 disables the validity check.
         */
        if( ( pathCtx.getSerial() & 2 ) != 0) {
	    return true;
        }

	Date now = pathCtx.getTimestamp();
	if(now == null) {
	    now = new Date();
	}

	Date    notBefore = cert.getNotBefore();
	Date    notAfter = cert.getNotAfter();
	// A missing bound fails the check; before and after are strict, so both bounds are inclusive
	// and a check time equal to notAfter still passes.
	if( notBefore == null || notAfter == null 
		    || now.before(cert.getNotBefore())
		    || now.after(cert.getNotAfter()) )
	{
	    return false;
	}
	else {
	    return true;
	}
    }

    /**
     *
     * Checks whether a certificate equals one of the
     * trusted anchoring certificates.
     * 
     */
    public boolean isTrustedCert( FileRecord pathCtx, Certificate cert)
    {
	// Trust is decided by equals against each anchor, not by subject name; a null list trusts
	// nothing.
	Certificate saved[] = pathCtx.getCertificates();
	if( saved == null ) 
	{
	    return false;
	}

	for(int i=0; i<saved.length; i++) {
	    if( ( cert.equals(saved[i]) == true)) {
		return true;
	    }
	}
	return false;
    }

    /*
     * A missing or empty trusted certificates list.
     */
    private boolean hasNoTrustedCerts( FileRecord pathCtx )
    {
	Certificate saved[] = pathCtx.getCertificates();
	if( saved == null || saved.length == 0) 
	{
	    return true;
	}
	return false;
    }

    public void findCertBySubject ( FileRecord pathCtx, DistinguishedName subjectDn,
							Vector certs)
            throws SignatureException
    {
        // Matches from the context's own list come first and skip entries already in certs; the
        // signature store then adds its matches to the same vector.
        Certificate preCerts[] = pathCtx.getCertificates();
        Certificate nextCert   = null;

        /*
         * Find next certificate in provided certificate list
         */
        if(preCerts != null) {
            for(int i = 0; i < preCerts.length; i++) {
                nextCert = preCerts[i];
                // Entries that are not X509Cert are skipped, since the subject is read through
                // X509Cert.
                if( nextCert instanceof X509Cert) {
                    if( subjectDn.equals(((X509Cert)nextCert).getSubject())
						&& (certs.contains(nextCert) == false ))
		    {
		        certs.addElement(nextCert);
                    }
                }
            }
        }

        /*
         * Check if certificate store is specified and criteria set
         */
        try {
	    CertificateStore signerStoreSpec;
            signerStoreSpec = pathCtx.getSignature();
            if(signerStoreSpec != null) {
                // Without a store only the list's matches are returned; store failures become
                // SignatureException below.
                signerStoreSpec.findBySubject(subjectDn, certs);
            }
            return;
        }
        catch ( ServiceNotFoundException e1) {
            throw new SignatureException(
                   "CertPathCommon.findCertBySubject: " + e1.getMessage() );
        }
        catch ( StoreException e2) {
            throw new SignatureException(
                   "CertPathCommon.findCertBySubject: " + e2.getMessage() );
        }
    }

}
