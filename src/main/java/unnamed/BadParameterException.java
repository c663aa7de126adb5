/*
 * Checked CryptoException for a rejected parameter, with an optional message.
 */
package unnamed;

public class BadParameterException extends CryptoException
{
  public BadParameterException()
  {
  }

  public BadParameterException(String message)
  {
    super(message);
  }
}
