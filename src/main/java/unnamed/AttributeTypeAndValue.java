package unnamed;

import java.io.Serializable;

/**
 * One attribute of a name, such as CN=Example.
 *
 * The type is an index into the known attribute types (0 common name, 1 country, 2 locality,
 * 3 state or province, 4 organization, 5 organizational unit, 6 street, 7 e-mail address), or -1
 * with the dotted object identifier given. The value type is the DER tag of the string shifted
 * left by eight bits: 3072 UTF8String, 4608 NumericString, 4864 PrintableString, 5120
 * T61String, 5632 IA5String, 7168 UniversalString, 7680 BMPString.
 */
public class AttributeTypeAndValue implements Cloneable, Serializable
{
    static final String[] TYPE_OIDS = {
        "2.5.4.3", "2.5.4.6", "2.5.4.7", "2.5.4.8", "2.5.4.10", "2.5.4.11", "2.5.4.9",
        "1.2.840.113549.1.9.1"
    };

    static final String[] TYPE_KEYWORDS = {
        "CN", "C", "L", "ST", "O", "OU", "STREET", "EMAILADDRESS"
    };

    private static final String PRINTABLE_PUNCTUATION = " '()+,-./:=?";

    private int type;
    private String oid;
    private int valueType;
    private String value;

    /**
     * @param type      index of a known attribute type, or -1
     * @param oid       the dotted object identifier when type is -1, else null
     * @param valueType the string type, see the class comment
     * @param value     the value
     * @throws StringTypeException if the value does not fit the string type
     */
    public AttributeTypeAndValue(int type, Object oid, int valueType, String value)
        throws StringTypeException
    {
        if (type < -1 || type >= TYPE_OIDS.length || (type == -1 && !(oid instanceof String))) {
            throw new StringTypeException("Unknown attribute type " + type + ".");
        }
        if (value == null) {
            throw new StringTypeException("No value.");
        }
        for (int i = 0; i < value.length(); ++i) {
            char c = value.charAt(i);
            boolean fits;
            switch (valueType) {
            case 4608:
                fits = (c >= '0' && c <= '9') || c == ' ';
                break;
            case 4864:
                fits = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || PRINTABLE_PUNCTUATION.indexOf(c) >= 0;
                break;
            case 5632:
                fits = c < 128;
                break;
            default:
                fits = true;
            }
            if (!fits) {
                throw new StringTypeException("'" + c + "' does not fit string type " + valueType + ".");
            }
        }
        this.type = type;
        this.oid = (type == -1) ? (String)oid : TYPE_OIDS[type];
        this.valueType = valueType;
        this.value = value;
    }

    public int getType()
    {
        return type;
    }

    public int getValueType()
    {
        return valueType;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * The value as text.
     *
     * @throws GeneralNameException if the value is not of a string type.
     */
    public String getValueString() throws GeneralNameException
    {
        switch (valueType) {
        case 3072:
        case 4608:
        case 4864:
        case 5120:
        case 5632:
        case 7168:
        case 7680:
            return value;
        default:
            throw new GeneralNameException("Value of type " + valueType + " is not a string.");
        }
    }

    public Object clone()
    {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /** Same type, and values equal ignoring case and runs of spaces. */
    boolean matches(AttributeTypeAndValue other)
    {
        return oid.equals(other.oid) && normalized(value).equals(normalized(other.value));
    }

    static String normalized(String s)
    {
        return s.trim().replaceAll("\\s+", " ").toLowerCase();
    }

    /** KEYWORD=value, or OID.n.n=value for a type without a keyword. */
    public String toString()
    {
        return ((type == -1) ? "OID." + oid : TYPE_KEYWORDS[type]) + "=" + value;
    }

    /**
     * Reads one AttributeTypeAndValue (SEQUENCE { OBJECT IDENTIFIER, value }) from its DER
     * element at pos.
     */
    static AttributeTypeAndValue decode(byte[] der, int pos)
        throws BerDecodeException, StringTypeException
    {
        BerSequenceStart sequence = new BerSequenceStart(0, true, 0);
        BerAnyElement oidItem = new BerAnyElement(0, true, 0, null, 0, 0, 0x06, 0x06);
        BerAnyElement valueItem = new BerAnyElement(0, true, 0, null, 0, 0, -1, -1);
        BerDecoder.decode(der, pos, new BerElement[]{sequence, oidItem, valueItem, new BerSkipToEnd()});
        String oid = TlvUtil.oidString(oidItem.value, oidItem.valueOffset, oidItem.valueLength);
        int type = -1;
        for (int i = 0; i < TYPE_OIDS.length; ++i) {
            if (TYPE_OIDS[i].equals(oid)) {
                type = i;
            }
        }
        int tag = der[valueItem.offset] & 0xff;
        String charset;
        switch (tag) {
        case 0x0c:
            charset = "UTF-8";
            break;
        case 0x1c:
            charset = "UTF-32BE";
            break;
        case 0x1e:
            charset = "UTF-16BE";
            break;
        default:
            charset = "ISO-8859-1";
        }
        String value = new String(der, valueItem.valueOffset, valueItem.valueLength,
            java.nio.charset.Charset.forName(charset));
        // Built as UTF8String, which takes any text, so a certificate's name is read as it stands.
        AttributeTypeAndValue atav = new AttributeTypeAndValue(type, (type == -1) ? oid : null, 3072, value);
        atav.valueType = tag << 8;
        return atav;
    }
}
