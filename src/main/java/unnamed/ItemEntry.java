/*
 * Pairs an item name with its PropertyMap, so callers read the item's settings by key through
 * getValue.
 */
package unnamed;

public class ItemEntry
{
	public String name;
	private PropertyMap properties;


	public ItemEntry()
	{
        properties = new PropertyMap();
	}
	public ItemEntry(String name, PropertyMap properties)
	{
		this.name = name;
		this.properties = properties;
	}


	public String getValue(String key)
	{
		return properties.getValue(key);
	}


}


// end class ItemEntry
