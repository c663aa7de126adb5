/*
 * Builds small X.509 hierarchies with CertMaker (a root, an intermediate and a signer by default)
 * and runs them through the path verifier of an UpdateContext made from a memory database, a path
 * verifier and a status provider. Each check goes through verify. The chain's certificates go into
 * a store layered on the context's certificate store, the anchor goes into a FileRecord with the
 * flags and acceptable policies, and the first chain element is the certificate checked. The tests
 * cover anchors, validity, basic constraints, CRLs in the store, key usage, path length, name
 * constraints and policies, expecting acceptance or refusal case by case.
 */
package unnamed;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Vector;

import junit.framework.TestCase;
import publisher.CertMaker;

/**
 * Certificate paths checked by the "PKIX Cert Path Verifier" of the context CertPathVerifier
 * builds, on certificates the JDK parses: root, intermediate, signer.
 */
public class PkixCertPathBuilderImplTest extends TestCase
{
	/**
	 * Milliseconds in one day.
	 */
	private static final long DAY = 86400000L;
	private static final String POLICY_A = "1.3.6.1.4.1.99999.1";
	private static final String POLICY_B = "1.3.6.1.4.1.99999.2";

	/**
	 * Static and filled on the first setUp only, so every test shares these four key pairs while
	 * certificates and the context are rebuilt per test.
	 */
	private static KeyPair rootKeys, interKeys, signerKeys, otherKeys;
	/**
	 * Static and only incremented, so each certificate made in a run gets its own serial number,
	 * starting at 100.
	 */
	private static int serial = 100;

	private UpdateContext context;
	private X509Certificate root, inter, signer;

	protected void setUp() throws Exception
	{
		if (rootKeys == null) {
			rootKeys = CertMaker.newKeyPair();
			interKeys = CertMaker.newKeyPair();
			signerKeys = CertMaker.newKeyPair();
			otherKeys = CertMaker.newKeyPair();
		}
		// A fresh context per test keeps CRLs added in one test out of the next.
		context = new UpdateContext(new ServiceProvider[] {
			new MemoryDatabaseProvider("Memory Database"),
			new CertPathVerifierProvider("PKIX Cert Path Verifier"),
			new CertStatusProvider("Cert Status Provider") });
		root = ca("CN=Test Root, O=Example", rootKeys, null, null, CertMaker.basicConstraints(true, -1));
		inter = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys, CertMaker.basicConstraints(true, -1));
		// leaf always certifies signerKeys, so every signer-like certificate carries the same
		// public key whatever its issuer.
		signer = leaf("CN=Test Signer, OU=Product Group - LiveUpdate, O=Example", inter, interKeys, null);
	}

	public void testChainToTheRootVerifies() throws Exception
	{
		Vector path = new Vector();
		assertTrue(verify(0, null, root, new X509Certificate[] { signer, inter }, path));
		// The path is expected to run from the signer up to the anchor, with the root last at
		// index 2.
		assertEquals(3, path.size());
		assertEquals(entry(root).getSubject(), ((CertEntry)path.elementAt(2)).getSubject());
	}

	public void testRefusals() throws Exception
	{
		X509Certificate otherRoot = ca("CN=Other Root, O=Example", otherKeys, null, null, CertMaker.basicConstraints(true, -1));
		// inter was signed with rootKeys, not with this anchor's keys, so the chain cannot reach
		// it.
		assertFalse("untrusted root", verify(0, null, otherRoot, new X509Certificate[] { signer, inter }, null));

		// Valid from 20 to 10 days ago, so it expired before now; its authority key id still names
		// interKeys, so only the dates are at issue.
		X509Certificate expired = cert("CN=Test Signer, O=Example", signerKeys, inter, interKeys,
			new Date(System.currentTimeMillis() - 20 * DAY), new Date(System.currentTimeMillis() - 10 * DAY),
			new byte[][] { CertMaker.authorityKeyId(interKeys.getPublic()) });
		assertFalse("expired", verify(0, null, root, new X509Certificate[] { expired, inter }, null));
		// With flags 2 the same expired chain is expected to verify.
		assertTrue("expired, validity not checked", verify(2, null, root, new X509Certificate[] { expired, inter }, null));

		// Same name and keys as inter, so the signer still chains to it; only the CA flag in basic
		// constraints is false.
		X509Certificate notCa = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys, CertMaker.basicConstraints(false, -1));
		assertFalse("intermediate not a CA", verify(0, null, root, new X509Certificate[] { signer, notCa }, null));
	}

	public void testRevokedByCrlInTheStore() throws Exception
	{
		Date now = new Date();
		// Serials start at 100 and only grow, so revoking serial 5 matches no certificate here and
		// the chain must still verify with this CRL in the store.
		X509CRL other = CertMaker.crl(inter, interKeys.getPrivate(), new Date(now.getTime() - DAY),
			new Date(now.getTime() + DAY), new BigInteger[] { BigInteger.valueOf(5) });
		context.getCertStore().addCrl(new CertRevocationList(other.getEncoded()));
		assertTrue(verify(0, null, root, new X509Certificate[] { signer, inter }, null));

		X509CRL crl = CertMaker.crl(inter, interKeys.getPrivate(), new Date(now.getTime() - DAY),
			new Date(now.getTime() + DAY), new BigInteger[] { signer.getSerialNumber() });
		context.getCertStore().addCrl(new CertRevocationList(crl.getEncoded()));
		assertFalse("revoked", verify(0, null, root, new X509Certificate[] { signer, inter }, null));
		// With flags 4 the revoked signer is expected to verify again.
		assertTrue("revocation not checked", verify(4, null, root, new X509Certificate[] { signer, inter }, null));

		// A CRL under the issuer's name that the issuer did not sign is not used
		context = new UpdateContext(new ServiceProvider[] {
			new MemoryDatabaseProvider("Memory Database"),
			new CertPathVerifierProvider("PKIX Cert Path Verifier"),
			new CertStatusProvider("Cert Status Provider") });
		// Names inter as issuer but is signed with otherKeys; the context was rebuilt first, so
		// the genuine revoking CRL is no longer in the store.
		X509CRL forged = CertMaker.crl(inter, otherKeys.getPrivate(), new Date(now.getTime() - DAY),
			new Date(now.getTime() + DAY), new BigInteger[] { signer.getSerialNumber() });
		context.getCertStore().addCrl(new CertRevocationList(forged.getEncoded()));
		assertTrue("forged CRL", verify(0, null, root, new X509Certificate[] { signer, inter }, null));
	}

	public void testRulesOfThePath() throws Exception
	{
		// Key usage: a CA whose critical key usage lacks certificate signing
		X509Certificate noCertSign = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys,
			CertMaker.basicConstraints(true, -1), CertMaker.keyUsage(CertMaker.DIGITAL_SIGNATURE));
		assertFalse("key usage", verify(0, null, root, new X509Certificate[] { signer, noCertSign }, null));
		// The same intermediate with KEY_CERT_SIGN passes, so the refusal above rests on the key
		// usage alone.
		X509Certificate certSign = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys,
			CertMaker.basicConstraints(true, -1), CertMaker.keyUsage(CertMaker.KEY_CERT_SIGN));
		assertTrue("key usage", verify(0, null, root, new X509Certificate[] { signer, certSign }, null));

		// Path length: a CA allowing no CA below it, above a second intermediate
		X509Certificate lenZero = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys,
			CertMaker.basicConstraints(true, 0));
		// Signed with interKeys under lenZero's name, making a second CA below one that allows
		// none.
		X509Certificate lower = ca("CN=Lower Intermediate, O=Example", otherKeys, lenZero, interKeys,
			CertMaker.basicConstraints(true, -1));
		X509Certificate lowSigner = leaf("CN=Test Signer, O=Example", lower, otherKeys, null);
		assertFalse("path length", verify(0, null, root, new X509Certificate[] { lowSigner, lower, lenZero }, null));
		// Path length 0 limits only CAs below lenZero, so a signer issued directly by it is still
		// accepted.
		assertTrue("path length 0 over a signer", verify(0, null, root, new X509Certificate[] { signer, lenZero }, null));

		// Name constraints: directory names and DNS names permitted below the intermediate
		X509Certificate constrained = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys,
			CertMaker.basicConstraints(true, -1),
			CertMaker.nameConstraints(new String[] { "O=Example" }, new String[] { "example.com" }, new String[] { "example.com" }));
		X509Certificate inside = leaf("CN=Inside, O=Example", constrained, interKeys,
			CertMaker.subjectAltDns(new String[] { "host.example.com" }));
		// Has no alternative name, so only its directory name, O=Elsewhere, falls outside
		// O=Example.
		X509Certificate outsideDn = leaf("CN=Outside, O=Elsewhere", constrained, interKeys, null);
		X509Certificate outsideDns = leaf("CN=Inside, O=Example", constrained, interKeys,
			CertMaker.subjectAltDns(new String[] { "host.elsewhere.com" }));
		assertTrue("name inside", verify(0, null, root, new X509Certificate[] { inside, constrained }, null));
		assertFalse("directory name outside", verify(0, null, root, new X509Certificate[] { outsideDn, constrained }, null));
		assertFalse("DNS name outside", verify(0, null, root, new X509Certificate[] { outsideDns, constrained }, null));
		// Without an alternative name the subject's e-mail address meets the rfc822Name subtrees
		X509Certificate mailInside = leaf("CN=Inside, EMAILADDRESS=a@example.com, O=Example", constrained, interKeys, null);
		X509Certificate mailOutside = leaf("CN=Inside, EMAILADDRESS=a@elsewhere.com, O=Example", constrained, interKeys, null);
		assertTrue("e-mail inside", verify(0, null, root, new X509Certificate[] { mailInside, constrained }, null));
		assertFalse("e-mail outside", verify(0, null, root, new X509Certificate[] { mailOutside, constrained }, null));
		// A lower CA's subtrees narrow the upper one's: nothing is left of example.com within other.com
		X509Certificate lowerConstrained = ca("CN=Lower Intermediate, O=Example", otherKeys, constrained, interKeys,
			CertMaker.basicConstraints(true, -1),
			CertMaker.nameConstraints(new String[] { "O=Example" }, new String[] { "other.com" }, null));
		X509Certificate under = leaf("CN=Inside, O=Example", lowerConstrained, otherKeys,
			CertMaker.subjectAltDns(new String[] { "host.example.com" }));
		// host.example.com lies in the upper CA's example.com but not in the lower CA's other.com,
		// so the chain is refused.
		assertFalse("DNS name outside the lower subtrees", verify(0, null, root,
			new X509Certificate[] { under, lowerConstrained, constrained }, null));

		// Policies: the signer's critical policies must meet the acceptable ones
		byte[][] acceptable = new byte[][] { oidBytes(POLICY_A) };
		// policyA and policyB differ only in the policy id, so the outcome rests on whether that
		// id is in acceptable.
		X509Certificate policyA = leaf("CN=Test Signer, O=Example", inter, interKeys,
			CertMaker.certificatePolicies(new String[] { POLICY_A }));
		X509Certificate policyB = leaf("CN=Test Signer, O=Example", inter, interKeys,
			CertMaker.certificatePolicies(new String[] { POLICY_B }));
		assertTrue("acceptable policy", verify(0, acceptable, root, new X509Certificate[] { policyA, inter }, null));
		assertFalse("other policy", verify(0, acceptable, root, new X509Certificate[] { policyB, inter }, null));
	}

	/** A name within any one of the permitted subtrees of its type is permitted. */
	public void testNameWithinOneOfTwoPermittedSubtrees() throws Exception
	{
		X509Certificate constrained = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys,
			CertMaker.basicConstraints(true, -1), CertMaker.nameConstraints(new String[] { "O=Example" },
				new String[] { "example.com", "example.org" }, new String[] { "example.com", "example.org" }));
		X509Certificate dns = leaf("CN=Inside, O=Example", constrained, interKeys,
			CertMaker.subjectAltDns(new String[] { "host.example.org" }));
		X509Certificate mail = leaf("CN=Inside, EMAILADDRESS=a@example.org, O=Example", constrained, interKeys, null);
		assertTrue("DNS name", verify(0, null, root, new X509Certificate[] { dns, constrained }, null));
		assertTrue("e-mail address", verify(0, null, root, new X509Certificate[] { mail, constrained }, null));
	}

	/** A CA with only excluded subtrees refuses the names within them and no others. */
	public void testOnlyExcludedSubtrees() throws Exception
	{
		byte[] dns = tlv(0x82, "example.com".getBytes("US-ASCII"));
		// The constraint is assembled by hand with tlv and marked critical; "example.com" is 11
		// bytes, so the nested elements are 13, 15, 17 and 19 bytes long, all within tlv's short
		// length form.
		X509Certificate excluding = ca("CN=Test Intermediate, O=Example", interKeys, root, rootKeys,
			CertMaker.basicConstraints(true, -1),
			CertMaker.extension("2.5.29.30", true, tlv(0x30, tlv(0xa1, tlv(0x30, dns)))));
		X509Certificate outside = leaf("CN=Inside, O=Example", excluding, interKeys,
			CertMaker.subjectAltDns(new String[] { "host.example.org" }));
		X509Certificate inside = leaf("CN=Inside, O=Example", excluding, interKeys,
			CertMaker.subjectAltDns(new String[] { "host.example.com" }));
		assertTrue("outside", verify(0, null, root, new X509Certificate[] { outside, excluding }, null));
		assertFalse("within", verify(0, null, root, new X509Certificate[] { inside, excluding }, null));
	}

	// ------------------------------------------------------------------

	private boolean verify(int flags, byte[][] policies, X509Certificate anchor, X509Certificate[] chain,
		Vector path) throws Exception
	{
		// Layered on the context's certificate store, which is where the tests add their CRLs.
		SignatureCertificateStore store = new SignatureCertificateStore(context.getCertStore());
		for (int i = 0; i < chain.length; i++) {
			store.addCertificate(entry(chain[i]));
		}
		// Only the anchor is in the trusted list; the chain's other certificates are just
		// candidates in the store.
		FileRecord pathCtx = new FileRecord(flags, new Certificate[] { entry(anchor) }, policies, null, store);
		// path, when not null, receives the certificates found from chain[0] up to the anchor.
		return context.getPathVerifier().verify(pathCtx, entry(chain[0]), path, null, null, null);
	}

	private static CertEntry entry(X509Certificate c) throws Exception
	{
		// Re-parses the JDK certificate's DER encoding into the verifier's CertEntry type.
		return new CertEntry(c.getEncoded());
	}

	private static X509Certificate ca(String subject, KeyPair keys, X509Certificate issuer, KeyPair issuerKeys,
		byte[] basicConstraints) throws Exception
	{
		return ca(subject, keys, issuer, issuerKeys, basicConstraints, null);
	}

	private static X509Certificate ca(String subject, KeyPair keys, X509Certificate issuer, KeyPair issuerKeys,
		byte[] basicConstraints, byte[] more) throws Exception
	{
		Vector ext = new Vector();
		ext.addElement(basicConstraints);
		ext.addElement(CertMaker.subjectKeyId(keys.getPublic()));
		// A root (issuer null) gets no authority key id and is signed with its own keys below.
		if (issuer != null) {
			ext.addElement(CertMaker.authorityKeyId(issuerKeys.getPublic()));
		}
		if (more != null) {
			ext.addElement(more);
		}
		byte[][] e = new byte[ext.size()][];
		ext.copyInto(e);
		// Valid from one day ago for a year, so every CA made here is current while the tests run.
		Date now = new Date();
		return cert(subject, keys, issuer, issuer == null ? keys : issuerKeys,
			new Date(now.getTime() - DAY), new Date(now.getTime() + 365 * DAY), e);
	}

	private static X509Certificate leaf(String subject, X509Certificate issuer, KeyPair issuerKeys, byte[] more)
		throws Exception
	{
		Date now = new Date();
		byte[] aki = CertMaker.authorityKeyId(issuerKeys.getPublic());
		return cert(subject, signerKeys, issuer, issuerKeys, new Date(now.getTime() - DAY),
			new Date(now.getTime() + 30 * DAY), more == null ? new byte[][] { aki } : new byte[][] { aki, more });
	}

	private static X509Certificate cert(String subject, KeyPair keys, X509Certificate issuer, KeyPair issuerKeys,
		Date notBefore, Date notAfter, byte[][] extensions) throws Exception
	{
		return CertMaker.certificate(subject, keys.getPublic(), issuer, issuerKeys.getPrivate(),
			BigInteger.valueOf(serial++), notBefore, notAfter, extensions);
	}

	/** A DER element of fewer than 128 content bytes. */
	private static byte[] tlv(int tag, byte[] content)
	{
		byte[] der = new byte[content.length + 2];
		der[0] = (byte)tag;
		// A single length byte is the short DER form, valid below 128; 11 content bytes give 13
		// bytes with 11 in the second.
		der[1] = (byte)content.length;
		System.arraycopy(content, 0, der, 2, content.length);
		return der;
	}

	/** The DER content octets of an OID, as policy ids are compared. */
	private static byte[] oidBytes(String oid) throws Exception
	{
		return new org.ietf.jgss.Oid(oid).getDER();
	}
}
