package unnamed;

/**
 * The Diffie-Hellman key agreement object DsaDhFactory returns for "DH" names.
 */
public class DhKeyAgreement
{
}
