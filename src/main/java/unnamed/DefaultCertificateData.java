package unnamed;

/**
 * No key record can be produced by a StreamSource.
 */
public class DefaultCertificateData extends Exception
{
}
