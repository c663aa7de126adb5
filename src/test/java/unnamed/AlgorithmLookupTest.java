/*
 * Tests algorithm lookup across providers and two digest engines. JavaProvider makes each entry it
 * can itself, hands the others to the listed providers unless the entry's no-fallback flag is set,
 * and then names the provider that made each entry.
 */
package unnamed;

import java.util.Arrays;

import junit.framework.TestCase;

public class AlgorithmLookupTest extends TestCase
{
	/**
	 * Runs one full digest pass: init, feed all of data, then write the result into a buffer sized
	 * by getDigestSize.
	 */
	private static byte[] sha1(Digest digest, byte[] data) throws Exception
	{
		byte[] out = new byte[digest.getDigestSize()];
		digest.init();
		digest.update(data, 0, data.length);
		digest.doFinal(out, 0);
		return out;
	}

	public void testUnknownNameWithoutFallbackGivesNull()
	{
		// The only entry has its no-fallback flag set, so an unknown name yields null instead of a
		// lookup elsewhere.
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

		// The slot for "Java" is null while "Other" is given; SHA1 is made by Java and MD9 falls
		// through to Other.
		Object[] out = java.computeOutputs(new String[] { "SHA1", "MD9" }, null, 5,
			new boolean[2], new String[2], null, new String[] { "Java", "Other" },
			new Provider[] { null, other });
		assertEquals("made:MD9", out[1]);
		assertEquals(Arrays.asList("Java", "Other"), Arrays.asList(java.getProviderNames()));

		// With Other listed first, the entry is still named by the provider that made it.
		out = java.computeOutputs(new String[] { "MD9" }, null, 5, new boolean[1], new String[1],
			null, new String[] { "Other", "Java" }, new Provider[] { other, null });
		assertEquals("made:MD9", out[0]);
		assertEquals("Other", java.getProviderNames()[0]);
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

	public void testReversedSha1EngineStartsFromOtherValues() throws Exception
	{
		byte[] data = "abc".getBytes("US-ASCII");
		assertFalse(Arrays.equals(sha1(new Sha1Engine(), data), sha1(new ReversedSha1Engine(), data)));
		assertTrue(((Digest)new ReversedSha1Engine().clone()) instanceof ReversedSha1Engine);
	}
}
