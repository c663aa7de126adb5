/*
 * Exception that forwards a location tag and message to CachedStackException.
 */
package unnamed;

public class StorageException extends CachedStackException
{
	public StorageException() {}

	public StorageException(String livedAt, String msg)
	{
		super(livedAt, msg);
	}
}
