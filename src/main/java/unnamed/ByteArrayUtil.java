package unnamed;

import java.util.Arrays;
import java.util.Vector;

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

    /**
     * Adds the elements of src (a Vector) to dest; a null dest or src adds nothing.
     */
    public static void addAll(Vector dest, Object src)
    {
        if (dest == null || !(src instanceof Vector)) {
            return;
        }
        Vector v = (Vector)src;
        for (int i = 0; i < v.size(); i++) {
            dest.addElement(v.elementAt(i));
        }
    }

    /**
     * Adds the elements of src that dest does not hold yet; a null dest or src adds nothing.
     */
    public static void addAllUnique(Vector dest, Vector src)
    {
        if (dest == null || src == null) {
            return;
        }
        for (int i = 0; i < src.size(); i++) {
            if (!dest.contains(src.elementAt(i))) {
                dest.addElement(src.elementAt(i));
            }
        }
    }

    /**
     * Same as addAllUnique.
     */
    public static void merge(Vector dest, Vector src)
    {
        addAllUnique(dest, src);
    }

    /**
     * Keeps in target only the byte arrays that others (a Vector of byte arrays) holds too.
     */
    public static void retainCommon(Vector target, Object others)
    {
        for (int i = target.size() - 1; i >= 0; i--) {
            if (!containsBytes(others, (byte[])target.elementAt(i))) {
                target.removeElementAt(i);
            }
        }
    }

    /**
     * True when v (a Vector of byte arrays) holds an array with the same bytes as b.
     */
    public static boolean containsBytes(Object v, byte[] b)
    {
        if (!(v instanceof Vector)) {
            return false;
        }
        Vector list = (Vector)v;
        for (int i = 0; i < list.size(); i++) {
            if (bytesEqual(b, list.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when b is a byte array holding the same bytes as a.
     */
    public static boolean bytesEqual(byte[] a, Object b)
    {
        return a != null && b instanceof byte[] && Arrays.equals(a, (byte[])b);
    }
}
