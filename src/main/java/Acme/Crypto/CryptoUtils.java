package Acme.Crypto;

/**
 * Root of the cipher classes; it holds no members the callers use.
 */
public class CryptoUtils {
}
