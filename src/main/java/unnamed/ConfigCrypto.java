package unnamed;

import com.lanretro.liveupdate.Logger;

/**
 * Utilities for encryption/decryption of setting values
 */
public class ConfigCrypto {

   /**
    * Takes a string and transforms it into a hex string for storage
    */
  private static String encryptToHex(String inText, byte[] ivMaterial, byte[] keyMaterial, String algorithmName) {
	  try {
		byte[] encrypted = encryptBytes(
				inText.getBytes(),
				ivMaterial,
				keyMaterial,
				algorithmName);
		return Utils.bytesToHex(encrypted);
	  } catch (Exception e) {
		Logger.logException( e );
	  }
	  return null;
   }

   /**
    * Takes a Hex String and gets you a plaintext string
    */
  private static String decryptFromHex(String inText, byte[] ivMaterial, byte[] keyMaterial, String algorithmName) {
    try {
	  byte[] encrypted = new byte[inText.length() / 2];
	  Utils.hexToBytes(inText, encrypted);
      byte[] decrypted = decryptBytes(
        encrypted,
        ivMaterial,
        keyMaterial,
        algorithmName);
      return new String(decrypted);
    } catch (Exception e) {
      // undecodable input yields null
	}
	return null;
  }

  /**
   * Encrypts bytes with the named algorithm
   * @throws Exception
   */
  private static byte[] encryptBytes(byte[] input, byte[] ivMaterial, byte[] keyMaterial, String algName) throws Exception {

    CipherBase cipher = CipherBase.getInstance(algName, "Java");

    KeyMaterial mat   = cipher.createKeyMaterial();
    mat.setBytes(ivMaterial, 0, ivMaterial.length);
    cipher.setParameters(keyMaterial, 0, cipher.getBlockSize());

    int maxSize = cipher.getOutputSize( input.length );    //get the max
    cipher.initEncrypt(mat);                       //encrypt this time
    byte[] temp = new byte[maxSize];
    int fill    = cipher.encrypt(input, 0, input.length, temp, 0);
    int fill2   = cipher.encryptFinal(temp, fill);
    byte[] cipherText = new byte[fill + fill2];
    System.arraycopy(temp, 0, cipherText, 0, fill + fill2);
    return cipherText;
  }

  /**
   * Decrypts bytes with the named algorithm
   * @throws Exception
   */
  private static byte[] decryptBytes(byte[] input, byte[] ivMaterial, byte[] keyMaterial, String algName) throws Exception {

    CipherBase cipher = CipherBase.getInstance(algName, "Java");

    KeyMaterial mat   = cipher.createKeyMaterial();
    mat.setBytes(ivMaterial, 0, ivMaterial.length);
    cipher.setParameters(keyMaterial, 0, cipher.getBlockSize());

    int maxSize = cipher.getOutputSize( input.length );    //get the max
    cipher.initDecrypt( mat );                       //decrypt this time
    byte[] temp = new byte[maxSize];
    int fill    = cipher.decrypt( input, 0, input.length, temp, 0 );
    int fill2   = cipher.decryptFinal( temp, fill );
    byte[] plainText = new byte[fill + fill2];
    System.arraycopy(temp, 0, plainText, 0, fill + fill2);
    return plainText;
  }
    /**
  * <p> Takes a string and returns a hex encoded ciphertext
  * <p> <b>Warning:</b> Do not encrypt extremely large strings this way.
  * @param inText String to encrypt
  * @return Hex encoded ciphertext
  */
  public static String encrypt( String inText, byte[] ivMaterial, byte[] keyMaterial, String algorithmName ){
	return encryptToHex(inText, ivMaterial, keyMaterial, algorithmName);
  }

  /**
  * <p> Takes a hex string and returns the plain text
  * @param inText String to decrypt
  * @return string representing plain text
  */
  public static String decrypt( String inText, byte[] ivMaterial, byte[] keyMaterial, String algorithmName){
    return decryptFromHex(inText, ivMaterial, keyMaterial, algorithmName);
  }


}
