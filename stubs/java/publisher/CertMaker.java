/*
 * Stands in for the publisher's certificate authority: writes X.509 certificates and CRLs in DER,
 * signed with SHA256withRSA, for the stand-in publisher and the tests. The JDK parses and checks
 * what it writes.
 */
package publisher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.security.auth.x500.X500Principal;

public class CertMaker
{
	static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";

	/** Key usage bits as they sit in the first byte of the BIT STRING. */
	public static final int DIGITAL_SIGNATURE = 0x80;
	public static final int KEY_CERT_SIGN = 0x04;
	public static final int CRL_SIGN = 0x02;

	public static KeyPair newKeyPair() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		return kpg.generateKeyPair();
	}

	/**
	 * Writes and signs a certificate.
	 * @param extensions each made by extension()
	 */
	public static X509Certificate certificate(String subject, PublicKey key, X509Certificate issuer,
		PrivateKey issuerKey, BigInteger serial, Date notBefore, Date notAfter, byte[][] extensions)
		throws Exception
	{
		byte[] issuerName = issuer == null ? new X500Principal(subject).getEncoded()
			: issuer.getSubjectX500Principal().getEncoded();
		byte[] tbs = seq(new byte[][] {
			tlv(0xa0, integer(BigInteger.valueOf(2))),
			integer(serial),
			algorithm(),
			issuerName,
			seq(new byte[][] { time(notBefore), time(notAfter) }),
			new X500Principal(subject).getEncoded(),
			key.getEncoded(),
			extensions == null || extensions.length == 0 ? new byte[0] : tlv(0xa3, seq(extensions)) });
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(signed(tbs, issuerKey)));
	}

	/**
	 * Writes and signs a CRL of the issuer that revokes the given serial numbers.
	 */
	public static X509CRL crl(X509Certificate issuer, PrivateKey issuerKey, Date thisUpdate,
		Date nextUpdate, BigInteger[] revoked) throws Exception
	{
		byte[][] entries = new byte[revoked.length][];
		for (int i = 0; i < revoked.length; i++) {
			entries[i] = seq(new byte[][] { integer(revoked[i]), time(thisUpdate) });
		}
		byte[] tbs = seq(new byte[][] {
			integer(BigInteger.ONE),
			algorithm(),
			issuer.getSubjectX500Principal().getEncoded(),
			time(thisUpdate),
			time(nextUpdate),
			revoked.length == 0 ? new byte[0] : seq(entries) });
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509CRL)cf.generateCRL(new ByteArrayInputStream(signed(tbs, issuerKey)));
	}

	public static byte[] extension(String oid, boolean critical, byte[] value)
	{
		return seq(new byte[][] { oid(oid), critical ? new byte[] { 1, 1, (byte)0xff } : new byte[0],
			tlv(0x04, value) });
	}

	/** @param pathLen -1 for none */
	public static byte[] basicConstraints(boolean ca, int pathLen)
	{
		return extension("2.5.29.19", true, seq(new byte[][] {
			ca ? new byte[] { 1, 1, (byte)0xff } : new byte[0],
			pathLen < 0 ? new byte[0] : integer(BigInteger.valueOf(pathLen)) }));
	}

	public static byte[] keyUsage(int bits)
	{
		return extension("2.5.29.15", true, tlv(0x03, new byte[] { 1, (byte)bits }));
	}

	public static byte[] subjectKeyId(PublicKey key) throws Exception
	{
		return extension("2.5.29.14", false, tlv(0x04, keyId(key)));
	}

	public static byte[] authorityKeyId(PublicKey issuerKey) throws Exception
	{
		return extension("2.5.29.35", false, seq(new byte[][] { tlv(0x80, keyId(issuerKey)) }));
	}

	/** dNSName entries of a subject alternative name. */
	public static byte[] subjectAltDns(String[] names)
	{
		byte[][] gn = new byte[names.length][];
		for (int i = 0; i < names.length; i++) {
			gn[i] = tlv(0x82, ascii(names[i]));
		}
		return extension("2.5.29.17", false, seq(gn));
	}

	/** Critical certificate policies, one per OID. */
	public static byte[] certificatePolicies(String[] oids)
	{
		byte[][] infos = new byte[oids.length][];
		for (int i = 0; i < oids.length; i++) {
			infos[i] = seq(new byte[][] { oid(oids[i]) });
		}
		return extension("2.5.29.32", true, seq(infos));
	}

	/**
	 * Critical name constraints with permitted directory names (given as X.500 names),
	 * dNSNames and rfc822Names; any may be null.
	 */
	public static byte[] nameConstraints(String[] permittedDirs, String[] permittedDns, String[] permittedMail)
	{
		ByteArrayOutputStream subtrees = new ByteArrayOutputStream();
		for (int i = 0; permittedMail != null && i < permittedMail.length; i++) {
			byte[] b = seq(new byte[][] { tlv(0x81, ascii(permittedMail[i])) });
			subtrees.write(b, 0, b.length);
		}
		for (int i = 0; permittedDirs != null && i < permittedDirs.length; i++) {
			byte[] b = seq(new byte[][] { tlv(0xa4, new X500Principal(permittedDirs[i]).getEncoded()) });
			subtrees.write(b, 0, b.length);
		}
		for (int i = 0; permittedDns != null && i < permittedDns.length; i++) {
			byte[] b = seq(new byte[][] { tlv(0x82, ascii(permittedDns[i])) });
			subtrees.write(b, 0, b.length);
		}
		return extension("2.5.29.30", true, seq(new byte[][] { tlv(0xa0, subtrees.toByteArray()) }));
	}

	static byte[] keyId(PublicKey key) throws Exception
	{
		return MessageDigest.getInstance("SHA-1").digest(key.getEncoded());
	}

	private static byte[] signed(byte[] tbs, PrivateKey key) throws Exception
	{
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(tbs);
		byte[] sig = s.sign();
		byte[] bits = new byte[sig.length + 1];
		System.arraycopy(sig, 0, bits, 1, sig.length);
		return seq(new byte[][] { tbs, algorithm(), tlv(0x03, bits) });
	}

	private static byte[] algorithm()
	{
		return seq(new byte[][] { oid(SHA256_WITH_RSA), new byte[] { 5, 0 } });
	}

	private static byte[] time(Date d)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		boolean utc = Integer.parseInt(f.format(d)) < 2050;
		f = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return tlv(utc ? 0x17 : 0x18, ascii(f.format(d)));
	}

	private static byte[] ascii(String s)
	{
		try {
			return s.getBytes("US-ASCII");
		}
		catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] integer(BigInteger i)
	{
		return tlv(0x02, i.toByteArray());
	}

	private static byte[] oid(String dotted)
	{
		String[] parts = dotted.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Integer.parseInt(parts[0]) * 40 + Integer.parseInt(parts[1]));
		for (int i = 2; i < parts.length; i++) {
			long v = Long.parseLong(parts[i]);
			int n = 0;
			for (long t = v; t > 0x7f; t >>= 7) {
				n++;
			}
			for (int k = n; k >= 0; k--) {
				out.write((int)((v >> (7 * k)) & 0x7f) | (k > 0 ? 0x80 : 0));
			}
		}
		return tlv(0x06, out.toByteArray());
	}

	private static byte[] seq(byte[][] parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < parts.length; i++) {
			out.write(parts[i], 0, parts[i].length);
		}
		return tlv(0x30, out.toByteArray());
	}

	private static byte[] tlv(int tag, byte[] content)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int len = content.length;
		if (len < 0x80) {
			out.write(len);
		}
		else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		}
		else if (len < 0x10000) {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len);
		}
		else {
			out.write(0x83);
			out.write(len >> 16);
			out.write(len >> 8);
			out.write(len);
		}
		out.write(content, 0, len);
		return out.toByteArray();
	}
}
