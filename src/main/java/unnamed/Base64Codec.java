package unnamed;

/**
 * The Base64 codec object Base64Factory returns.
 */
public class Base64Codec
{
}
