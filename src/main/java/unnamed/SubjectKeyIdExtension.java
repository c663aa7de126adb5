/*
 * Decodes the subject key identifier extension's value as a single OCTET STRING and keeps a copy
 * of its contents as the key identifier.
 */
package unnamed;

/**
 * Subject key identifier (2.5.29.14): the identifier of the certificate's public key.
 */
public class SubjectKeyIdExtension extends BaseExtension
{
    private byte[] keyIdentifier;

    public SubjectKeyIdExtension()
    {
        extensionName = "SubjectKeyIdentifier";
    }

    void decodeValue() throws BerDecodeException
    {
        BerOctetItem id = new BerOctetItem(0, true, 0, null, 0, 0);
        BerDecoder.decode(value, 0, new BerElement[]{id});
        // The contents are copied out, so the identifier does not share value's array.
        keyIdentifier = new byte[id.valueLength];
        System.arraycopy(value, id.valueOffset, keyIdentifier, 0, id.valueLength);
    }

    public byte[] getKeyIdentifier()
    {
        return keyIdentifier;
    }
}
