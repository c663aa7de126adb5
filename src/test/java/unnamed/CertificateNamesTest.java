/*
 * Checks CertEntry and the name classes against the JDK's reading of the same certificates. Before
 * the tests, keytool fills a PKCS12 keystore in a temporary folder with a CA and a leaf the CA
 * signs and exports both; the tests parse these DER bytes with CertEntry and compare names,
 * serial, validity, signatures and each extension with X509Certificate. Other tests build a
 * certificate without extensions by hand, match directory names, and run Utils.fixMangledNames
 * under a changed os.name.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Certificates, names and extensions read from certificates the JDK's keytool makes: a CA and
 * a leaf it signed.
 */
public class CertificateNamesTest
{
    private static final String SIG_ALG = "SHA256withRSA";

    private static File dir;
    private static byte[] caDer;
    private static byte[] leafDer;
    private static X509Certificate caJdk;
    private static X509Certificate leafJdk;

    /**
     * Runs the running JDK's keytool with the given options followed by the six keystore options,
     * so every call works on one store; the array is args + 7 long for the program path plus those
     * six. A nonzero exit fails with keytool's output as the message.
     */
    private static void keytool(String... args) throws Exception
    {
        String[] command = new String[args.length + 7];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[]{"-keystore", new File(dir, "ks.p12").getPath(), "-storepass",
            "changeit", "-storetype", "PKCS12"}, 0, command, args.length + 1, 6);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, p.waitFor());
    }

    private static X509Certificate jdk(byte[] der) throws Exception
    {
        return (X509Certificate)CertificateFactory.getInstance("X.509")
            .generateCertificate(new ByteArrayInputStream(der));
    }

    @BeforeClass
    public static void makeCertificates() throws Exception
    {
        dir = Files.createTempDirectory("h3certs").toFile();
        // Both CA extensions are marked critical by c=; pathlen 1 and the keyCertSign bit are
        // checked later.
        keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
            "-dname", "CN=Test Root, OU=Signing, O=Example Corp",
            "-ext", "BC:c=ca:true,pathlen:1", "-ext", "KU:c=keyCertSign,cRLSign");
        keytool("-genkeypair", "-alias", "leaf", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=Publisher, OU=Signing, O=Example Corp");
        // The leaf's request must exist before gencert reads it; the CA then signs it, adding SAN,
        // key usage and extended key usage.
        keytool("-certreq", "-alias", "leaf", "-file", new File(dir, "leaf.csr").getPath());
        keytool("-gencert", "-alias", "ca", "-infile", new File(dir, "leaf.csr").getPath(),
            "-outfile", new File(dir, "leaf.cer").getPath(), "-validity", "30",
            "-ext", "SAN=dns:updates.example.com,email:pub@example.com",
            "-ext", "KU:c=digitalSignature", "-ext", "EKU=codeSigning");
        // gencert wrote only the leaf, so the CA certificate is exported separately.
        keytool("-exportcert", "-alias", "ca", "-file", new File(dir, "ca.cer").getPath());
        caDer = Files.readAllBytes(new File(dir, "ca.cer").toPath());
        leafDer = Files.readAllBytes(new File(dir, "leaf.cer").toPath());
        caJdk = jdk(caDer);
        leafJdk = jdk(leafDer);
    }

    @AfterClass
    public static void removeCertificates()
    {
        // Files go first, since File.delete does not remove a folder that still holds files.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; ++i) {
            files[i].delete();
        }
        dir.delete();
    }

    @Test
    public void certEntryReadsNamesSerialValidityAndSignature() throws Exception
    {
        CertEntry ca = new CertEntry(caDer);
        CertEntry leaf = new CertEntry(leafDer);

        // Names are compared in the JDK's RFC 1779 form.
        assertEquals(leafJdk.getIssuerX500Principal().getName(X500Principal.RFC1779),
            leaf.getIssuer().asString());
        assertEquals(leafJdk.getSubjectX500Principal().getName(X500Principal.RFC1779),
            leaf.getSubject().asString());
        // The leaf's issuer equals the CA's subject, and equal names give equal hash codes.
        assertTrue(leaf.getIssuer().equals(ca.getSubject()));
        assertEquals(leaf.getIssuer().hashCode(), ca.getSubject().hashCode());
        assertFalse(leaf.getSubject().equals(ca.getSubject()));
        // The serial bytes read as two's complement must give the JDK's serial number.
        assertEquals(leafJdk.getSerialNumber(), new BigInteger(leaf.getSerialNumber()));
        assertEquals(leafJdk.getNotBefore(), leaf.getNotBefore());
        assertEquals(leafJdk.getNotAfter(), leaf.getNotAfter());

        // The CA key verifies the leaf and the self-signed CA; the leaf's own key does not verify
        // the leaf.
        Credentials caKey = ca.getCredentials(SIG_ALG);
        assertTrue(leaf.verify(SIG_ALG, caKey, null));
        assertTrue(ca.verify(SIG_ALG, caKey, null));
        assertFalse(leaf.verify(SIG_ALG, leaf.getCredentials(SIG_ALG), null));
        try {
            ca.getCredentials("NoSuchSignature");
            fail("credentials for an unknown algorithm");
        }
        catch (ServiceNotFoundException e) {
            // expected
        }
    }

    /**
     * Packs the JDK's key usage flags into an int with flag 0 at the top bit: {true, false, true}
     * gives 0x80000000 | 0x20000000 = 0xA0000000. Flags past 32 are ignored.
     */
    private static int keyUsageBits(boolean[] usage)
    {
        int bits = 0;
        for (int i = 0; i < usage.length && i < 32; ++i) {
            if (usage[i]) {
                bits |= 0x80000000 >>> i;
            }
        }
        return bits;
    }

    private static int extensionCount(X509Certificate cert)
    {
        return cert.getCriticalExtensionOIDs().size() + cert.getNonCriticalExtensionOIDs().size();
    }

    @Test
    public void extensionsReadBackAsTheJdkReportsThem() throws Exception
    {
        CertEntry ca = new CertEntry(caDer);
        CertEntry leaf = new CertEntry(leafDer);
        assertEquals(extensionCount(caJdk), ca.getExtensions().size());
        assertEquals(extensionCount(leafJdk), leaf.getExtensions().size());
        CertEntry[] certs = {ca, leaf};
        X509Certificate[] jdkCerts = {caJdk, leafJdk};
        for (int c = 0; c < certs.length; ++c) {
            ExtensionSet set = certs[c].getExtensions();
            for (int i = 0; i < set.size(); ++i) {
                BaseExtension e = set.get(i);
                // Type -1 marks an extension kept whole, here the leaf's extended key usage, which
                // has no arc to compare.
                if (e.getType() == -1) {
                    continue;
                }
                // The type is the last arc under 2.5.29, so type 19 is 2.5.29.19.
                String oid = "2.5.29." + e.getType();
                assertEquals(oid, jdkCerts[c].getCriticalExtensionOIDs().contains(oid), e.isCritical());
                // getExtensionValue returns extnValue still wrapped as an OCTET STRING, so its
                // last valueLength bytes must equal the first valueLength bytes of e.value, which
                // holds the content without the wrapper.
                byte[] octets = jdkCerts[c].getExtensionValue(oid);
                assertArrayEquals(oid, Arrays.copyOfRange(octets, octets.length - e.valueLength, octets.length),
                    Arrays.copyOf(e.value, e.valueLength));
            }
        }

        BasicConstraintsExtension bc = (BasicConstraintsExtension)ca.getExtensions().find(19);
        assertTrue(bc.isCa());
        // For a CA the JDK reports the path length constraint, 1 from the keytool call.
        assertEquals(caJdk.getBasicConstraints(), bc.getPathLength());
        assertTrue(bc.isCritical());

        KeyUsageExtension caUsage = (KeyUsageExtension)ca.getExtensions().find(15);
        assertEquals(keyUsageBits(caJdk.getKeyUsage()), caUsage.getBits());
        // 0x04000000 is 0x80000000 >>> 5, flag 5, keyCertSign: set by the CA's key usage and
        // absent from the leaf's digitalSignature-only usage.
        assertTrue((caUsage.getBits() & 0x04000000) != 0);
        KeyUsageExtension leafUsage = (KeyUsageExtension)leaf.getExtensions().find(15);
        assertEquals(keyUsageBits(leafJdk.getKeyUsage()), leafUsage.getBits());
        assertTrue((leafUsage.getBits() & 0x04000000) == 0);

        // The leaf's authority key id names the CA's subject key id.
        SubjectKeyIdExtension caKeyId = (SubjectKeyIdExtension)ca.getExtensions().find(14);
        AuthorityKeyIdExtension leafAuthority = (AuthorityKeyIdExtension)leaf.getExtensions().find(35);
        assertNotNull(caKeyId.getKeyIdentifier());
        assertArrayEquals(caKeyId.getKeyIdentifier(), leafAuthority.getKeyIdentifier());

        SubtreeList names = ((SubjectAltNameExtension)leaf.getExtensions().find(17)).getNames();
        Collection jdkNames = leafJdk.getSubjectAlternativeNames();
        assertEquals(jdkNames.size(), names.size());
        Iterator it = jdkNames.iterator();
        for (int i = 0; i < names.size(); ++i) {
            List jdkName = (List)it.next();
            // The JDK numbers general name types one lower than getType: the dns name is 2 there
            // and 3 here, the email 1 and 2.
            assertEquals(((Integer)jdkName.get(0)).intValue() + 1, names.get(i).getType());
            assertEquals(jdkName.get(1), names.get(i).getValue());
        }

        // find gives null for an absent type, while get past the end throws EncodingException.
        assertNull(leaf.getExtensions().find(30));
        try {
            leaf.getExtensions().get(leaf.getExtensions().size());
            fail("extension past the end");
        }
        catch (EncodingException e) {
            // expected
        }
    }

    @Test
    public void otherExtensionsAreKeptWholeAsNonStandardExtension() throws Exception
    {
        CertEntry leaf = new CertEntry(leafDer);
        // find(-1) returns the extension kept whole; size and copyTo agree on its full encoding
        // length.
        NonStandardExtension eku = (NonStandardExtension)leaf.getExtensions().find(-1);
        byte[] der = new byte[eku.size()];
        assertEquals(der.length, eku.copyTo(der, 0));

        // Extension ::= SEQUENCE { 2.5.29.37, extnValue } as the certificate carries it
        BerAnyElement oid = new BerAnyElement(0, true, 0, null, 0, 0, 0x06, 0x06);
        // Since getExtensionValue includes the OCTET STRING tag and length, matching it shows
        // these offsets span whole elements.
        BerAnyElement value = new BerAnyElement(0, true, 0, null, 0, 0, 0x04, 0x04);
        BerDecoder.decode(der, 0, new BerElement[]{new BerSequenceStart(0, true, 0), oid, value,
            new BerEndMarker()});
        assertArrayEquals(TlvUtil.oid("2.5.29.37"), Arrays.copyOfRange(der, oid.offset, oid.offset + oid.length));
        assertArrayEquals(leafJdk.getExtensionValue("2.5.29.37"),
            Arrays.copyOfRange(der, value.offset, value.offset + value.length));

        NonStandardExtension copy = (NonStandardExtension)eku.clone();
        assertEquals(eku, copy);
        NonStandardExtension truncated = new NonStandardExtension();
        // parse treats a truncated encoding by leaving the extension empty, while a null encoding
        // throws.
        truncated.parse(Arrays.copyOf(der, der.length - 1), 0);
        assertEquals(0, truncated.size());
        try {
            truncated.parse(null, 0);
            fail("null encoding parsed");
        }
        catch (EncodingException e) {
            // expected
        }
    }

    /** A version 1 certificate (no extensions), built and signed here. */
    private static byte[] certificateWithoutExtensions() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // One name serves as issuer and subject, so the certificate is self-issued.
        byte[] name = new X500Principal("CN=Plain, O=Example Corp").getEncoded();
        byte[] algorithm = {0x30, 0x0d, 0x06, 0x09, 0x2a, (byte)0x86, 0x48, (byte)0x86, (byte)0xf7,
            0x0d, 0x01, 0x01, 0x0b, 0x05, 0x00};
        byte[] notBefore = "\u0017\r250101000000Z".getBytes(StandardCharsets.ISO_8859_1);
        byte[] notAfter = "\u0017\r991231235959Z".getBytes(StandardCharsets.ISO_8859_1);
        byte[] key = keys.getPublic().getEncoded();
        // The TBS has no explicit version field, which makes it version 1; 7 is the serial, and
        // each part already encoded (algorithm, names, times, the JDK's key encoding) goes in as
        // an any-element.
        byte[] tbs = BerEncoder.encode(new BerElement[]{
            new BerSequenceStart(0, true, 0),
            new BerInteger(0, true, 0, 7),
            new BerAnyElement(0, true, 0, algorithm, 0, algorithm.length, -1, -1),
            new BerAnyElement(0, true, 0, name, 0, name.length, -1, -1),
            new BerSequenceStart(0, true, 0),
            new BerAnyElement(0, true, 0, notBefore, 0, notBefore.length, -1, -1),
            new BerAnyElement(0, true, 0, notAfter, 0, notAfter.length, -1, -1),
            new BerEndMarker(),
            new BerAnyElement(0, true, 0, name, 0, name.length, -1, -1),
            new BerAnyElement(0, true, 0, key, 0, key.length, -1, -1),
            new BerEndMarker()});
        Signature signer = Signature.getInstance(SIG_ALG);
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        byte[] signature = signer.sign();
        // A BIT STRING's content starts with the count of unused bits, 0 here, so the signature
        // shifts one byte right.
        byte[] bits = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bits, 1, signature.length);
        // Tag 0x03 makes this item a BIT STRING.
        return BerEncoder.encode(new BerElement[]{
            new BerSequenceStart(0, true, 0),
            new BerAnyElement(0, true, 0, tbs, 0, tbs.length, -1, -1),
            new BerAnyElement(0, true, 0, algorithm, 0, algorithm.length, -1, -1),
            new BerOctetItem(0, true, 0x03, bits, 0, bits.length),
            new BerEndMarker()});
    }

    @Test
    public void certificateWithoutExtensionsGivesNone() throws Exception
    {
        CertEntry plain = new CertEntry(certificateWithoutExtensions());
        // With no extensions getExtensions gives null, not an empty set.
        assertNull(plain.getExtensions());
        assertTrue(plain.getSubject().equals(plain.getIssuer()));
        // Self-signed, so it verifies under its own key.
        assertTrue(plain.verify(SIG_ALG, plain.getCredentials(SIG_ALG), null));
    }

    @Test
    public void namesMatchIgnoringCaseAndSpacingOnly() throws Exception
    {
        DirectoryName caName = new CertEntry(caDer).getSubject();
        DirectoryName leafName = new CertEntry(leafDer).getSubject();

        // Parts are added most general first; asString lists them most specific first and keeps
        // each value as written, while matching ignores case and spacing against the CA's "CN=Test
        // Root, OU=Signing, O=Example Corp".
        DistinguishedName same = new DistinguishedName();
        same.addOrganization("EXAMPLE   corp", 4864);
        same.addOrganizationUnit(" signing", 4864);
        same.addCommonName("test root", 4864);
        assertTrue(same.matches(caName));
        assertTrue(caName.matches(same));
        assertTrue(caName.equals(same));
        assertEquals("CN=test root, OU= signing, O=EXAMPLE   corp", same.asString());

        // One more unit makes the name longer than the CA's, so it fails to match either way.
        DistinguishedName longer = new DistinguishedName();
        longer.copyFrom(same);
        longer.addOrganizationUnit("Another", 4864);
        assertFalse(longer.matches(caName));
        assertFalse(caName.equals(longer));
        // A different common name alone makes the match fail.
        assertFalse(leafName.matches(caName));

        // The longer name lies within the CA name's subtree, not the other way round.
        DirectoryName longerName = new DirectoryName(longer.name);
        assertTrue(longerName.isWithin(caName));
        assertFalse(caName.isWithin(longerName));

        try {
            same.addCommonName("caf\u00e9", 4864);
            fail("a PrintableString took a non-printable character");
        }
        catch (HexConversionException e) {
            // expected: the string type and the string do not match
        }
    }

    @Test
    public void fixMangledNamesDropsTheMarkOnlyOnOs390() throws Exception
    {
        NameSequence name = new NameSequence();
        RelativeDistinguishedName rdn = new RelativeDistinguishedName();
        // The first value gets the mark at both ends and inside; the second value, built with
        // another third argument, has it inside only.
        AttributeTypeAndValue printable = new AttributeTypeAndValue(4, null, 4864, "Example");
        printable.setValue("\u00e0Exa\u00e0mple\u00e0");
        AttributeTypeAndValue utf8 = new AttributeTypeAndValue(0, null, 3072, "a\u00e0b");
        rdn.add(printable);
        rdn.add(utf8);
        name.add(rdn);

        // os.name is put back in finally so later tests see the real value; the first call expects
        // no change, which holds only off OS/390.
        String os = System.getProperty("os.name");
        try {
            Utils.fixMangledNames(name);
            assertEquals("\u00e0Exa\u00e0mple\u00e0", printable.getValue());
            System.setProperty("os.name", "OS/390");
            Utils.fixMangledNames(name);
        }
        finally {
            System.setProperty("os.name", os);
        }
        // Under OS/390 every mark is dropped from the first value, while the second value keeps
        // its mark.
        assertEquals("Example", printable.getValue());
        assertEquals("a\u00e0b", utf8.getValue());
    }
}
