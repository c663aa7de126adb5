package unnamed;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A name of a form given by an object identifier (an otherName's type-id, null when the form
 * has none), kept as its DER encoding. Equal when both are.
 */
public class NameForm implements Serializable
{
    private String oid;
    private byte[] encoding;

    public NameForm(String oid, byte[] encoding)
    {
        this.oid = oid;
        this.encoding = encoding;
    }

    public boolean equals(Object other)
    {
        return (other instanceof NameForm) && Arrays.equals(encoding, ((NameForm)other).encoding)
            && ((oid == null) ? ((NameForm)other).oid == null : oid.equals(((NameForm)other).oid));
    }

    public int hashCode()
    {
        return Arrays.hashCode(encoding);
    }
}
