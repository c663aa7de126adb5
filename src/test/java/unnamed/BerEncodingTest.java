/*
 * Round-trips DER structures through the project's BER encoder and decoder and checks them against
 * the JDK: DSA and DH parameters, an RSA public key, CFB and CBC IV parameters, and PKCS#9 and CRS
 * attributes. Decoding is driven by a flat template of BerElement objects, where a sequence start
 * and an end marker bracket the nested members, and the decoder fills offsets, lengths and values
 * into those objects for the asserts to read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPublicKey;
import java.util.Arrays;

import javax.crypto.spec.DHParameterSpec;

import org.junit.Test;

/**
 * The DER encoders of key parameters and the CRS/PKCS#9 attributes over the BER layer.
 */
public class BerEncodingTest
{
    /**
     * toByteArray prepends a zero sign byte when the top bit is set, so a 2048-bit prime comes
     * back as 257 bytes; dropping it gives the 256-byte unsigned magnitude. Only one leading zero
     * is dropped.
     */
    private static byte[] magnitude(BigInteger n)
    {
        byte[] b = n.toByteArray();
        return (b[0] == 0) ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    /**
     * Reads the content bytes as two's complement, so p, q and g come back positive only if the
     * encoder kept the zero sign byte.
     */
    private static BigInteger integer(BerElement e)
    {
        return new BigInteger(e.value, e.valueOffset, e.valueLength);
    }

    @Test
    public void dsaParametersEncodeAsAlgorithmIdentifierWithBitLength() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(2048);
        DSAParams params = ((DSAPublicKey)generator.generateKeyPair().getPublic()).getParams();

        byte[] der = DsaParamsEncoder.encodeParams(null, magnitude(params.getP()),
            magnitude(params.getQ()), magnitude(params.getG()));

        BerAnyElement oid = new BerAnyElement(0, true, 0, null, 0, 0, 0x06, 0x06);
        BerInteger bits = new BerInteger(0, true, 0, null, 0, 0, true);
        BerInteger p = new BerInteger(0, true, 0, null, 0, 0, true);
        BerInteger q = new BerInteger(0, true, 0, null, 0, 0, true);
        BerInteger g = new BerInteger(0, true, 0, null, 0, 0, true);
        // The template reads SEQUENCE { OID, SEQUENCE { bitLength, p, q, g } }; each end marker
        // closes the latest sequence start.
        BerDecoder.decode(der, 0, new BerElement[]{new BerSequenceStart(0, true, 0), oid,
            new BerSequenceStart(0, true, 0), bits, p, q, g, new BerEndMarker(), new BerEndMarker()});

        // The outer header is four bytes, tag plus a three-byte long-form length, since a 2048-bit
        // p alone makes the content longer than 255 bytes; the sum also proves nothing follows the
        // outer SEQUENCE.
        assertEquals(der.length, 4 + TlvUtil.contentLength(der, 1));
        // 1.2.840.10040.4.1 is the DSA algorithm identifier.
        assertArrayEquals(TlvUtil.oid("1.2.840.10040.4.1"),
            Arrays.copyOfRange(der, oid.offset, oid.offset + oid.length));
        // The first INTEGER holds p's bit length, 2048 here.
        assertEquals(params.getP().bitLength(), bits.getValue());
        assertEquals(params.getP(), integer(p));
        assertEquals(params.getQ(), integer(q));
        assertEquals(params.getG(), integer(g));
    }

    @Test
    public void dhParametersEncodeAsPkcs3AlgorithmIdentifier() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(2048);
        DHParameterSpec spec = ((javax.crypto.interfaces.DHPublicKey)generator.generateKeyPair()
            .getPublic()).getParams();

        // The third argument is the private value length, read back by the JDK as L below.
        byte[] der = DhParamsEncoder.encodeParams(magnitude(spec.getP()), magnitude(spec.getG()), 1024);

        BerAnyElement oid = new BerAnyElement(0, true, 0, null, 0, 0, 0x06, 0x06);
        // The whole DHParameter SEQUENCE is matched as one element so its raw bytes can go to the
        // JDK.
        BerAnyElement dhParameter = new BerAnyElement(0, true, 0, null, 0, 0, 0x30, 0x30);
        BerDecoder.decode(der, 0, new BerElement[]{new BerSequenceStart(0, true, 0), oid, dhParameter,
            new BerEndMarker()});
        assertArrayEquals(TlvUtil.oid("1.2.840.113549.1.3.1"),
            Arrays.copyOfRange(der, oid.offset, oid.offset + oid.length));

        // The JDK reads the DHParameter (p, g, privateValueLength) as its own.
        AlgorithmParameters jdk = AlgorithmParameters.getInstance("DH");
        // AlgorithmParameters.init takes a complete DER encoding, so this slice must span the
        // element's tag and length as well as its content.
        jdk.init(Arrays.copyOfRange(der, dhParameter.offset, dhParameter.offset + dhParameter.length));
        DHParameterSpec read = jdk.getParameterSpec(DHParameterSpec.class);
        assertEquals(spec.getP(), read.getP());
        assertEquals(spec.getG(), read.getG());
        assertEquals(1024, read.getL());
    }

    /**
     * A PublicKeyInfo fixed to one algorithm name and one encoded key.
     */
    private static PublicKeyInfo keyInfo(final String algorithm, final byte[] key)
    {
        return new PublicKeyInfo() {
            public String getAlgorithmName()
            {
                return algorithm;
            }

            public byte[] getKeyBytes()
            {
                return key;
            }
        };
    }

    @Test
    public void rsaKeyEncodesAsTheJdksSubjectPublicKeyInfo() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        java.security.interfaces.RSAPublicKey key =
            (java.security.interfaces.RSAPublicKey)generator.generateKeyPair().getPublic();
        // toByteArray keeps the zero sign byte a 2048-bit modulus needs as a positive DER INTEGER,
        // so the bytes go in unchanged.
        byte[] n = key.getModulus().toByteArray();
        byte[] e = key.getPublicExponent().toByteArray();
        byte[] rsaPublicKey = BerEncoder.encode(new BerElement[]{new BerSequenceStart(0, true, 0),
            new BerInteger(0, true, 0, n, 0, n.length, false),
            new BerInteger(0, true, 0, e, 0, e.length, false), new BerEndMarker()});

        // The result must equal the JDK's own X.509 encoding of the same key byte for byte.
        assertArrayEquals(key.getEncoded(), RsaKeyEncoder.encode(new RsaSignature(), keyInfo("RSA", rsaPublicKey)));
        try {
            RsaKeyEncoder.encode(new RsaSignature(), keyInfo("X", rsaPublicKey));
            fail("encoded an unknown RSA variant");
        }
        catch (DataLengthException ex) {
            // The message puts the unknown name after "RSA/".
            assertEquals("DER for RSA/X unknown", ex.getMessage());
        }
    }

    /**
     * Builds SEQUENCE { OCTET STRING iv, INTEGER bitLength }, the form CfbMode reads.
     */
    private static byte[] cfbParameters(byte[] iv, int bitLength) throws BerDecodeException
    {
        return BerEncoder.encode(new BerElement[]{new BerSequenceStart(0, true, 0),
            new BerOctetItem(0, true, 0, iv, 0, iv.length), new BerInteger(0, true, 0, bitLength),
            new BerEndMarker()});
    }

    @Test
    public void feedbackModesTakeTheirIvFromBerParameters() throws Exception
    {
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

        CfbMode cfb = new CfbMode();
        // Offset and length are both 0 here, yet the IV is still read from the encoding.
        cfb.decodeParameters(cfbParameters(iv, 64), 0, 0);
        assertArrayEquals(iv, cfb.getIV());
        try {
            new CfbMode().decodeParameters(cfbParameters(iv, 12), 0, 0);
            fail("bit length 12 taken");
        }
        catch (InvalidModeParameterException e) {
            // the bit length was read from the parameters
        }
        byte[] truncated = cfbParameters(iv, 64);
        try {
            // Without its last byte the SEQUENCE is shorter than its stated length.
            new CfbMode().decodeParameters(Arrays.copyOf(truncated, truncated.length - 1), 0, 0);
            fail("truncated parameters taken");
        }
        catch (DataLengthException e) {
            assertEquals("Invalid BER encoding.", e.getMessage());
        }

        CbcMode cbc = new CbcMode();
        // CBC parameters are a bare OCTET STRING holding the IV, passed with their real length.
        byte[] octets = BerEncoder.encode(new BerElement[]{new BerOctetItem(0, true, 0, iv, 0, iv.length)});
        cbc.decodeParameters(octets, 0, octets.length);
        assertArrayEquals(iv, cbc.getIV());
        try {
            // CbcMode refuses the SEQUENCE form that CfbMode accepts.
            new CbcMode().decodeParameters(cfbParameters(iv, 64), 0, 0);
            fail("a SEQUENCE taken as the IV");
        }
        catch (DataLengthException e) {
            // expected
        }
    }

    @Test
    public void contentTypeAttributeRoundTripsAndRejectsTruncation() throws Exception
    {
        byte[] pkcs7Data = TlvUtil.oid("1.2.840.113549.1.7.1");
        ContentTypeAttribute attribute = new ContentTypeAttribute();
        attribute.setContent(pkcs7Data, 0, pkcs7Data.length);

        byte[] der = new byte[attribute.computeLength()];
        assertEquals(der.length, attribute.encode(der, 0));
        // The expected bytes are a SET (0x31) with a one-byte length around the OID: for an OID
        // encoding of n bytes, n below 128, that is n + 2 bytes.
        byte[] expected = new byte[2 + pkcs7Data.length];
        expected[0] = 0x31;
        expected[1] = (byte)pkcs7Data.length;
        System.arraycopy(pkcs7Data, 0, expected, 2, pkcs7Data.length);
        assertArrayEquals(expected, der);

        ContentTypeAttribute decoded = new ContentTypeAttribute();
        decoded.decode(der, 0);
        assertEquals(attribute, decoded);
        // Decoding sets the attribute's type to 1.2.840.113549.1.9.3, the PKCS#9 contentType
        // identifier.
        assertArrayEquals(TlvUtil.oid("1.2.840.113549.1.9.3"), decoded.encoding);

        try {
            decoded.decode(Arrays.copyOf(der, der.length - 1), 0);
            fail("truncated ContentType decoded");
        }
        catch (AttributeException e) {
            // expected
        }
    }

    @Test
    public void crsStatusAttributesRoundTripAndRejectTruncation() throws Exception
    {
        // A SET of three bytes holding one one-byte INTEGER, which must encode back unchanged.
        byte[] status = {0x31, 0x03, 0x02, 0x01, 0x02};
        VeriSignPkiStatusAttribute pkiStatus = new VeriSignPkiStatusAttribute();
        // Before any decode the attribute encodes to nothing.
        assertEquals(0, pkiStatus.computeLength());
        pkiStatus.decode(status, 0);
        byte[] der = new byte[pkiStatus.computeLength()];
        pkiStatus.encode(der, 0);
        assertArrayEquals(status, der);
        VeriSignPkiStatusAttribute again = new VeriSignPkiStatusAttribute();
        again.decode(der, 0);
        assertEquals(pkiStatus, again);

        byte[] failure = {0x31, 0x03, 0x02, 0x01, 0x04};
        VeriSignFailureInfoAttribute failInfo = new VeriSignFailureInfoAttribute();
        failInfo.decode(failure, 0);
        der = new byte[failInfo.computeLength()];
        failInfo.encode(der, 0);
        assertArrayEquals(failure, der);
        VeriSignFailureInfoAttribute otherInfo = new VeriSignFailureInfoAttribute();
        otherInfo.decode(status, 0);
        assertFalse(failInfo.equals(otherInfo));

        try {
            // A failed decode resets the attribute: it encodes to 0 bytes although it held a value
            // before.
            pkiStatus.decode(Arrays.copyOf(status, 4), 0);
            fail("truncated status decoded");
        }
        catch (AttributeException e) {
            assertEquals(0, pkiStatus.computeLength());
        }
        try {
            // Tag 0x04 where the INTEGER tag 0x02 belongs is refused.
            failInfo.decode(new byte[]{0x31, 0x03, 0x04, 0x01, 0x04}, 0);
            fail("OCTET STRING decoded as INTEGER");
        }
        catch (AttributeException e) {
            // expected
        }
    }

    @Test
    public void crsMessageTypeRoundTripsAndRejectsTruncation() throws Exception
    {
        byte[] messageType = {0x31, 0x03, 0x02, 0x01, 0x13};
        VeriSignCrsMessageType type = new VeriSignCrsMessageType();
        type.decode(messageType, 0);
        byte[] der = new byte[type.getEncodedLength()];
        assertEquals(der.length, type.encode(der, 0));
        assertArrayEquals(messageType, der);
        // A clone equals its source and carries the type OID 2.16.840.1.113733.1.9.2 in
        // encodedOid.
        VeriSignCrsMessageType copy = (VeriSignCrsMessageType)type.clone();
        assertEquals(type, copy);
        assertArrayEquals(TlvUtil.oid("2.16.840.1.113733.1.9.2"), copy.encodedOid);

        try {
            // Only three of five bytes are kept; the failed decode drops the earlier value, so the
            // encoded length falls to 0.
            type.decode(Arrays.copyOf(messageType, 3), 0);
            fail("truncated message type decoded");
        }
        catch (InvalidEncodingException e) {
            assertTrue(type.getEncodedLength() == 0);
        }
    }
}
