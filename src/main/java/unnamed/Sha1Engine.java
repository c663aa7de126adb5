/*
 * Computes SHA-1 hashes. update feeds bytes into a 64-byte block and compresses each full block
 * into the five chaining values. doFinal pads the message through update, writes those values out
 * and resets. clone carries the running state into whatever object copy() returns, so a subclass
 * decides the class of its clones.
 */
package unnamed;

import java.io.Serializable;

/**
 * The SHA-1 digest (FIPS 180-1): 64-byte input blocks, a 20-byte result. The chaining values
 * state0..state4 and the byte count are open to subclasses, which set their own start values
 * in reset().
 */
public class Sha1Engine implements Digest, ByteDigest, CopyableDigest, Cloneable,
	Serializable
{
	long byteCount;
	int state0;
	int state1;
	int state2;
	int state3;
	int state4;
	private byte[] block = new byte[64];

	public Sha1Engine()
	{
		reset();
	}

	public int getDigestSize()
	{
		return 20;
	}

	public int getInputBlockSize()
	{
		return 64;
	}

	public String getName()
	{
		return "SHA1";
	}

	public void init()
	{
		reset();
	}

	public void reset()
	{
		byteCount = 0;

		state0 = 0x67452301;
		state1 = 0xefcdab89;
		state2 = 0x98badcfe;
		state3 = 0x10325476;
		state4 = 0xc3d2e1f0;
	}

	public void update(byte[] input, int offset, int length) throws DataLengthException
	{
		if (offset < 0 || length < 0 || offset + length > input.length) {
			throw new DataLengthException("Input buffer too short.");
		}
		for (int i = 0; i < length; i++) {
			// byteCount mod 64 is the next free slot in block.
			block[(int)(byteCount & 63)] = input[offset + i];
			byteCount++;
			// A block is compressed as soon as it fills, so block never waits with 64 pending
			// bytes.
			if ((byteCount & 63) == 0) {
				compress();
			}
		}
	}

	/**
	 * Pads the input to a whole block with its bit length, writes the 20 result bytes big-endian
	 * and starts over.
	 */
	public void doFinal(byte[] output, int offset) throws DataLengthException
	{
		if (offset < 0 || output.length - offset < 20) {
			throw new DataLengthException("Output buffer too short.");
		}
		// The bit length is taken before the padding goes in, because update advances byteCount.
		long bits = byteCount << 3;
		byte[] pad = new byte[72];
		// The padding makes the 8-byte length field end on a block boundary, and padLength counts
		// the 0x80 byte plus the zeros. For example, byteCount 3 gives ((119-3)&63)+1 = 53, and
		// 3+53+8 = 64.
		int padLength = (int)((119 - (byteCount & 63)) & 63) + 1;

		pad[0] = (byte)0x80;
		for (int i = 0; i < 8; i++) {
			pad[padLength + i] = (byte)(bits >>> (56 - 8 * i));
		}
		update(pad, 0, padLength + 8);

		int[] state = { state0, state1, state2, state3, state4 };
		for (int i = 0; i < 5; i++) {
			output[offset + 4 * i] = (byte)(state[i] >>> 24);
			output[offset + 4 * i + 1] = (byte)(state[i] >>> 16);
			output[offset + 4 * i + 2] = (byte)(state[i] >>> 8);
			output[offset + 4 * i + 3] = (byte)state[i];
		}
		// Resetting leaves the engine ready for the next message.
		reset();
	}

	private void compress()
	{
		int[] w = new int[80];

		for (int i = 0; i < 16; i++) {
			// Loads the words big-endian; only the top byte skips masking, since its sign-extended
			// bits shift out.
			w[i] = (block[4 * i] << 24) | ((block[4 * i + 1] & 0xff) << 16) |
				((block[4 * i + 2] & 0xff) << 8) | (block[4 * i + 3] & 0xff);
		}
		for (int i = 16; i < 80; i++) {
			int t = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
			// In the message schedule, each later word is the XOR of four earlier ones, rotated
			// left by one.
			w[i] = (t << 1) | (t >>> 31);
		}

		int a = state0, b = state1, c = state2, d = state3, e = state4;

		for (int i = 0; i < 80; i++) {
			int f;
			if (i < 20) {
				f = ((b & c) | (~b & d)) + 0x5a827999;
			} else if (i < 40) {
				f = (b ^ c ^ d) + 0x6ed9eba1;
			} else if (i < 60) {
				f = ((b & c) | (b & d) | (c & d)) + 0x8f1bbcdc;
			} else {
				f = (b ^ c ^ d) + 0xca62c1d6;
			}
			// f already includes the round constant; a is rotated left by five, and e and the
			// schedule word are added.
			int t = ((a << 5) | (a >>> 27)) + f + e + w[i];
			e = d;
			d = c;
			c = (b << 30) | (b >>> 2);
			b = a;
			a = t;
		}

		state0 += a;
		state1 += b;
		state2 += c;
		state3 += d;
		state4 += e;
	}

	public void clear()
	{
		for (int i = 0; i < block.length; i++) {
			block[i] = 0;
		}
		reset();
	}

	public Sha1Engine copy()
	{
		return new Sha1Engine();
	}

	/**
	 * A copy of the same class (through copy()) carrying the running state.
	 */
	public Object clone()
	{
		Sha1Engine digest = copy();

		digest.byteCount = byteCount;
		digest.state0 = state0;
		digest.state1 = state1;
		digest.state2 = state2;
		digest.state3 = state3;
		digest.state4 = state4;
		digest.block = block.clone();
		return digest;
	}
}
