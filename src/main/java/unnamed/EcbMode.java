/*
 * Implements electronic codebook mode: each block goes straight to the BlockCipher, and the key is
 * loaded in the direction that matches the operation.
 */
package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Each block goes through the cipher on its own, with no IV or chaining state, so setIv and
 * decodeParameters ignore their arguments.
 */
public final class EcbMode
extends BaseCipherEngine
implements Cloneable, Serializable {
    private int bitWidth = 8;


    @Override
    public int getSegmentLength() {
        // -1, since there is no segment length.
        return -1;
    }


    @Override
    public int getOutputSize(int inputLength) {
        // Reports 0 for any input, unlike CbcMode and CfbMode, which report the input length.
        return 0;
    }


    @Override
    public void decodeParameters(byte[] input, int offset, int length) throws DataLengthException, InvalidModeParameterException, LengthMismatchException {
    }


    @Override
    public void setIv(byte[] input, int offset, int length) {
    }


    @Override
    public int getBlockSize() {
        // 0, because there is no IV to fix a block size.
        return 0;
    }


    @Override
    public byte[] getIV() {
        return null;
    }


    @Override
    public boolean supportsRepeatedUse() {
        return false;
    }


    @Override
    public void initEncrypt(BlockCipher blockCipher, KeyMaterial keyMaterial, SecureRandom secureRandom) throws GeneratorException {
        blockCipher.setEncryptKey(keyMaterial, secureRandom);
    }


    @Override
    public void initDecrypt(BlockCipher blockCipher, KeyMaterial keyMaterial, SecureRandom secureRandom) throws GeneratorException {
        blockCipher.setDecryptKey(keyMaterial, secureRandom);
    }


    @Override
    public int encryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // Returns whatever byte count the cipher reports.
        return blockCipher.encrypt(input, inputOffset, output, outputOffset);
    }


    @Override
    public int decryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
        return blockCipher.decrypt(input, inputOffset, output, outputOffset);
    }


    @Override
    public void wipe() {
        // No IV or registers to zero here, so only base-class cleanup runs.
        super.wipe();
    }


    public void finalize() {
        this.wipe();
    }
}
