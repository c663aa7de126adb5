package unnamed;

/**
 * Authority key identifier (2.5.29.35): the issuer's key identifier (null when absent), or the
 * issuer's own issuer names (null when absent) and serial number (empty when absent).
 */
public class AuthorityKeyIdExtension extends BaseExtension
{
    private byte[] keyIdentifier;
    private SubtreeList authorityCertIssuer;
    private byte[] serialNumber = new byte[0];

    public AuthorityKeyIdExtension()
    {
        extensionName = "AuthorityKeyIdentifier";
    }

    void decodeValue() throws BerDecodeException
    {
        BerOctetItem id = new BerOctetItem(BerElement.OPTIONAL, true, 0x80, null, 0, 0);
        BerAnyElement issuer = new BerAnyElement(BerElement.OPTIONAL, true, 0, null, 0, 0, 0xa1, 0xa1);
        BerInteger serial = new BerInteger(BerElement.OPTIONAL, true, 0x82, null, 0, 0, true);
        BerDecoder.decode(value, 0, new BerElement[]{new BerSequenceStart(0, true, 0), id, issuer, serial,
            new BerEndMarker()});
        if (id.present) {
            keyIdentifier = new byte[id.valueLength];
            System.arraycopy(value, id.valueOffset, keyIdentifier, 0, id.valueLength);
        }
        if (issuer.present) {
            authorityCertIssuer = new SubtreeList();
            authorityCertIssuer.read(value, issuer.valueOffset, issuer.valueOffset + issuer.valueLength);
        }
        if (serial.present) {
            serialNumber = new byte[serial.valueLength];
            System.arraycopy(value, serial.valueOffset, serialNumber, 0, serial.valueLength);
        }
    }

    public byte[] getKeyIdentifier()
    {
        return keyIdentifier;
    }

    public SubtreeList getAuthorityCertIssuer()
    {
        return authorityCertIssuer;
    }

    /** The serial number as the contents of its DER INTEGER. */
    public byte[] getSerialNumber()
    {
        return serialNumber;
    }
}
