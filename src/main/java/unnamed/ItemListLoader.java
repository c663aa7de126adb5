package unnamed;

import java.io.File;
import java.util.Vector;

public class ItemListLoader extends IniParser
{
	private ItemList itemList;


	/**
	 *  Constructs the loader with the given ItemList, Vector of products, and the
	 *  .ini file to process.
	 */
	public ItemListLoader(ItemList itemList, Vector products, File file)
	{
		super(file, "ISO-8859-1");
		this.itemList = itemList;
		// use this filter to accept only applicable items
		setFilter(new ItemSeqFilter(products));
	}


	/**
	 *  Parses the .ini file.
	 */
	@Override
	public void parse()
	{
		// parse all the sections
		super.parse();

		// now process the sections one at a time
		for (int i = 0; i < sections.size(); i++)
		{
			IniSection section = sections.get(i);
			// create and populate an ItemEntry object
			itemList.addItem(section.name, section.getProperties());
		}

	}


}


// end class ItemListLoader
