package unnamed;

/**
 * A digest that can make a fresh instance of its own algorithm.
 */
public interface CopyableDigest
{
	/**
	 * Returns a new instance of the same algorithm, in its start state.
	 */
	public Sha1Engine copy();
}
