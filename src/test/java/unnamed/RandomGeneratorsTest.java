/*
 * Checks random-number classes from the outside. PseudoRandomGenerator, fed a fixed SHA-1
 * parameter object, must give the same bytes for the same seeds, different bytes for different
 * seeds, and the same continuation from a clone. DigestRandomGenerator must still produce bytes
 * after a serialization round trip and accept close. XorMaskState must change and then restore
 * arrays of each of four element types.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import junit.framework.TestCase;

public class RandomGeneratorsTest extends TestCase
{
	/** The caller's parameters: a SHA-1 digest and a nonce one digest block long. */
	static class Sha1Params implements AlgorithmParams
	{
		public void setLengths(int[] length)
		{
		}

		public String getAlgorithm()
		{
			return "SHA1Random";
		}

		public Digest getDigest()
		{
			return new Sha1Engine();
		}

		public byte[] getEncoded()
		{
			return null;
		}

		public byte[] getNonce()
		{
			// The same fixed bytes on every call, so every generator built from these parameters
			// gets an identical nonce and runs are repeatable.
			byte[] nonce = new byte[20];
			Arrays.fill(nonce, (byte)0x5a);
			return nonce;
		}

		public Object clone()
		{
			// Holds no state, so a fresh instance serves as the clone.
			return new Sha1Params();
		}
	}

	private static byte[] generate(byte[][] seeds, int length)
	{
		PseudoRandomGenerator prng = new PseudoRandomGenerator(new Sha1Params());
		for (int i = 0; i < seeds.length; i++) {
			prng.setSeed(seeds[i]);
		}
		byte[] out = new byte[length];
		// Asks in two calls, 30 then length - 30 (70 for 100), so the output must continue across
		// a call boundary that is not a multiple of SHA-1's 20-byte output.
		prng.generate(out, 0, 30);
		prng.generate(out, 30, length - 30);
		return out;
	}

	/** Output spans several digest blocks, before and after the reseed that mixes in the nonce. */
	public void testPseudoRandomGeneratorFollowsItsSeed()
	{
		byte[][] seed = { "seed one".getBytes() };
		byte[][] other = { "seed two".getBytes() };
		assertTrue(Arrays.equals(generate(seed, 100), generate(seed, 100)));
		assertFalse(Arrays.equals(generate(seed, 100), generate(other, 100)));

		byte[][] twice = { "seed one".getBytes(), "more".getBytes() };
		assertTrue(Arrays.equals(generate(twice, 100), generate(twice, 100)));
		// A second setSeed call is expected to change the stream, so it is not ignored.
		assertFalse(Arrays.equals(generate(seed, 100), generate(twice, 100)));
	}

	public void testPseudoRandomGeneratorCloneContinuesTheSameStream() throws Exception
	{
		PseudoRandomGenerator prng = new PseudoRandomGenerator(new Sha1Params());
		prng.setSeed("seed".getBytes());
		byte[] first = new byte[25];
		// Output is drawn before the copy is made; both must then yield the same 50 bytes.
		prng.generate(first, 0, first.length);

		PseudoRandomGenerator copy = (PseudoRandomGenerator)prng.clone();
		byte[] a = new byte[50];
		byte[] b = new byte[50];
		prng.generate(a, 0, a.length);
		copy.generate(b, 0, b.length);
		assertTrue(Arrays.equals(a, b));
	}

	public void testDigestRandomGeneratorSurvivesSerializationAndClose() throws Exception
	{
		DigestRandomGenerator stream = new DigestRandomGenerator(new RandomGenerator(), new Sha1Engine());
		stream.update("seed".getBytes());
		byte[] data = new byte[50];
		stream.generate(data, 0, data.length);
		assertFalse(Arrays.equals(new byte[50], data));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(stream);
		DigestRandomGenerator copy = (DigestRandomGenerator)new ObjectInputStream(
			new ByteArrayInputStream(bytes.toByteArray())).readObject();
		byte[] more = new byte[50];
		copy.generate(more, 0, more.length);
		// The copy's next 50 bytes are expected to differ from the first 50, so it does not replay
		// them.
		assertFalse(Arrays.equals(data, more));

		copy.close();
		stream.close();
	}

	public void testXorWithMaskTwiceRestoresEachArrayType()
	{
		Object[] arrays = {
			new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
			new short[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
				21, 22, 23, 24, 25, 26, 27, 28, 29, 30 },
			new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 },
			new long[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 } };
		// type indexes arrays in order (0 byte, 1 short, 2 int, 3 long) and is also the
		// XorMaskState type.
		for (int type = 0; type < 4; type++) {
			Object array = arrays[type];
			// deepToString on a one-element Object array prints the primitive array's contents,
			// taken before xorWithMask changes the array in place.
			String before = Arrays.deepToString(new Object[] { array });
			XorMaskState state = new XorMaskState(type);

			state.xorWithMask(array);
			assertFalse("type " + type, before.equals(Arrays.deepToString(new Object[] { array })));
			// XOR with the same mask twice gives back each element, since (x ^ m) ^ m = x.
			state.xorWithMask(array);
			assertEquals("type " + type, before, Arrays.deepToString(new Object[] { array }));
			state.wipe();
		}
	}
}
