/*
 * Abstract base for a per-block cipher engine. Subclasses supply IV handling, output sizing,
 * set-up for each direction and single-block encryption and decryption, and each of these methods
 * receives the BlockCipher it runs. Parameter checks and the reuse flag have defaults here.
 * Cloning and wiping defer to SecureObject, whose wipe does nothing.
 */
package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

public abstract class BaseCipherEngine extends SecureObject
  implements Cloneable, Serializable
{
  /**
   * Accepts only a null or empty array. Any other length throws BadParameterException, so this
   * base takes no algorithm parameters.
   */
  public void setParameters(int[] params)
    throws BadParameterException
  {
    if ((params != null) && (params.length != 0)) {
      throw new BadParameterException("Incorrect Number of Algorithm Parameters: expected none.");
    }
    }

  public abstract void decodeParameters(byte[] input, int offset, int length)
    throws DataLengthException, BadParameterException, LengthMismatchException;

  /**
   * Returns true unless a subclass overrides it.
   */
  public boolean supportsRepeatedUse()
  {
    return true;
    }

  public abstract int getOutputSize(int inputLength);

  public abstract void setIv(byte[] input, int offset, int length)
    throws LengthMismatchException;

  public abstract int getBlockSize();

  public abstract byte[] getIV();

  public abstract int getSegmentLength();

  public abstract void initEncrypt(BlockCipher blockCipher, KeyMaterial key, SecureRandom random)
    throws GeneratorException, LengthMismatchException;

  public abstract void initDecrypt(BlockCipher blockCipher, KeyMaterial key, SecureRandom random)
    throws GeneratorException, LengthMismatchException;

  public abstract int encryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset);

  public abstract int decryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset);

  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
    }

  public void wipe()
  {
    super.wipe();
    }
}
