package unnamed;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A value kept as its encoding; equal to a value of the same class with the same bytes.
 */
public class RawSelectorValue implements Serializable
{
    private byte[] encoding;

    public RawSelectorValue(byte[] encoding)
    {
        this.encoding = encoding;
    }

    public boolean equals(Object other)
    {
        return other != null && other.getClass() == getClass()
            && Arrays.equals(encoding, ((RawSelectorValue)other).encoding);
    }

    public int hashCode()
    {
        return Arrays.hashCode(encoding);
    }
}
