package unnamed;

import java.util.Hashtable;

/**
 * The entries of one ini section, by name.
 */
public class PropertyMap extends Hashtable
{
	public String getValue(String key)
	{
		return (String) get(key);
	}
}
