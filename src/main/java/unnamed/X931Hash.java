package unnamed;

/**
 * The X9.31 hash object HashSignFactory returns for element 0.
 */
public class X931Hash
{
}
