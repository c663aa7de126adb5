package unnamed;

/**
 * Marks a digest that takes its input as bytes.
 */
public interface ByteDigest
{
}
