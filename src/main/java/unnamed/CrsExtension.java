package unnamed;

import java.io.Serializable;

/**
 * Base of the CRS message extensions. A subclass sets extensionType to its index in
 * EXTENSION_OIDS and keeps a copy of that DER object identifier in encodedOid.
 */
public class CrsExtension implements Cloneable, Serializable
{
    /** DER object identifiers of the extensions, by type; unused types are null. */
    public static byte[][] EXTENSION_OIDS = new byte[7][];

    static {
        // VeriSign CRS messageType (2.16.840.1.113733.1.9.2)
        EXTENSION_OIDS[6] = TlvUtil.oid("2.16.840.1.113733.1.9.2");
    }

    public int extensionType;
    public byte[] encodedOid;
    public String extensionName;
    public byte[] encoding;

    public CrsExtension()
    {
    }

    /** Copies the fields of this class into dst. */
    public void copyTo(CrsExtension dst)
    {
        dst.extensionType = extensionType;
        dst.encodedOid = (encodedOid == null) ? null : encodedOid.clone();
        dst.extensionName = extensionName;
        dst.encoding = (encoding == null) ? null : encoding.clone();
    }

    /** Drops the cached encoding; the extension type stays. */
    public void reset()
    {
        encoding = null;
    }
}
