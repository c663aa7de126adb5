package unnamed;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * One GeneralName. The type is the name's context tag plus one, and says what the value is:
 * 1 otherName (NameForm), 2 rfc822Name (String), 3 dNSName (String), 4 x400Address
 * (GeneralSubtree), 5 directoryName (DirectoryName), 6 ediPartyName (OtherName),
 * 7 uniformResourceIdentifier (String), 8 iPAddress (byte[]), 9 registeredID (dotted String).
 */
public class GeneralName implements Serializable
{
    private static final Class[] VALUE_CLASSES = {
        null, NameForm.class, String.class, String.class, GeneralSubtree.class,
        DirectoryName.class, OtherName.class, String.class, byte[].class, String.class
    };

    private int type;
    private Object value;
    /** The DER encoding the name was read from, or null. */
    byte[] encoding;

    public GeneralName()
    {
    }

    /**
     * @throws GeneralNameException if the type is unknown or the value is not of its class.
     */
    public void setValue(Object value, int type) throws GeneralNameException
    {
        if (type < 1 || type >= VALUE_CLASSES.length || !VALUE_CLASSES[type].isInstance(value)) {
            throw new GeneralNameException("No GeneralName of type " + type + " with that value.");
        }
        this.type = type;
        this.value = value;
        this.encoding = null;
    }

    public int getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    /** Reads the GeneralName whose DER element starts at pos. */
    static GeneralName decode(byte[] der, int pos) throws BerDecodeException
    {
        BerAnyElement item = new BerAnyElement(0, true, 0, null, 0, 0, 0x80, 0xbf);
        BerDecoder.decode(der, pos, new BerElement[]{item});
        byte[] whole = new byte[item.length];
        System.arraycopy(der, item.offset, whole, 0, whole.length);
        int start = item.valueOffset;
        int length = item.valueLength;
        int choice = der[pos] & 0x1f;
        Object value;
        switch (choice) {
        case 0:
            BerAnyElement typeId = new BerAnyElement(0, true, 0, null, 0, 0, 0x06, 0x06);
            BerDecoder.decode(der, start, new BerElement[]{typeId});
            value = new NameForm(TlvUtil.oidString(der, typeId.valueOffset, typeId.valueLength), whole);
            break;
        case 1:
        case 2:
        case 6:
            value = new String(der, start, length, StandardCharsets.ISO_8859_1);
            break;
        case 3:
            value = new GeneralSubtree(new NameForm(null, whole));
            break;
        case 4:
            byte[] name = new byte[length];
            System.arraycopy(der, start, name, 0, length);
            try {
                value = DirectoryName.read(name);
            }
            catch (java.security.cert.CertificateException e) {
                throw new BerDecodeException(e.getMessage());
            }
            break;
        case 5:
            value = new OtherName(whole);
            break;
        case 7:
            byte[] address = new byte[length];
            System.arraycopy(der, start, address, 0, length);
            value = address;
            break;
        case 8:
            value = TlvUtil.oidString(der, start, length);
            break;
        default:
            throw new BerDecodeException("Unknown GeneralName choice " + choice + ".");
        }
        GeneralName generalName = new GeneralName();
        generalName.type = choice + 1;
        generalName.value = value;
        generalName.encoding = whole;
        return generalName;
    }
}
