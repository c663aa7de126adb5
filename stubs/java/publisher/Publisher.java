/*
 * Stands in for the vendor's catalog publisher: signs a folder's files under the project's root
 * key (stubs/publisher/root.key, whose certificate is unnamed.CertificateData) and builds its
 * livetri.zip of liveupdt.tri, liveupdt.grd and liveupdt.sig.
 * <p>
 * The guard (.grd) is INI text: a [Guard] section with the signing Date, and for each file a
 * [File-name] section with its SHA1 (and SHA1_EXPIRED for a superseded version). The signature
 * (.sig) is a properties text: algorithm, the Base64 signature over the exact bytes of the .grd,
 * and the signer's chain as Base64 DER in certificate.1 (the signer), certificate.2, ...
 * <p>
 * Usage, from the project folder: java -cp target/classes:target/test-classes
 * publisher.Publisher FOLDER
 */
package publisher;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Publisher
{
	/** The root's private key, relative to the project folder. */
	public static final String ROOT_KEY = "stubs/publisher/root.key";

	/** Subject of the signer the publisher certifies under the root for each signature. */
	public static final String SIGNER = "CN=Stand-in Publisher, OU=Product Group - LiveUpdate, O=Java LiveUpdate";

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1) {
			System.err.println("usage: publisher.Publisher FOLDER");
			System.exit(2);
		}
		File zip = publish(new File(args[0]));
		System.out.println("wrote " + zip);
	}

	/**
	 * Lists every file of the folder (liveupdt.tri and the packages) in a guard, signs it and
	 * writes the folder's livetri.zip.
	 */
	public static File publish(File folder) throws Exception
	{
		File tri = new File(folder, "liveupdt.tri");
		if (!tri.isFile()) {
			throw new IOException("no liveupdt.tri in " + folder);
		}
		File zip = new File(folder, "livetri.zip");
		String[] names = folder.list();
		java.util.Arrays.sort(names);
		StringBuffer guard = new StringBuffer(guardHeader(new Date()));
		for (int i = 0; i < names.length; i++) {
			File f = new File(folder, names[i]);
			if (f.isFile() && !f.equals(zip)) {
				guard.append(guardEntry(f.getName(), sha1(f), null));
			}
		}
		byte[] grd = guard.toString().getBytes("UTF-8");
		byte[] sig = signature(grd, SIGNER).getBytes("UTF-8");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		addEntry(out, "liveupdt.tri", Files.readAllBytes(tri.toPath()));
		addEntry(out, "liveupdt.grd", grd);
		addEntry(out, "liveupdt.sig", sig);
		out.close();
		return zip;
	}

	/** The [Guard] section of a guard file signed at the given time. */
	public static String guardHeader(Date date)
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return "[Guard]\r\nDate=" + f.format(date) + "\r\n";
	}

	/** @param expiredSha1 null when the file has no superseded version */
	public static String guardEntry(String name, String sha1, String expiredSha1)
	{
		return "[File-" + name + "]\r\nSHA1=" + sha1 + "\r\n"
			+ (expiredSha1 == null ? "" : "SHA1_EXPIRED=" + expiredSha1 + "\r\n");
	}

	public static String sha1(File f) throws Exception
	{
		byte[] d = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath()));
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < d.length; i++) {
			hex.append(Integer.toHexString((d[i] & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}

	/**
	 * Certifies a new signer with the given subject under the root and returns the .sig text
	 * of its signature over the guard bytes.
	 */
	public static String signature(byte[] guard, String signerSubject) throws Exception
	{
		X509Certificate root = rootCertificate();
		PrivateKey rootKey = rootKey();
		KeyPair kp = CertMaker.newKeyPair();
		Date now = new Date();
		X509Certificate signer = CertMaker.certificate(signerSubject, kp.getPublic(), root, rootKey,
			new BigInteger(63, new SecureRandom()).add(BigInteger.ONE),
			new Date(now.getTime() - 86400000L), new Date(now.getTime() + 3650L * 86400000L),
			new byte[][] {
				CertMaker.keyUsage(CertMaker.DIGITAL_SIGNATURE),
				CertMaker.subjectKeyId(kp.getPublic()),
				CertMaker.authorityKeyId(root.getPublicKey()) });
		return signature(guard, kp.getPrivate(), new X509Certificate[] { signer });
	}

	/** The .sig text of a signature over the guard bytes by the first certificate's key. */
	public static String signature(byte[] guard, PrivateKey key, X509Certificate[] chain) throws Exception
	{
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(key);
		s.update(guard);
		Base64.Encoder b64 = Base64.getEncoder();
		StringBuffer sig = new StringBuffer("algorithm=SHA256withRSA\n");
		sig.append("signature=").append(b64.encodeToString(s.sign())).append('\n');
		for (int i = 0; i < chain.length; i++) {
			sig.append("certificate.").append(i + 1).append('=')
				.append(b64.encodeToString(chain[i].getEncoded())).append('\n');
		}
		return sig.toString();
	}

	public static X509Certificate rootCertificate() throws Exception
	{
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate)cf.generateCertificate(
			new ByteArrayInputStream(unnamed.CertificateData.certificateBytes));
	}

	public static PrivateKey rootKey() throws Exception
	{
		String pem = new String(Files.readAllBytes(new File(ROOT_KEY).toPath()), "US-ASCII");
		pem = pem.replace("-----BEGIN PRIVATE KEY-----", "").replace("-----END PRIVATE KEY-----", "");
		byte[] der = Base64.getMimeDecoder().decode(pem.trim());
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	private static void addEntry(ZipOutputStream out, String name, byte[] data) throws IOException
	{
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}
}
