package junit.extensions;

import junit.framework.TestCase;

/**
 * A TestCase that reads its settings from the system properties (e.g. -Dstress.threads=4).
 */
public abstract class ConfigurableTestCase extends TestCase
{
	public ConfigurableTestCase(String name)
	{
		super(name);
	}

	/**
	 * The setting as an int; 0 when it is not set.
	 */
	public int getInteger(String key)
	{
		return Integer.getInteger(key, 0).intValue();
	}
}
