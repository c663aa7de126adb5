package unnamed;

/**
 * A certificate store search failed.
 */
public class CertStoreException extends RuntimeException
{
}
