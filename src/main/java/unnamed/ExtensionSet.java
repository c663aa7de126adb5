/*
 * Holds the extensions of a certificate or CRL in order and builds them from what the JDK reports.
 * read gathers critical then non-critical object identifiers, and create unwraps each value's
 * OCTET STRING and picks a class from the last arc of a 2.5.29 identifier. Known types get a copy
 * of the inner bytes and decode it themselves. Any other identifier is re-encoded as a whole
 * Extension and parsed by NonStandardExtension. Duplicates are kept.
 */
package unnamed;

import java.security.cert.X509Extension;
import java.util.Set;
import java.util.Vector;

/**
 * The extensions of a certificate or CRL.
 */
public class ExtensionSet
{
    private Vector extensions;

    public ExtensionSet(int capacity)
    {
        extensions = new Vector(capacity);
    }

    public void add(BaseExtension extension)
    {
        extensions.addElement(extension);
    }

    public int size()
    {
        return extensions.size();
    }

    /**
     * @throws EncodingException if there is no extension at index.
     */
    public BaseExtension get(int index) throws EncodingException
    {
        if (index < 0 || index >= extensions.size()) {
            throw new EncodingException("No extension at " + index + ".");
        }
        return (BaseExtension)extensions.elementAt(index);
    }

    /** The extension of the type (see BaseExtension), or null when there is none. */
    public BaseExtension find(int type) throws EncodingException
    {
        for (int i = 0; i < extensions.size(); ++i) {
            // The first match in list order wins, so a critical extension is found before a
            // non-critical one of the same type.
            if (get(i).getType() == type) {
                return get(i);
            }
        }
        return null;
    }

    /**
     * The extensions the JDK found in a certificate or CRL, critical ones first, or null when
     * it has none.
     */
    static ExtensionSet read(X509Extension source) throws BerDecodeException
    {
        Set critical = source.getCriticalExtensionOIDs();
        Set nonCritical = source.getNonCriticalExtensionOIDs();
        Vector oids = new Vector();
        // Either set may be null when the source has none of that kind, and critical identifiers
        // are added first, which fixes the index order of the result.
        if (critical != null) {
            oids.addAll(critical);
        }
        if (nonCritical != null) {
            oids.addAll(nonCritical);
        }
        // No extensions at all gives null rather than an empty set, so callers must handle null.
        if (oids.isEmpty()) {
            return null;
        }
        ExtensionSet set = new ExtensionSet(oids.size());
        for (int i = 0; i < oids.size(); ++i) {
            String oid = (String)oids.elementAt(i);
            // critical is checked for null again because a source may carry only non-critical
            // extensions.
            set.add(create(oid, critical != null && critical.contains(oid),
                source.getExtensionValue(oid)));
        }
        return set;
    }

    /** The extension of the kind the object identifier names, from its OCTET STRING. */
    private static BaseExtension create(String oid, boolean critical, byte[] octets)
        throws BerDecodeException
    {
        BerOctetItem octetString = new BerOctetItem(0, true, 0, null, 0, 0);
        // The decoder fills in valueOffset and valueLength, the position and length of the OCTET
        // STRING's contents within octets.
        BerDecoder.decode(octets, 0, new BerElement[]{octetString});
        int type = oid.startsWith("2.5.29.") ? Integer.parseInt(oid.substring(7)) : -1;
        BaseExtension extension;
        switch (type) {
        case 14:
            extension = new SubjectKeyIdExtension();
            break;
        case 15:
            extension = new KeyUsageExtension();
            break;
        case 17:
            extension = new SubjectAltNameExtension();
            break;
        case 19:
            extension = new BasicConstraintsExtension();
            break;
        case 30:
            extension = new NameConstraintsExtension();
            break;
        case 32:
            extension = new CertificatePoliciesExtension();
            break;
        case 35:
            extension = new AuthorityKeyIdExtension();
            break;
        case 36:
            extension = new PolicyConstraintsExtension();
            break;
        default:
            // Kept whole: Extension ::= SEQUENCE { extnID, critical BOOLEAN DEFAULT FALSE, extnValue }
            byte[] oidDer = TlvUtil.oid(oid);
            byte[] criticalDer = {0x01, 0x01, (byte)0xff};
            byte[] der = BerEncoder.encode(new BerElement[]{
                new BerSequenceStart(0, true, 0),
                new BerAnyElement(0, true, 0, oidDer, 0, oidDer.length, -1, -1),
                new BerAnyElement(0, critical, 0, criticalDer, 0, criticalDer.length, -1, -1),
                new BerAnyElement(0, true, 0, octets, 0, octets.length, -1, -1),
                new BerEndMarker()});
            NonStandardExtension nonStandard = new NonStandardExtension();
            try {
                nonStandard.parse(der, 0);
            }
            catch (EncodingException e) {
                throw new BerDecodeException(e.getMessage());
            }
            // As for known types, the value is set to the inner bytes of the OCTET STRING, and
            // critical is set again after parsing.
            nonStandard.setValue(octets, octetString.valueOffset, octetString.valueLength);
            nonStandard.critical = critical;
            return nonStandard;
        }
        // decodeValue runs last because it reads value and valueLength, which are set just above
        // from a copy of the inner bytes.
        extension.typeId = type;
        extension.critical = critical;
        extension.value = new byte[octetString.valueLength];
        System.arraycopy(octets, octetString.valueOffset, extension.value, 0, extension.value.length);
        extension.valueLength = extension.value.length;
        extension.decodeValue();
        return extension;
    }
}
