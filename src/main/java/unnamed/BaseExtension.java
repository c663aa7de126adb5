package unnamed;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A certificate or CRL extension. typeId is the last arc of its id-ce object identifier
 * (2.5.29.n, e.g. 19 basic constraints), or -1 for any other; value holds the DER encoding
 * inside the extension's OCTET STRING.
 */
public class BaseExtension implements Cloneable, Serializable
{
    protected boolean critical;
    protected int typeId;
    protected String extensionName;
    protected byte[] value;
    protected int valueLength;

    public BaseExtension()
    {
    }

    public boolean isCritical()
    {
        return critical;
    }

    public int getType()
    {
        return typeId;
    }

    /** Copies the fields of this class into dst. */
    public void copyBaseFieldsTo(BaseExtension dst)
    {
        dst.critical = critical;
        dst.typeId = typeId;
        dst.extensionName = extensionName;
        dst.value = (value == null) ? null : value.clone();
        dst.valueLength = valueLength;
    }

    /** Reads the fields of the kind from value; the kinds override it. */
    void decodeValue() throws BerDecodeException
    {
    }

    /** Same type, criticality and value. */
    public boolean equals(Object other)
    {
        if (!(other instanceof BaseExtension)) {
            return false;
        }
        BaseExtension e = (BaseExtension)other;
        return e.typeId == typeId && e.critical == critical
            && Arrays.equals(value, 0, valueLength, e.value, 0, e.valueLength);
    }

    public int hashCode()
    {
        return typeId;
    }
}
