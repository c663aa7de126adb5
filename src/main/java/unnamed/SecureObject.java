/*
 * Serializable, cloneable base that offers a byte-zeroing helper and a wipe hook called by
 * finalize. Here wipe itself does nothing.
 */
package unnamed;

import java.io.Serializable;

public class SecureObject
  implements Serializable, Cloneable
{
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }

  public void zeroize(byte[] data)
  {
    // A null array is ignored; otherwise every byte is set to zero in place.
    if (data == null)
      return;
    for (int i = 0; i < data.length; i++)
      data[i] = '\0';
  }

  public void wipe()
  {
  }

  public void finalize()
  {
    wipe();
  }
}
