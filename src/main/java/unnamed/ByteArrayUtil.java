package unnamed;

import java.util.Arrays;

/**
 * Static helpers on byte arrays.
 */
public final class ByteArrayUtil
{
    private ByteArrayUtil()
    {
    }

    /**
     * True when both are null, or both hold the same bytes.
     */
    public static boolean areEqual(byte[] a, byte[] b)
    {
        return Arrays.equals(a, b);
    }
}
