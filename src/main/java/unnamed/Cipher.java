package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Contract for a cipher object: parameter and key-length setting, set-up for encryption or
 * decryption from key material and a random source, plus reset, start, finish and cloning.
 */
public interface Cipher extends Cloneable, Serializable
{
  void setParameters(int[] params) throws BadParameterException;

  String getAlgorithm();

  void setKeyLength(int length);
  void initEncrypt(KeyMaterial key, SecureRandom random) throws GeneratorException;

  void initDecrypt(KeyMaterial key, SecureRandom random) throws GeneratorException;

  void reset();

  void start();

  void finish();

  Object clone() throws CloneNotSupportedException;
}
