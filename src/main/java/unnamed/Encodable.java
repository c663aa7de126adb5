package unnamed;

/**
 * An object that can write its encoding: size() bytes, copied to dest at offset.
 */
public interface Encodable
{
    int size();

    int copyTo(byte[] dest, int offset);
}
