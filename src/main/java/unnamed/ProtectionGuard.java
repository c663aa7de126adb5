package unnamed;

import java.security.SecureRandom;

/**
 * Keeps a byte[] or int[] masked in memory: while locked, the array holds its contents XORed
 * with a random mask of the same length. lock and unlock (and suspend and resume, their names
 * around serialization) do nothing when already in that state.
 */
public class ProtectionGuard
{
	private Object data;
	private byte[] mask;
	private boolean locked;
	private boolean released;

	ProtectionGuard(Object data)
	{
		this.data = data;
		this.mask = newMask();
	}

	private byte[] newMask()
	{
		byte[] bytes = null;
		if (data instanceof byte[]) {
			bytes = new byte[((byte[])data).length];
		} else if (data instanceof int[]) {
			bytes = new byte[((int[])data).length * 4];
		}
		if (bytes != null) {
			new SecureRandom().nextBytes(bytes);
		}
		return bytes;
	}

	/** XORs the mask into the array, which both masks and unmasks it. */
	private void toggle()
	{
		if (data instanceof byte[]) {
			byte[] b = (byte[])data;
			for (int i = 0; i < b.length; i++) {
				b[i] ^= mask[i];
			}
		} else if (data instanceof int[]) {
			int[] n = (int[])data;
			for (int i = 0; i < n.length; i++) {
				n[i] ^= (mask[4 * i] << 24) | ((mask[4 * i + 1] & 0xff) << 16) |
					((mask[4 * i + 2] & 0xff) << 8) | (mask[4 * i + 3] & 0xff);
			}
		}
	}

	/** A copy of a byte array as it reads unmasked. */
	byte[] clearCopy(byte[] array)
	{
		byte[] copy = (byte[])array.clone();
		if (locked && array == data) {
			for (int i = 0; i < copy.length; i++) {
				copy[i] ^= mask[i];
			}
		}
		return copy;
	}

	/** True when there is an array this guard can mask. */
	public boolean isValid()
	{
		return mask != null;
	}

	/** True until the guard is released. */
	public boolean isActive()
	{
		return !released;
	}

	public void lock()
	{
		if (!locked && isValid()) {
			toggle();
			locked = true;
		}
	}

	public void unlock()
	{
		if (locked) {
			toggle();
			locked = false;
		}
	}

	public void suspend()
	{
		unlock();
	}

	public void resume()
	{
		lock();
	}

	/** Leaves the array unmasked and the guard inactive. */
	public void release()
	{
		unlock();
		released = true;
	}

	/** Masks the array again under a new mask. */
	public void refresh()
	{
		unlock();
		mask = newMask();
		released = false;
		lock();
	}
}
