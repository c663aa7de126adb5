package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;

/**
 * A random source of this library's own ("Java") provider, whose state can be taken out as
 * bytes and restored from them. RestorableRandom itself holds no state beyond SecureRandom's; subclasses
 * that do override reset and call super.
 */
public class RestorableRandom extends SecureRandom
{
	public RestorableRandom()
	{
	}

	public String getProviderName()
	{
		return "Java";
	}

	/**
	 * Names the kind of record, which restore expects back with the state bytes.
	 */
	public String getAlgorithmName()
	{
		return getClass().getName();
	}

	/**
	 * The record's serialized form, or null if it cannot be written.
	 */
	public byte[] getStateBytes()
	{
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return bytes.toByteArray();
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Rebuilds a record from getStateBytes; null when the bytes do not hold a record of that
	 * algorithm.
	 */
	public static SecureRandom restore(String algorithm, byte[] state)
	{
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(state));
			Object record = in.readObject();
			in.close();
			if (record instanceof RestorableRandom &&
				((RestorableRandom)record).getAlgorithmName().equals(algorithm)) {
				return (RestorableRandom)record;
			}
		}
		catch (Exception e) {
		}
		return null;
	}

	public void copyFrom(RestorableRandom other)
	{
	}

	public void reset()
	{
	}

	/**
	 * Ends the record's use; its state is reset.
	 */
	public void close()
	{
		reset();
	}
}
