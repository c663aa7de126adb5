package unnamed;

/**
 * Parameters a cipher decodes from their BER encoding.
 */
public class CipherParameters
{
}
