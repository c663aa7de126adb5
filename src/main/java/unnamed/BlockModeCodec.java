package unnamed;

import java.security.SecureRandom;

/**
 * The engine CipherWrapper runs: a block cipher in a mode (CBC, CFB or ECB) with a padding. Data
 * goes through in units of the mode's segment (CFB) or else the cipher's block; what does not
 * fill a unit waits for the next call or the final one. start guards the cipher's key between
 * calls and finish lifts the guard for the work.
 */
public class BlockModeCodec implements CipherEngine
{
	private String algorithm;
	private BlockCipher cipher;
	private BaseCipherEngine mode;
	private Padding padding;
	private byte[] pending;
	private int pendingLength;

	public BlockModeCodec(String algorithm, BlockCipher cipher, BaseCipherEngine mode,
		Padding padding)
	{
		this.algorithm = algorithm;
		this.cipher = cipher;
		this.mode = mode;
		this.padding = padding;
	}

	private int unit()
	{
		int segment = this.mode.getSegmentLength();
		return (segment > 0) ? segment : this.cipher.getBlockSize();
	}

	public void setParameters(int[] params) throws BadParameterException
	{
		this.mode.setParameters(params);
	}

	public String getAlgorithm()
	{
		return this.algorithm;
	}

	/**
	 * The key length comes from the key material itself.
	 */
	public void setKeyLength(int length)
	{
	}

	public void initEncrypt(KeyMaterial key, SecureRandom random) throws GeneratorException
	{
		try {
			this.mode.initEncrypt(this.cipher, key, random);
		}
		catch (LengthMismatchException e) {
			throw new GeneratorException(e.getMessage());
		}
		this.pending = new byte[2 * unit()];
		this.pendingLength = 0;
	}

	public void initDecrypt(KeyMaterial key, SecureRandom random) throws GeneratorException
	{
		try {
			this.mode.initDecrypt(this.cipher, key, random);
		}
		catch (LengthMismatchException e) {
			throw new GeneratorException(e.getMessage());
		}
		this.pending = new byte[2 * unit()];
		this.pendingLength = 0;
	}

	public void reset()
	{
		CryptoUtils.zeroize(this.pending);
		this.pendingLength = 0;
		this.mode.wipe();
		this.cipher.wipe();
	}

	public void start()
	{
		this.cipher.guardKey();
	}

	public void finish()
	{
		this.cipher.unguardKey();
	}

	public Object clone() throws CloneNotSupportedException
	{
		BlockModeCodec copy = (BlockModeCodec)super.clone();
		copy.cipher = (BlockCipher)this.cipher.clone();
		copy.mode = (BaseCipherEngine)this.mode.clone();
		if (this.pending != null) {
			copy.pending = this.pending.clone();
		}
		return copy;
	}

	/**
	 * Takes the IV (the mode's raw parameter bytes).
	 */
	public void decode(byte[] inBuf, int inOff, int length) throws DataLengthException
	{
		try {
			this.mode.setIv(inBuf, inOff, length);
		}
		catch (LengthMismatchException e) {
			throw new DataLengthException(e.getMessage());
		}
	}

	/**
	 * The most output length more input bytes can give, in either direction.
	 */
	public int getOutputSize(int length)
	{
		return this.padding.getPaddedLength(this.pendingLength + length, unit());
	}

	/**
	 * Takes in the input and runs every whole unit of it through the mode; with holdLast the last
	 * whole unit stays pending once the input is used up. Returns the bytes written.
	 */
	private int run(boolean encrypting, byte[] inBuf, int inOff, int length, byte[] outBuf,
		int outOff, boolean holdLast)
	{
		int unit = unit();
		int written = 0;

		while (true) {
			if (length > 0 && this.pendingLength < this.pending.length) {
				int take = Math.min(length, this.pending.length - this.pendingLength);
				System.arraycopy(inBuf, inOff, this.pending, this.pendingLength, take);
				this.pendingLength += take;
				inOff += take;
				length -= take;
				continue;
			}
			if (this.pendingLength < unit || (holdLast && this.pendingLength == unit && length == 0)) {
				return written;
			}
			if (encrypting) {
				this.mode.encryptBlock(this.cipher, this.pending, 0, outBuf, outOff + written);
			} else {
				this.mode.decryptBlock(this.cipher, this.pending, 0, outBuf, outOff + written);
			}
			written += unit;
			this.pendingLength -= unit;
			System.arraycopy(this.pending, unit, this.pending, 0, this.pendingLength);
		}
	}

	/**
	 * Runs a last part shorter than a unit, which only a segment mode (CFB) can take: the unit is
	 * filled up with zeros and only the part's own bytes are written.
	 */
	private int runPart(boolean encrypting, byte[] outBuf, int outOff)
	{
		if (this.pendingLength == 0) {
			return 0;
		}
		if (this.mode.getSegmentLength() <= 0) {
			throw new IllegalStateException("Data length is not a multiple of the block size.");
		}
		int length = this.pendingLength;
		byte[] block = new byte[unit()];
		for (int i = length; i < block.length; i++) {
			this.pending[i] = 0;
		}
		if (encrypting) {
			this.mode.encryptBlock(this.cipher, this.pending, 0, block, 0);
		} else {
			this.mode.decryptBlock(this.cipher, this.pending, 0, block, 0);
		}
		System.arraycopy(block, 0, outBuf, outOff, length);
		CryptoUtils.zeroize(block);
		this.pendingLength = 0;
		return length;
	}

	/** Encrypts input (CipherWrapper.encryptUpdate). */
	public int encryptUpdate(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff)
	{
		return run(true, inBuf, inOff, length, outBuf, outOff, false);
	}

	/** Ends encryption: pads and encrypts what is pending (CipherWrapper.encryptFinal). */
	public int encryptFinal(byte[] outBuf, int outOff)
	{
		try {
			this.pendingLength = this.padding.pad(this.pending, 0, this.pendingLength,
				unit(), null, null);
		}
		catch (PaddingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		int written = run(true, null, 0, 0, outBuf, outOff, false);
		return written + runPart(true, outBuf, outOff + written);
	}

	/**
	 * Decrypts input (CipherWrapper.decryptUpdate); with a padding the last unit waits for the
	 * final call.
	 */
	public int decryptUpdate(byte[] inBuf, int inOff, int length, byte[] outBuf, int outOff)
	{
		return run(false, inBuf, inOff, length, outBuf, outOff, this.padding.isComplete());
	}

	/**
	 * Ends decryption: decrypts what is pending and strips the padding
	 * (CipherWrapper.decryptFinal). Data that does not end in valid padding is refused.
	 */
	public int decryptFinal(byte[] outBuf, int outOff)
	{
		if (this.padding.isComplete() && this.pendingLength != unit()) {
			throw new IllegalStateException("Data length is not a multiple of the block size.");
		}
		byte[] last = new byte[unit()];
		int length = run(false, null, 0, 0, last, 0, false);
		length += runPart(false, last, length);
		try {
			length = this.padding.unpad(last, 0, length, null);
		}
		catch (PaddingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		System.arraycopy(last, 0, outBuf, outOff, length);
		CryptoUtils.zeroize(last);
		return length;
	}
}
