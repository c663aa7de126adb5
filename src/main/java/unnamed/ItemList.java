/*
 * Collects ItemEntry objects in insertion order; getItems returns the field itself, so callers'
 * changes alter this list.
 */
package unnamed;

import java.util.Vector;

public class ItemList
{
	private Vector items;


	public ItemList()
	{
		items = new Vector();
	}


	public void addItem(String name, PropertyMap map)
	{
		items.addElement(new ItemEntry(name, map));
	}


	public Vector getItems()
	{
		return items;
	}


}


// end class ItemList
