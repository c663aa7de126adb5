/*
 * Declares a block cipher padding. setParameters comes first, getPaddedLength sizes the buffer,
 * pad writes in place after the data and returns the padded length, unpad returns it without
 * padding, and isComplete says whether padded data ends on a block.
 */
package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * The abstract modifiers are redundant, since interface methods are implicitly public and
 * abstract.
 */
public abstract interface Padding extends Cloneable, Serializable
{
  public abstract void setParameters(int[] params)
    throws BadParameterException;

  public abstract String getAlgorithm();

  public abstract int getPaddedLength(int length, int blockSize);

  public abstract int pad(byte[] data, int offset, int length, int blockSize, Object key, SecureRandom random)
    throws PaddingException;

  public abstract int unpad(byte[] data, int offset, int length, Object key)
    throws PaddingException;

  public abstract boolean isComplete();
}
