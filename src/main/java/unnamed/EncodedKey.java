/*
 * Pairs key bytes with an algorithm name, both stored as given.
 */
package unnamed;

public class EncodedKey
{
    public byte [] data;
    public String algorithm;

    public EncodedKey(byte [] d, String a)
    {
        this.data = d;
        this.algorithm = a;
    }
}
