package unnamed;

/**
 * Keeps a byte[] or int[] masked in memory: while locked, the array holds its contents XORed
 * with an XorMaskState's random mask. lock and unlock (and suspend and resume, their names
 * around serialization) do nothing when already in that state.
 */
public class ProtectionGuard
{
	private Object data;
	private XorMaskState mask;
	private boolean locked;
	private boolean released;

	ProtectionGuard(Object data)
	{
		this.data = data;
		this.mask = newMask();
	}

	/** A mask of XorMaskState's type for the array (0 byte[], 2 int[]); null for others. */
	private XorMaskState newMask()
	{
		if (data instanceof byte[]) {
			return new XorMaskState(0);
		}
		if (data instanceof int[]) {
			return new XorMaskState(2);
		}
		return null;
	}

	/** A copy of a byte array as it reads unmasked. */
	byte[] clearCopy(byte[] array)
	{
		byte[] copy = array.clone();
		if (locked && array == data) {
			mask.xorWithMask(copy);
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
			mask.xorWithMask(data);
			locked = true;
		}
	}

	public void unlock()
	{
		if (locked) {
			mask.xorWithMask(data);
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
