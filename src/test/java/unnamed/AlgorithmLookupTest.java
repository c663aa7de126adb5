package unnamed;

import java.security.MessageDigest;
import java.util.Arrays;

import junit.framework.TestCase;

public class AlgorithmLookupTest extends TestCase
{
	private static byte[] sha1(BlockCipher2 digest, byte[] data) throws Exception
	{
		byte[] out = new byte[digest.getBlockSize()];
		digest.init();
		digest.update(data, 0, data.length);
		digest.doFinal(out, 0);
		return out;
	}

	public void testJavaProviderFindsWorkingSha1() throws Exception
	{
		Object[] out = ProviderFactory.create("Java").computeOutputs(new String[] { "SHA1" }, null, 5,
			new boolean[] { true }, new String[1], null, new String[0], new Provider[0]);

		assertTrue(out[0] instanceof Sha1Digest2);
		byte[] data = "abc".getBytes("US-ASCII");
		assertTrue(Arrays.equals(MessageDigest.getInstance("SHA-1").digest(data),
			sha1((BlockCipher2)out[0], data)));
	}

	public void testUnknownNameWithoutFallbackGivesNull()
	{
		assertNull(new JavaProvider().computeOutputs(new String[] { "MD9" }, null, 5,
			new boolean[] { true }, new String[1], null, new String[] { "Java" }, new Provider[1]));
	}

	/** An entry Java cannot make goes to the other providers, and the one that makes it is named. */
	public void testFallbackReachesOtherProviderAndNamesIt()
	{
		Provider other = new Provider() {
			public Object[] computeOutputs(String[] algorithms, String[] variants, int mode,
				boolean[] noFallback, String[] details, String label, String[] providerIds,
				Provider[] providers)
			{
				return new Object[] { "made:" + algorithms[0] };
			}

			public String getName()
			{
				return "Other";
			}
		};
		JavaProvider java = new JavaProvider();

		Object[] out = java.computeOutputs(new String[] { "SHA1", "MD9" }, null, 5,
			new boolean[2], new String[2], null, new String[] { "Java", "Other" },
			new Provider[] { null, other });
		assertEquals("made:MD9", out[1]);
		assertEquals(Arrays.asList("Java", "Other"), Arrays.asList(java.getProviderNames()));

		out = java.computeOutputs(new String[] { "MD9" }, null, 5, new boolean[1], new String[1],
			null, new String[] { "Other", "Java" }, new Provider[] { other, null });
		assertEquals("made:MD9", out[0]);
		assertEquals("Other", java.getProviderNames()[0]);
	}

	/** Padding boundaries (55, 56, 64 bytes) and several blocks, fed in uneven pieces. */
	public void testDigestEngineMatchesJdkSha1() throws Exception
	{
		int[] lengths = { 0, 55, 56, 63, 64, 65, 1000 };
		for (int i = 0; i < lengths.length; i++) {
			byte[] data = new byte[lengths[i]];
			for (int j = 0; j < data.length; j++) {
				data[j] = (byte)(j * 7 + 1);
			}
			DigestEngine md = DigestEngine.getInstance("SHA1", "Java");
			md.init();
			int half = data.length / 3;
			md.update(data, 0, half);
			md.update(data, half, data.length - half);
			assertTrue("length " + lengths[i], Arrays.equals(
				MessageDigest.getInstance("SHA-1").digest(data), md.digest()));
		}
	}

	public void testUnknownDigestIsRefused()
	{
		try {
			DigestEngine.getInstance("MD9", "Java");
			fail();
		}
		catch (CryptoException expected) {
		}
	}

	public void testMd4DigestStartsFromOtherValues() throws Exception
	{
		byte[] data = "abc".getBytes("US-ASCII");
		assertFalse(Arrays.equals(sha1(new Sha1Digest2(), data), sha1(new Md4Digest(), data)));
		assertTrue(((BlockCipher2)new Md4Digest().clone()) instanceof Md4Digest);
	}
}
