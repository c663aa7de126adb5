/*
 * Drives a CipherEngine through one encryption or decryption run, guarded by an int state.
 * initEncrypt or initDecrypt picks the direction, update calls may repeat, and a final call closes
 * the run. Each data call runs engine.finish() before the engine work and engine.start() after it,
 * so the engine is left started between calls. The random source given at set-up is kept. When it
 * is a Java-provider RestorableRandom, serialization writes it as an algorithm name plus state
 * bytes and rebuilds it on read.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;

public class CipherWrapper extends CipherBase
  implements Cloneable, Serializable 
{
  /**
   * Public field; clone() gives each copy its own engine clone.
   */
  public CipherEngine engine;
  private SecureRandom random;
  /**
   * Non-null only during serialization or right after deserialization; both paths zero it and set
   * it back to null.
   */
  private byte[] randomState;
  private String algorithm;
  // 1: not initialized, 2-3: encrypting, 4: encryption finished,
  // 5-6: decrypting, 7: decryption finished
  private int state;

  public CipherWrapper(CipherEngine engine)
  {
    this.engine = engine;
    this.state = 1; }

  
  /**
   * Leaves state at 0 and engine null; state 0 falls to the default branch of every data call, so
   * each one reports "Object not initialized."
   */
  public CipherWrapper() {}

  /**
   * Hands the bytes to the engine's decode method; there is no state check or state change here.
   */
  public void setIv(byte[] input, int offset, int length)
  throws DataLengthException, BadParameterException, LengthMismatchException
  {
    this.engine.decode(input, offset, length);
  }

  public int getState()
  {
    return this.state; }

  public String getAlgorithm() {
    return engine.getAlgorithm();
  }

  public int getOutputSize(int inputLength)
  {
    return this.engine.getOutputSize(inputLength);
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The live generator is taken out of the random field before the default write, so only its
    // algorithm and state bytes are written. The returned record puts it back afterwards.
    RestorableRandom record = detachRandom();
    out.defaultWriteObject();
    reattachRandom(record);
  }

  private void readObject(ObjectInputStream in)
    throws IOException
  {
    try {
      // Any failure of the default read, including a missing class, is rethrown as an IOException
      // with no message.
      in.defaultReadObject();
    }
    catch (Exception e) {
      throw new IOException();
    }
    restoreRandom();
  }

  // Only a Java provider's random source is kept, as its algorithm and state bytes
  private RestorableRandom detachRandom()
  {
    // Returning null leaves the random field and randomState as they are, so nothing is changed by
    // the write.
    if (this.random == null) {
      return null;
    }
    // A random source that is not a Java RestorableRandom stays in place and is serialized as an ordinary
    // field.
    if (!(this.random instanceof RestorableRandom)) {
      return null;
    }
    RestorableRandom record = (RestorableRandom)this.random;
    // Only an exact match of the provider name "Java" is detached; generators from any other
    // provider are written as ordinary fields.
    if (record.getProviderName().compareTo("Java") != 0) {
      return null;
    }
    this.algorithm = record.getAlgorithmName();
    this.randomState = record.getStateBytes();

    RestorableRandom detached = (RestorableRandom)this.random;

    this.random = null;

    return detached;
  }

  private void reattachRandom(RestorableRandom record)
  {
    if (this.randomState == null) {
      return;
    }
    // The state bytes have been written by now, so they are zeroed before the reference is
    // dropped.
    for (int i = 0; i < this.randomState.length; i++) {
      this.randomState[i] = 0;
    }
    this.randomState = null;
    this.algorithm = null;
    this.random = record;
  }

  private void restoreRandom() {
    if (this.randomState == null) {
      return;
    }
    // Relies on algorithm having been stored together with randomState.
    this.random = RestorableRandom.restore(this.algorithm, this.randomState);

    for (int i = 0; i < this.randomState.length; i++) {
      this.randomState[i] = 0;
    }
    this.randomState = null;
    this.algorithm = null;
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // super.clone copies fields shallowly. The engine is then cloned so the copies do not share
    // engine state, while the random source stays shared.
    CipherWrapper copy = (CipherWrapper)super.clone();
    if (this.engine != null)
    {
      copy.engine = ((CipherEngine)this.engine.clone());

    }
    copy.random = this.random;
    copy.state = this.state;
    copy.copyFrom(this);
    return copy;
  }

  public void initEncrypt(KeyMaterial key, SecureRandom random)
  throws CipherStateException, GeneratorException
  {
    // The engine is set up and started before state changes, so if its set-up throws, the state
    // stays as it was.
    engine.initEncrypt(key, random);
    engine.start();
    this.random = random;
    this.state = 2;
  }

  public int encryptUpdate(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
  throws CipherStateException
  {
    // States 4 and 7 fall to the default branch. For example, initEncrypt gives state 2, a 16-byte
    // update gives 3 and encryptFinal gives 4; another update after that throws "Object not
    // initialized." until set-up is run again.
    switch (this.state) {
      case 5:
        case 6:
        throw new CipherStateException("Object initialized for decryption."); default:
        throw new CipherStateException("Object not initialized."); case 2:
        case 3: if (inputLength <= 0) {
          return 0;
        }
        this.engine.finish();
        int count = this.engine.encryptUpdate(input, inputOffset, inputLength, output, outputOffset);
        // State 3 records that at least one non-empty update has run; finals accept both 2 and 3.
        this.state = 3;
        this.engine.start();
        return count;
      }
  
      }
  
    public int encryptFinal(byte[] output, int outputOffset)
      throws CipherStateException
    {
      switch (this.state) {
        case 5:
          case 6:
          throw new CipherStateException("Object initialized for decryption.");
          default: throw new CipherStateException("Object not initialized.");
          case 2:
          case 3: this.engine.finish();
          int count = this.engine.encryptFinal(output, outputOffset);
          // After the final block the state leaves the encrypting range, yet the engine is
          // restarted, ready for new set-up.
          this.state = 4;
          this.engine.start();
          return count;
        }
      }

    public void initDecrypt(KeyMaterial key, SecureRandom random)
      throws CipherStateException, GeneratorException
    {
      engine.initDecrypt(key, random);
      engine.start();
      this.random = random;
      // Mirrors initEncrypt; decrypting uses states 5 and 6.
      this.state = 5;
      }
  public int decryptUpdate(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset)
    throws CipherStateException
  {
    switch (this.state) {
      case 2:
        case 3:
        throw new CipherStateException("Object initialized for encryption.");
        default: throw new CipherStateException("Object not initialized.");
        case 5:
        // As in encryptUpdate, an empty update returns 0 and leaves the engine and state as they
        // are.
        case 6: if (inputLength <= 0) {
          return 0;
        }
        this.engine.finish();
        int count = this.engine.decryptUpdate(input, inputOffset, inputLength, output, outputOffset);
        this.state = 6;
        this.engine.start();
        return count;
      }
  
      }

    public int decryptFinal(byte[] output, int outputOffset)
      throws CipherStateException
    {
      switch (this.state) {
        case 2:
          case 3:
          throw new CipherStateException("Object initialized for encryption.");
          default: throw new CipherStateException("Object not initialized.");
          case 5:
          case 6: this.engine.finish();
          int count = this.engine.decryptFinal(output, outputOffset);
          // State 7 blocks further decrypt calls until initDecrypt is called again.
          this.state = 7;
          this.engine.start();
          return count;
        }
      }

    /**
     * Resets the engine and puts the state back to 1, so a new set-up is needed before any data
     * call. The random reference is kept.
     */
    public void wipe()
      {
    super.wipe();
    if (this.engine != null) {
      this.engine.reset();
    }
    this.state = 1;
    }
  /**
   * Runs wipe when the object is collected.
   */
  public void finalize()
    {
    wipe();
    }
}
