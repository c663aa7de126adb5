/*
 * Exception that passes a location tag and message to CachedStackException.
 */
package unnamed;

public class ConfigurationException extends CachedStackException
{
	public ConfigurationException() {}

	public ConfigurationException(String livedAt, String msg)
	{
		super(livedAt, msg);
	}
}
