package unnamed;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * Shared helpers of the crypto classes: the guards that keep secrets masked in memory, wiping of
 * arrays, and the shared random generator.
 */
public class CryptoUtils
{
	/** The shared random source, seeded from the system; callers may add seed material. */
	public static final Generator generator = new Generator();

	/**
	 * A SecureRandom with the calls XorMaskState makes on it.
	 */
	public static class Generator extends SecureRandom
	{
		public void generate(byte[] data, int offset, int length)
		{
			byte[] bytes = randomBytes(length);
			System.arraycopy(bytes, 0, data, offset, length);
			wipe(bytes);
		}

		public byte[] randomBytes(int length)
		{
			byte[] bytes = new byte[length];
			nextBytes(bytes);
			return bytes;
		}

		public short nextShort()
		{
			return (short)next(16);
		}
	}

	/** Guards the array and masks it at once. */
	public static ProtectionGuard createGuard(Object array)
	{
		ProtectionGuard guard = new ProtectionGuard(array);
		guard.lock();
		return guard;
	}

	/** Guards the array, which stays unmasked until the guard is locked. */
	public static ProtectionGuard attachGuard(byte[] array)
	{
		return new ProtectionGuard(array);
	}

	/** Unmasks the array and ends its guard; a null guard is ignored. */
	public static void releaseGuard(Object array, ProtectionGuard guard)
	{
		if (guard != null) {
			guard.release();
		}
	}

	/** A copy of the guarded array with its contents unmasked. */
	public static byte[] xorWithGuard(byte[] array, ProtectionGuard guard)
	{
		return guard.clearCopy(array);
	}

	/**
	 * Zeroes a primitive array (byte, short, int, long or char) in place; anything else,
	 * including null, is left alone.
	 */
	public static void wipe(Object array)
	{
		if (array instanceof byte[]) {
			Arrays.fill((byte[])array, (byte)0);
		} else if (array instanceof short[]) {
			Arrays.fill((short[])array, (short)0);
		} else if (array instanceof int[]) {
			Arrays.fill((int[])array, 0);
		} else if (array instanceof long[]) {
			Arrays.fill((long[])array, 0L);
		} else if (array instanceof char[]) {
			Arrays.fill((char[])array, '\0');
		}
	}

	public static void erase(byte[] array)
	{
		wipe(array);
	}
}
