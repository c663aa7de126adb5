package unnamed;

/**
 * A message digest run in steps: init (or reset), any number of update calls, then doFinal,
 * which writes getDigestSize() bytes and starts the digest over.
 */
public interface Digest
{
	/** The length of the result doFinal writes. */
	public int getDigestSize();

	/** The length of one input block the digest compresses at a time. */
	public int getInputBlockSize();

	public String getName();

	public void init();

	public void update(byte[] input, int offset, int length)
		throws DataLengthException;

	public void doFinal(byte[] output, int offset)
		throws DataLengthException;

	public void reset();

	/** Wipes the buffered input and starts over. */
	public void clear();

	public Object clone();
}
