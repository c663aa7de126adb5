/*
 * Implements cipher feedback over a BlockCipher passed in on each call, processing bitLength/8
 * bytes per step. The bit length comes from setParameters, setBitLength or decodeParameters and
 * should come before setIv. The first IV fixes the block size and, if no bit length was given,
 * makes one full block the segment. Both directions run through processFeedback, which encrypts
 * the shift register and XORs one keystream segment into the data; they differ only in whether
 * output or input is shifted back in. Both init methods refuse to run until an IV is set.
 */
package unnamed;

import java.io.Serializable;
import java.security.SecureRandom;

public final class CfbMode
extends BaseCipherEngine
implements Cloneable, Serializable {
    /**
     * IV as last set, kept for getIV; processing changes only feedbackRegister.
     */
    private byte[] iv;
    /**
     * Shift register that is encrypted on each step; it starts as the IV.
     */
    private byte[] feedbackRegister;
    /**
     * Holds the encrypted register; its first segment bytes are the keystream for the current
     * step.
     */
    private byte[] outputBuffer;
    /**
     * Block length in bytes, fixed by the first setIv; 0 means no IV yet.
     */
    private int ivLength;
    /**
     * Segment size in bits, a multiple of 8; 0 means not yet chosen.
     */
    private int bitLength;


    @Override
    public void setParameters(int[] params) throws InvalidModeParameterException {
        // A null or empty array leaves bitLength unchanged; if it is 0, setIv later sets it to
        // the full block.
        if (params == null || params.length == 0) {
            return;
        }
        // Only one value, the bit length, is accepted; two or more throw.
        if (params.length != 1) {
            throw new InvalidModeParameterException(new StringBuffer().append("Incorrect Number of Algorithm Parameters: ").append(params.length).append(" : expected one, bitLength.").toString());
        }
        this.setBitLength(params[0]);
    }


    @Override
    public int getOutputSize(int inputLength) {
        return inputLength;
    }


    @Override
    public void decodeParameters(byte[] input, int offset, int length) throws DataLengthException, InvalidModeParameterException, LengthMismatchException {
        try {
            BerSequenceStart versionItem = new BerSequenceStart(0, true, 0);
            BerEndMarker endMarker = new BerEndMarker();
            BerElement octetItem = new BerOctetItem(0, true, 0, null, 0, 0);
            // The order is version, IV octet string, bit length, end marker. The bit length is
            // applied before setIv so the size check uses it.
            BerInteger bitLengthItem = new BerInteger(0, true, 0, null, 0, 0, true);
            BerElement[] berElementArray = new BerElement[]{versionItem, octetItem, bitLengthItem, endMarker};
            BerDecoder.decode(input, offset, berElementArray);
            this.setBitLength(bitLengthItem.getValue());
            this.setIv(octetItem.value, octetItem.valueOffset, octetItem.valueLength);
        }
        catch (BerDecodeException berDecodeException) {
            // Any decoding failure is reported as DataLengthException.
            throw new DataLengthException("Invalid BER encoding.");
        }
    }


    public void setBitLength(int bitLength) throws InvalidModeParameterException {
        this.bitLength = bitLength;
        // Example: 12 gives 12/8*8 = 8, which differs from 12, so it throws; 64 gives 64 and
        // passes.
        if (this.bitLength / 8 * 8 != this.bitLength) {
            throw new InvalidModeParameterException("CFB can only be used in bit lengths that are multiples of eight.");
        }
    }


    @Override
    public void setIv(byte[] input, int offset, int length) throws LengthMismatchException {
        // Later IVs are copied into the arrays the first IV allocated.
        if (this.ivLength != 0) {
            if (length != this.ivLength) {
                throw new LengthMismatchException(new StringBuffer().append("Incorrect IV Length. Should be ").append(this.ivLength).append(".").toString());
            }
            // The bit length may have changed since the first IV, so the size check is repeated:
            // with a 16-byte block, bitLength 256 needs 32 bytes and throws.
            if (length < this.bitLength >> 3) {
                throw new LengthMismatchException("The bit length must be smaller than the block size.");
            }
            for (int i = 0; i < length; ++i) {
                this.iv[i] = this.feedbackRegister[i] = input[offset++];
            }
            return;
        }
        // Without an explicit bit length, a full block is processed per step.
        if (this.bitLength == 0) {
            // For example, a 16-byte IV gives bitLength 128.
            this.bitLength = length * 8;
        }
        // The segment cannot exceed the block: with bitLength 64, an IV of 8 or more bytes passes
        // and a 4-byte one throws.
        if (length < this.bitLength >> 3) {
            throw new LengthMismatchException("The bit length must be smaller than the block size.");
        }
        // outputBuffer is block-sized because the cipher writes a whole encrypted register into
        // it.
        this.iv = new byte[length];
        this.feedbackRegister = new byte[length];
        this.outputBuffer = new byte[length];
        for (int i = 0; i < length; ++i) {
            this.iv[i] = this.feedbackRegister[i] = input[offset++];
        }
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
        System.arraycopy(this.iv, 0, copy, 0, this.ivLength);
        return copy;
    }


    @Override
    public int getSegmentLength() {
        // -1 until a bit length is known; otherwise the segment size in bytes, e.g. 64 bits gives
        // 8.
        if (this.bitLength == 0) {
            return -1;
        }
        return this.bitLength / 8;
    }


    @Override
    public void initEncrypt(BlockCipher blockCipher, KeyMaterial keyMaterial, SecureRandom secureRandom) throws GeneratorException, LengthMismatchException {
        if (this.ivLength == 0) {
            throw new LengthMismatchException("CFB initialization vector not set.");
        }
        blockCipher.setEncryptKey(keyMaterial, secureRandom);
    }


    @Override
    public void initDecrypt(BlockCipher blockCipher, KeyMaterial keyMaterial, SecureRandom secureRandom) throws GeneratorException, LengthMismatchException {
        if (this.ivLength == 0) {
            throw new LengthMismatchException("CFB initialization vector not set.");
        }
        // CFB only ever runs the block cipher in the encrypt direction.
        blockCipher.setEncryptKey(keyMaterial, secureRandom);
    }


    @Override
    public int encryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // The ciphertext just written to output is what gets shifted into the register.
        return this.processFeedback(blockCipher, input, inputOffset, output, outputOffset, output, outputOffset);
    }


    // Encrypts the register, XORs one segment into the output and shifts the
    // segment taken from feedback into the register.
    public int processFeedback(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset, byte[] feedback, int feedbackOffset) {
        blockCipher.encrypt(this.feedbackRegister, 0, this.outputBuffer, 0);
        // With a 16-byte block and an 8-byte segment, keystream bytes 0..7 XOR the input, register
        // bytes 8..15 move to 0..7, and the 8 feedback bytes fill 8..15; a full-block segment
        // moves nothing and replaces the whole register.
        int segmentLength = this.bitLength >> 3;
        for (int i = 0; i < segmentLength; ++i) {
            output[i + outputOffset] = (byte)(input[i + inputOffset] ^ this.outputBuffer[i]);
        }
        System.arraycopy(this.feedbackRegister, segmentLength, this.feedbackRegister, 0, this.feedbackRegister.length - segmentLength);
        // This must follow the XOR loop: when encrypting, feedback is the output just written, and
        // when decrypting it is the ciphertext input.
        System.arraycopy(feedback, feedbackOffset, this.feedbackRegister, this.feedbackRegister.length - segmentLength, segmentLength);
        // Returns the segment length rather than the cipher's byte count, so callers advance one
        // segment per call.
        return segmentLength;
    }


    @Override
    public int decryptBlock(BlockCipher blockCipher, byte[] input, int inputOffset, byte[] output, int outputOffset) {
        // The ciphertext input is what gets shifted into the register, keeping it in step with the
        // encrypting side.
        return this.processFeedback(blockCipher, input, inputOffset, output, outputOffset, input, inputOffset);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each array is copied into a new instance, so the clone's register advances
        // independently.
        CfbMode cfbMode = new CfbMode();
        if (this.iv != null) {
            cfbMode.iv = this.iv.clone();
        }
        if (this.feedbackRegister != null) {
            cfbMode.feedbackRegister = this.feedbackRegister.clone();
        }
        if (this.outputBuffer != null) {
            cfbMode.outputBuffer = this.outputBuffer.clone();
        }
        cfbMode.ivLength = this.ivLength;
        cfbMode.bitLength = this.bitLength;
        return cfbMode;
    }


    @Override
    public void wipe() {
        super.wipe();
        // Zeroes, then drops, the IV and registers; ivLength 0 makes the next setIv allocate
        // fresh arrays. bitLength is kept, so the next IV must still be at least that many bytes.
        if (this.iv != null) {
            CryptoUtils.zeroize(this.iv);
        }
        this.iv = null;
        if (this.feedbackRegister != null) {
            CryptoUtils.zeroize(this.feedbackRegister);
        }
        this.feedbackRegister = null;
        if (this.outputBuffer != null) {
            CryptoUtils.zeroize(this.outputBuffer);
        }
        this.outputBuffer = null;
        this.ivLength = 0;
    }


    public void finalize() {
        this.wipe();
    }
}
