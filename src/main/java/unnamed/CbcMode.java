/*
 * Implements cipher-block chaining over a BlockCipher passed in on each call. setIv, called
 * directly or through decodeParameters, fixes the block size and seeds the chaining value; after
 * that, encryptBlock and decryptBlock each handle one ivLength-sized block. Encryption XORs the
 * plaintext into the register, encrypts it and keeps the ciphertext as the next register.
 * Decryption keeps the last two ciphertext blocks in two buffers that swap roles on each call,
 * chosen by swapFlag. The key is loaded by initEncrypt or initDecrypt.
 */
package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

public final class CbcMode
extends BaseCipherEngine
implements Cloneable, Serializable {
    /**
     * IV as last set, returned by getIV; the block calls never change it.
     */
    private byte[] iv;
    /**
     * Chaining value for encryption, holding the IV and then each ciphertext block produced;
     * decryption also uses it as one of its two alternating buffers.
     */
    private byte[] feedbackRegister;
    /**
     * Second decryption buffer, allocated zeroed by setIv and first filled by the first
     * decryptBlock call.
     */
    private byte[] nextFeedbackRegister;
    /**
     * currentRegister receives the incoming ciphertext and otherRegister holds the previous one;
     * each decryptBlock call points them at feedbackRegister or nextFeedbackRegister.
     */
    private byte[] currentRegister;
    private byte[] otherRegister;
    /**
     * True means the next decryptBlock saves into nextFeedbackRegister and XORs with
     * feedbackRegister; setIv and wipe reset it so the first block is XORed with the IV.
     */
    private boolean swapFlag = true;
    /**
     * Block length in bytes taken from the first IV; 0 means no IV yet, so setIv accepts any
     * length.
     */
    private int ivLength;


    @Override
    public int getSegmentLength() {
        return -1;
    }


    @Override
    public int getOutputSize(int inputLength) {
        // Block calls write as many bytes as they read, so output length equals input length.
        return inputLength;
    }


    @Override
    public void decodeParameters(byte[] input, int offset, int length) throws DataLengthException, InvalidModeParameterException, LengthMismatchException {
        try {
            BerElement octetItem = new BerOctetItem(0, true, 0, null, 0, 0);
            // Reads one BER octet string at offset, and its content bytes become the IV.
            BerDecoder.decode(input, offset, new BerElement[]{octetItem});
            this.setIv(octetItem.value, octetItem.valueOffset, octetItem.valueLength);
        }
        catch (BerDecodeException berDecodeException) {
            // Any decoding failure is reported as DataLengthException.
            throw new DataLengthException("Invalid BER encoding.");
        }
    }


    @Override
    public void setIv(byte[] input, int offset, int length) throws LengthMismatchException {
        // Once an IV is set, later ones must match its length: after a 16-byte IV, an 8-byte one
        // throws. wipe resets ivLength so any length is accepted again.
        if (this.ivLength != 0 && length != this.ivLength) {
            throw new LengthMismatchException(new StringBuffer().append("Incorrect IV Length. Should be ").append(this.ivLength).append(".").toString());
        }
        this.swapFlag = true;
        // Fresh arrays are allocated on every call, so the caller's array is copied and can be
        // reused.
        byte[] newIv = new byte[length];
        byte[] newRegister = new byte[length];
        byte[] newNextRegister = new byte[length];
        for (int i = 0; i < length; ++i) {
            // IV and chaining value start equal; the second decryption buffer stays zeroed.
            newIv[i] = newRegister[i] = input[offset++];
        }
        this.iv = newIv;
        this.feedbackRegister = newRegister;
        this.nextFeedbackRegister = newNextRegister;
        this.ivLength = length;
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
        byte[] copy = new byte[this.ivLength];
        for (int i = 0; i < this.ivLength; ++i) {
            copy[i] = this.iv[i];
        }
        return copy;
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
        // Each array is copied, so the clone continues the chain from the same point but advances
        // independently; its current and other registers are separate copies until its next
        // decryptBlock reassigns them.
        CbcMode cbcMode = new CbcMode();
        if (this.iv != null) {
            cbcMode.iv = this.iv.clone();
        }
        if (this.feedbackRegister != null) {
            cbcMode.feedbackRegister = this.feedbackRegister.clone();
        }
        if (this.nextFeedbackRegister != null) {
            cbcMode.nextFeedbackRegister = this.nextFeedbackRegister.clone();
        }
        if (this.currentRegister != null) {
            cbcMode.currentRegister = this.currentRegister.clone();
        }
        if (this.otherRegister != null) {
            cbcMode.otherRegister = this.otherRegister.clone();
        }
        cbcMode.swapFlag = this.swapFlag;
        cbcMode.ivLength = this.ivLength;
        return cbcMode;
    }


    @Override
    public int encryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
        for (int i = 0; i < this.ivLength; ++i) {
            // XORs the plaintext into the chaining value in place; for the first block that value
            // is the IV.
            this.feedbackRegister[i] = (byte)(this.feedbackRegister[i] ^ input[i + inputOffset]);
        }
        // The cipher must write exactly ivLength bytes at outputOffset, because those bytes become the next
        // register.
        int written = blockCipher.encrypt(this.feedbackRegister, 0, output, outputOffset);
        // Copied back from output so the ciphertext becomes the chaining value for the next call.
        for (int i = 0; i < this.ivLength; ++i) {
            this.feedbackRegister[i] = output[i + outputOffset];
        }
        return written;
    }


    @Override
    public int decryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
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
        // Consecutive calls swap roles: block 1 saves into nextFeedbackRegister and XORs with the
        // IV, block 2 saves into feedbackRegister and XORs with block 1's ciphertext.
        this.swapFlag = !this.swapFlag;
        for (int i = 0; i < this.ivLength; ++i) {
            // The ciphertext is saved before decrypt runs, so it survives as the next chaining
            // value even when output overlaps input.
            this.currentRegister[i] = input[i + inputOffset];
        }
        int written = blockCipher.decrypt(input, inputOffset, output, outputOffset);
        for (int i = 0; i < this.ivLength; ++i) {
            // Plaintext is the decrypted block XOR the previous ciphertext, or the IV for the
            // first block.
            output[i + outputOffset] = (byte)(output[i + outputOffset] ^ this.otherRegister[i]);
        }
        return written;
    }


    @Override
    public void wipe() {
        // Zeroes the IV and both chaining buffers; resetting ivLength lets the next setIv take any
        // length.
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
