package unnamed;

/**
 * The OBJECT IDENTIFIER of an algorithm named as the library names it ("RSA", "DSA", "DH").
 * The name is looked up in the algorithm table between two indices, both included.
 */
public class BerAlgorithmItem extends BerElement
{
    /** Algorithm names and their DER object identifiers, by index; unused indices are null. */
    static final String[] NAMES = new String[16];
    static final byte[][] OIDS = new byte[16][];

    static {
        NAMES[10] = "RSA";
        OIDS[10] = TlvUtil.oid("1.2.840.113549.1.1.1");   // rsaEncryption
        NAMES[12] = "DSA";
        OIDS[12] = TlvUtil.oid("1.2.840.10040.4.1");      // id-dsa
        NAMES[15] = "DH";
        OIDS[15] = TlvUtil.oid("1.2.840.113549.1.3.1");   // dhKeyAgreement (PKCS#3)
    }

    private String name;
    private int first;
    private int last;

    public BerAlgorithmItem(int flags, boolean present, int tag, String name, int first, int last)
    {
        super(flags, present, tag);
        this.name = name;
        this.first = first;
        this.last = last;
    }

    int universalTag()
    {
        return 0x06;
    }

    int contentsLength() throws BerDecodeException
    {
        for (int i = Math.max(first, 0); i <= last && i < NAMES.length; ++i) {
            if (name != null && name.equals(NAMES[i])) {
                value = OIDS[i];
                valueOffset = 2;
                valueLength = value.length - 2;
                return valueLength;
            }
        }
        throw new BerDecodeException("No object identifier for " + name + ".");
    }
}
