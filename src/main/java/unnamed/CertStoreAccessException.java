package unnamed;

/**
 * A certificate store could not be reached.
 */
public class CertStoreAccessException extends RuntimeException
{
}
