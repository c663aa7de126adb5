/*
 * Writes a seven-item catalog to a temporary file, runs ItemListLoader over it for two
 * ProductIdentity entries and checks which sections reach the ItemList. Product, language, version
 * and sequence name match regardless of case. Item3 differs in version, Item4 in sequence name,
 * Item6 in language, and Item7 names no requested product. Item2 matches Item1 in every field but
 * has ItemSeqData 40 against the entry's 50, so only Item1 (100) and Item5 are kept, in catalog
 * order.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Catalog selection: the liveupdt.tri sections that ItemSeqFilter lets through for the PVL
 * entries of a session.
 */
public class ItemListLoaderTest extends TestCase
{
	private static final String CATALOG = "; catalog\n"
			+ "[Header]\nProductName=Alpha\nVersion=1.0\nLanguage=English\n"
			+ "[Item1]\nProductName=Alpha\nVersion=1.0\nLanguage=English\nItemSeqName=core\n"
			+ "ItemSeqData=100\nFileName=alpha100.zip\nActionItem=\"run.sh\"\n"
			+ "[Item2]\nProductName=ALPHA\nVersion=1.0\nLanguage=english\nItemSeqName=CORE\n"
			+ "ItemSeqData=40\nFileName=alpha40.zip\n"
			+ "[Item3]\nProductName=Alpha\nVersion=2.0\nLanguage=English\nItemSeqName=core\n"
			+ "ItemSeqData=300\nFileName=alpha2.zip\n"
			+ "[Item4]\nProductName=Alpha\nVersion=1.0\nLanguage=English\nItemSeqName=extras\n"
			+ "ItemSeqData=300\nFileName=extras.zip\n"
			+ "[Item5]\nProductName=beta\nVersion=3\nLanguage=ENGLISH\nItemSeqName=any\n"
			+ "ItemSeqData=7\nFileName=beta.zip\n"
			+ "[Item6]\nProductName=Beta\nVersion=3\nLanguage=French\nItemSeqData=9\n"
			+ "FileName=beta-fr.zip\n"
			+ "[Item7]\nProductName=Gamma\nVersion=1\nLanguage=English\nFileName=gamma.zip\n";


	public void testFilterPicksTheItemsForThePvlEntries() throws Exception
	{
		File tri = File.createTempFile("liveupdt", ".tri");
		try
		{
			FileOutputStream out = new FileOutputStream(tri);
			out.write(CATALOG.getBytes("ISO-8859-1"));
			out.close();

			Vector products = new Vector();
			products.addElement(new ProductIdentity("alpha", "English", "1.0", "Core", 50));
			products.addElement(new ProductIdentity("Beta", "english", "3", null, 0));
			ItemList items = new ItemList();
			new ItemListLoader(items, products, tri).parse();

			Vector picked = items.getItems();
			assertEquals(2, picked.size());
			ItemEntry first = (ItemEntry) picked.elementAt(0);
			assertEquals("Item1", first.name);
			assertEquals("alpha100.zip", first.getValue("FileName"));
			// The quotes around the ActionItem value are expected to be stripped.
			assertEquals("run.sh", first.getValue("ActionItem"));
			assertEquals("Item5", ((ItemEntry) picked.elementAt(1)).name);
		} finally
		{
			tri.delete();
		}
	}
}
