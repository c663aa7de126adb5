/*
 * Checked CryptoException subclass with an optional message; it adds no state or behaviour.
 */
package unnamed;

public class DataLengthException extends CryptoException
{
  public DataLengthException()
  {
  }

  public DataLengthException(String message)
  {
    super(message);
  }
}
