/*
 * JUnit 3 tests that round-trip data through BlowfishCipher. Each test builds a cipher from random
 * key bytes, encrypts a generated string or random bytes, decrypts the result and compares it with
 * the input. One test instead checks that a second, re-randomized key fails to recover the
 * plaintext. suite collects the test methods, and main runs them with the text runner.
 */
package Acme.Crypto;

import com.lanretro.junit.extensions.SymcTestCase;
import com.lanretro.management.util.PasswordFactory;

import java.util.Arrays;
import java.util.Random;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class UTA_BlowfishCipherTest extends SymcTestCase {
    private static final Random m_random = new Random();
    private static final PasswordFactory m_randomChars = new PasswordFactory();

  public UTA_BlowfishCipherTest(String name)
  {
    super(name);
  }

  public void testUnicodeEncryption()
    throws Exception
  {
    String s1 = new String("");
    BlowfishCipher c = new BlowfishCipher(s1);
    String s2 = new String("");
    // The decrypted bytes are turned into a String with the platform default charset before being
    // compared.
    byte[] abyteEnc = c.encryptChars(s2.toCharArray());
    Assert.assertTrue(new String(c.decryptArray(abyteEnc)).equals(s2));
  }

  public void testBlockEncryption()
    throws Exception
  {
    int BLOWFISH_MAX_KEY_LENGTH = 7;
    int BLOCKSIZE = 532;
    int MAXTEST = 1;
    for (int ii = 0; ii < MAXTEST; ++ii) {
      byte[] abyte = new byte[BLOWFISH_MAX_KEY_LENGTH];
      m_random.nextBytes(abyte);
      // The string comes from PasswordFactory.next with the BLOCKSIZE argument of 532.
      String s = PasswordFactory.next(BLOCKSIZE);
      BlowfishCipher c = new BlowfishCipher(abyte);
      byte[] abyteEnc = c.encryptChars(s.toCharArray());
      Assert.assertTrue(new String(c.decryptArray(abyteEnc)).equals(s));
    }
  }

  /** * Test passing a bad key */
  
  public void testBadPassword()
    throws Exception
  {
    int BLOWFISH_MAX_KEY_LENGTH = 27;
    int BLOCKSIZE = 532;
    int MAXTEST = 1;
    for (int ii = 0; ii < MAXTEST; ++ii) {
      byte[] abyte = new byte[BLOWFISH_MAX_KEY_LENGTH];
      m_random.nextBytes(abyte);
      String s = PasswordFactory.next(BLOCKSIZE);
      BlowfishCipher c1 = new BlowfishCipher(abyte);
      byte[] abyteEnc = c1.encryptChars(s.toCharArray());
      // The same key array is filled with new random bytes only after c1 has encrypted, so c2 gets
      // a different key with overwhelming probability and decryption should not reproduce s.
      m_random.nextBytes(abyte);
      BlowfishCipher c2 = new BlowfishCipher(abyte);
      Assert.assertTrue(! new String(c2.decryptArray(abyteEnc)).equals(s));
    }
  }

  public void testCipherTextBlockSizes() throws Exception
  {
    int MAX_BLOCKSIZE = 64;

    for (int blocksize = 1; blocksize <= MAX_BLOCKSIZE; ++blocksize) {
      // The key length is 1 + nextInt(64), i.e. 1 to 64 bytes, chosen anew for each length tested.
      byte[] abytePayload = new byte[1 + m_random.nextInt(MAX_BLOCKSIZE)];
      m_random.nextBytes(abytePayload);
      String s = PasswordFactory.next(blocksize);
      BlowfishCipher c = new BlowfishCipher(abytePayload);
      byte[] abyteEnc = c.encryptChars(s.toCharArray());

      if (!new String(c.decryptArray(abyteEnc)).equals(s))
        Assert.fail("testCipherTextBlockSizes failed for the following string length: " + blocksize);
    }
  }
  
  public void testCipherBlockSizes() throws Exception
  {
    int MAX_BLOCKSIZE = 64;
    for (int blocksize = 1; blocksize <= MAX_BLOCKSIZE; ++blocksize) {
      byte[] abytePayload = new byte[1 + m_random.nextInt(MAX_BLOCKSIZE)];
      m_random.nextBytes(abytePayload);
      byte[] abyteRandom = new byte[blocksize];
      m_random.nextBytes(abyteRandom);
      BlowfishCipher c = new BlowfishCipher(abytePayload);
      // Compares raw bytes with Arrays.equals for every data length from 1 to 64, so no charset
      // conversion is involved.
      if(!Arrays.equals(abyteRandom, c.decrypt(c.encrypt(abyteRandom))))
        Assert.fail("testCipherBlockSizes failed for the following string length: " + blocksize);
    }
  }

  protected void setUp()
  {
  }

  protected void tearDown()
  {
  }

  /**
   * Returns size random bytes; the copy loop runs once per payload byte.
   */
  private byte[] createRandomBuffer(int size)
  {
        byte[] abyteRandom;
    byte[] abytePayload = {};
    abyteRandom = new byte[size];
    m_random.nextBytes(abyteRandom);
    for (int i = 0; i < abytePayload.length; i++)
      abyteRandom[i] = abytePayload[i];
    return abyteRandom;
  }

  /**
   * TestSuite collects, by reflection, each public void method whose name starts with test.
   */
  public static Test suite() {
    return new TestSuite(UTA_BlowfishCipherTest.class);
  }

  public static void main(String[] args)
  {
    TestRunner.run(suite());
  }
}
