/*
 * Decides which "Item" sections of an .ini file are accepted. For each product it tracks, by the
 * product's index in the Vector, the highest ItemSeqData number accepted so far. accept hands the
 * section to matches for the first product whose ProductName, Version, Language and optional
 * ItemSeqName agree case-insensitively after re-encoding from ISO-8859-1 to UTF-8. matches also
 * rejects sections whose number is not above the product's own sequence number. Because the stored
 * maxima persist across calls, the result depends on the order in which sections are presented.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;
import com.lanretro.liveupdate.Utils;

import java.util.Vector;

public class ItemSeqFilter implements ItemFilter
{
    public Vector products;
    public long[] sequenceNumbers;

	public ItemSeqFilter(Vector products)
	{
		this.products = products;

		// populate array of sequence numbers, one for each product (i.e. item type name)
		sequenceNumbers = new long[products.size()];
        // A value of 0 here means that no numbered section has been accepted yet for that product.
        for (int i=0; i<sequenceNumbers.length; i++)
        {
            sequenceNumbers[i] = 0;
        }
	}


	public boolean accept(IniSection section)
	{
		// Sections whose name is null or lacks the "Item" prefix are rejected before any product
		// is checked.
		if ( section.name == null ||
			!section.name.startsWith("Item") )
		{
			return false;
		}

		// Only the first matching product decides; every path inside the match returns.
		for (int i=0; i<products.size(); i++)
		{
			ProductIdentity product = (ProductIdentity)products.elementAt(i);

			if ( matches( product, section ) )
			{
				long maxSeqNum = sequenceNumbers[i];

                String value = section.getValue("ItemSeqData");
				if (value != null)
				{
                    try
                    {
                        long seqNum = Long.parseLong(value);
                        // Example: with a stored maximum of 77, a section numbered 89 is accepted
                        // and stores 89; a later section numbered 80 for the same product fails
                        // this test and is then rejected, because the maximum is no longer 0.
                        if ( seqNum > maxSeqNum )
                        {
                            // set greatest sequence number
                            sequenceNumbers[i] = seqNum;
                            return true;
                        }
                    }
                    catch(NumberFormatException e)
                    {
                        // An unparseable number falls through to the zero check below, so such a
                        // section is accepted only while nothing numbered has been accepted.
                        Logger.logException(e);
						// invalid sequence number
                    }
				}

                // Sections without ItemSeqData pass only until a numbered section has been
                // accepted for this product.
                if (maxSeqNum == 0)
                {
                    // no sequence number specified or set yet
                    return true;
                }

                return false;	// stop checking
			} // if matches
		} // loop through products

		return false;
	}


	/**
	 *  Checks whether the given section describes a newer item for the given product.
	 */
	private boolean matches(ProductIdentity product, IniSection section)
	{
		try
		{
			String sectionValue = section.getValue("ProductName");
            sectionValue = Utils.reencode(sectionValue, "ISO-8859-1", "UTF-8");
            if (!product.getProductName().equalsIgnoreCase(sectionValue))
			{
				return false;
			}

			sectionValue = section.getValue("Version");
            sectionValue = Utils.reencode(sectionValue, "ISO-8859-1", "UTF-8");
            if (!product.getVersion().equalsIgnoreCase(sectionValue))
			{
				return false;
			}

			sectionValue = section.getValue("Language");
            sectionValue = Utils.reencode(sectionValue, "ISO-8859-1", "UTF-8");
            if (!product.getLanguage().equalsIgnoreCase(sectionValue))
			{
				return false;
			}

            sectionValue = section.getValue("ItemSeqName");
            sectionValue = Utils.reencode(sectionValue, "ISO-8859-1", "UTF-8");
            String typeNameProduct= product.getTypeName();
            // A product with a null type name matches any ItemSeqName.
            if (typeNameProduct!=null && !typeNameProduct.equalsIgnoreCase(sectionValue))
            {
                return false;
            }

			// say for instance that we're at sequence number # 89.  if the
			// .ini of sequence #77 is presented, return false, because
			// 89 is >= 77.
			long seqNumSection = 0;
            String value = section.getValue("ItemSeqData");
			if ( value != null )
			{
                value = Utils.reencode(value, "ISO-8859-1", "UTF-8");
                try
                {
                    seqNumSection = Long.parseLong(value);
                }
                catch(NumberFormatException e)
                {
                    Logger.logException(e);
                    //invalid sequence number
                }
				// An unparseable value leaves seqNumSection at 0, so any product numbered 0 or
				// above rejects the section; sections without ItemSeqData skip this test.
				if ( product.getSequenceNumber() >= seqNumSection )
				{
					return false;
				}
			}

			return true;
		}
		catch (Exception e)
		{
			// Any exception thrown by the comparisons counts as no match.
			return false;
		}
	}


}
