package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Chains blocks: each plaintext block is XORed into the register before encryption, and each
 * ciphertext block becomes the register for the next one. The block size equals the IV length.
 */
public final class CbcMode
extends BaseCipherEngine
implements Cloneable, Serializable {
    private byte[] iv;
    private byte[] feedbackRegister;
    private byte[] nextFeedbackRegister;
    private byte[] currentRegister;
    private byte[] otherRegister;
    private boolean swapFlag = true;
    private int ivLength;


    @Override
    public int getTagLength() {
        return -1;
    }


    @Override
    public int getOutputSize(int n) {
        return n;
    }


    /**
     * The parameter bytes must hold one BER octet string, whose contents become the IV. Any
     * decoding failure is reported as DataLengthException.
     */
    @Override
    public void updateAad(byte[] byArray, int n, int n2) throws DataLengthException, InvalidModeParameterException, LengthMismatchException {
        try {
            BerElement octetItem = new BerOctetItem(0, true, 0, null, 0, 0);
            BerDecoder.decode(byArray, n, new BerElement[]{octetItem});
            this.update(octetItem.value, octetItem.valueOffset, octetItem.valueLength);
        }
        catch (BerDecodeException berDecodeException) {
            throw new DataLengthException("Invalid BER encoding.");
        }
    }


    @Override
    public void update(byte[] byArray, int n, int n2) throws LengthMismatchException {
        // Once an IV is set, later IVs must have the same length. wipe sets ivLength back to 0, so
        // any length is accepted again.
        if (this.ivLength != 0 && n2 != this.ivLength) {
            throw new LengthMismatchException(new StringBuffer().append("Incorrect IV Length. Should be ").append(this.ivLength).append(".").toString());
        }
        // Restarts the decryption alternation so the first block after a new IV is XORed with that
        // IV.
        this.swapFlag = true;
        // nextFeedbackRegister starts zeroed and is only filled from the first ciphertext block
        // during decryption.
        byte[] byArray2 = new byte[n2];
        byte[] byArray3 = new byte[n2];
        byte[] byArray4 = new byte[n2];
        for (int i = 0; i < n2; ++i) {
            byArray2[i] = byArray3[i] = byArray[n++];
        }
        this.iv = byArray2;
        this.feedbackRegister = byArray3;
        this.nextFeedbackRegister = byArray4;
        this.ivLength = n2;
    }


    @Override
    public int getBlockSize() {
        return this.ivLength;
    }


    @Override
    public byte[] getIV() {
        if (this.ivLength == 0) {
            return null;
        }
        byte[] byArray = new byte[this.ivLength];
        for (int i = 0; i < this.ivLength; ++i) {
            byArray[i] = this.iv[i];
        }
        return byArray;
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
    public Object clone() throws CloneNotSupportedException {
        CbcMode cbcMode = new CbcMode();
        if (this.iv != null) {
            cbcMode.iv = (byte[])this.iv.clone();
        }
        if (this.feedbackRegister != null) {
            cbcMode.feedbackRegister = (byte[])this.feedbackRegister.clone();
        }
        if (this.nextFeedbackRegister != null) {
            cbcMode.nextFeedbackRegister = (byte[])this.nextFeedbackRegister.clone();
        }
        if (this.currentRegister != null) {
            cbcMode.currentRegister = (byte[])this.currentRegister.clone();
        }
        if (this.otherRegister != null) {
            cbcMode.otherRegister = (byte[])this.otherRegister.clone();
        }
        cbcMode.swapFlag = this.swapFlag;
        cbcMode.ivLength = this.ivLength;
        return cbcMode;
    }


    @Override
    public int encryptBlock(BlockCipher blockCipher, byte[] byArray, int n, byte[] byArray2, int n2) {
        // Encryption and decryption both change feedbackRegister, so mixing directions on one
        // instance without a new IV corrupts the chain.
        for (int i = 0; i < this.ivLength; ++i) {
            int n3 = i;
            this.feedbackRegister[n3] = (byte)(this.feedbackRegister[n3] ^ byArray[i + n]);
        }
        // The cipher must write exactly ivLength bytes at n2, because those bytes become the next
        // register.
        int n4 = blockCipher.encrypt(this.feedbackRegister, 0, byArray2, n2);
        for (int i = 0; i < this.ivLength; ++i) {
            this.feedbackRegister[i] = byArray2[i + n2];
        }
        return n4;
    }


    @Override
    public int decryptBlock(BlockCipher blockCipher, byte[] byArray, int n, byte[] byArray2, int n2) {
        // Alternate between the two registers so the previous ciphertext block is kept
        // while the current one is saved before decryption.
        if (this.swapFlag) {
            this.currentRegister = this.nextFeedbackRegister;
            this.otherRegister = this.feedbackRegister;
        }
        else {
            this.currentRegister = this.feedbackRegister;
            this.otherRegister = this.nextFeedbackRegister;
        }
        this.swapFlag = !this.swapFlag;
        for (int i = 0; i < this.ivLength; ++i) {
            this.currentRegister[i] = byArray[i + n];
        }
        int n3 = blockCipher.decrypt(byArray, n, byArray2, n2);
        // otherRegister holds the previous ciphertext block. For example, block one saves into
        // nextFeedbackRegister and XORs with the IV in feedbackRegister, and block two saves into
        // feedbackRegister and XORs with block one.
        for (int i = 0; i < this.ivLength; ++i) {
            int n4 = i + n2;
            byArray2[n4] = (byte)(byArray2[n4] ^ this.otherRegister[i]);
        }
        return n3;
    }


    @Override
    public void wipe() {
        CryptoUtils.zeroize(this.iv);
        CryptoUtils.zeroize(this.feedbackRegister);
        CryptoUtils.zeroize(this.nextFeedbackRegister);
        this.ivLength = 0;
        this.swapFlag = true;
    }


    public void finalize() {
        this.wipe();
    }
}
