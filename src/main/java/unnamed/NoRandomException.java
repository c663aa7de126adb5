package unnamed;

/**
 * No random source can be produced by a RandomSource.
 */
public class NoRandomException extends Exception
{
}
