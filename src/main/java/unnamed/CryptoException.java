/*
 * Abstract checked base for this package's crypto errors, with an optional message.
 */
package unnamed;

public abstract class CryptoException extends Exception
{
  public CryptoException()
  {
  }

  public CryptoException(String message)
  {
    super(message);
  }
}
