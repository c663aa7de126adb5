package unnamed;

import java.io.Serializable;

/**
 * Base of the PKCS#9 and CRS attributes. A subclass sets tag to its index in templates and
 * keeps a copy of that template, the DER object identifier of its attribute type, in encoding.
 */
public class Attribute implements Cloneable, Serializable
{
    /** DER object identifiers of the attribute types, by tag; unused tags are null. */
    public static byte[][] templates = new byte[15][];

    static {
        // VeriSign CRS attributes (2.16.840.1.113733.1.9.n)
        templates[7] = TlvUtil.oid("2.16.840.1.113733.1.9.3");  // pkiStatus
        templates[8] = TlvUtil.oid("2.16.840.1.113733.1.9.4");  // failInfo
        // PKCS#9 content type
        templates[14] = TlvUtil.oid("1.2.840.113549.1.9.3");
    }

    public int tag;
    public byte[] encoding;
    public String name;
    public Object decodedValue;

    public Attribute()
    {
    }

    /** Copies the fields of this class into dst. */
    public void copyTo(Attribute dst)
    {
        dst.tag = tag;
        dst.encoding = (encoding == null) ? null : encoding.clone();
        dst.name = name;
        dst.decodedValue = decodedValue;
    }

    /** Drops the decoded value; the attribute type stays. */
    public void reset()
    {
        decodedValue = null;
    }
}
