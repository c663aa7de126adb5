package com.lanretro.management.applib;

import com.lanretro.management.util.CIM_HTTP_XML;
import com.lanretro.management.util.Mof_Date;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Builds a CIM CreateInstance document: a start element, one property per event field, then the
 * end element.
 */
public class SESCimXml {
	/**
	 * The static getCimXml() method prepares a String containing CIM compliant XML
	 * for the given event that can be sent to the agent.
	 * @param event The event whose class name and fields are written
	 * @return String object with XML text
	 */
    public static String getCimXml(SESEvent event)
    {
        StringBuffer data 	= new StringBuffer();
	    data.append(CIM_HTTP_XML.getCreateInstanceStart(event.getEventClassName()));

		HashMap evhash         = event.getEventFieldMap();
		Set evKeys         = evhash.keySet();
		Iterator it         = evKeys.iterator();

		// Properties appear in HashMap iteration order, not in the order the fields were added.
		while (it.hasNext())
		{
		    String key = (String)it.next();
		    Object value = evhash.get(key);
			String dataString = null;
			String dataType = null;

			if (value instanceof String)
			{
			    // Written as stored, which add(String, String) has already passed through
			    // String_Util.replaceOnlyEntities.
			    dataString		= (String)value;
			    dataType        = "string";
			}
			else if (value instanceof Integer)
			{
			    dataString		= value.toString();
			    dataType        = "uint32";
			}
			else if (value instanceof Date)
			{
			    Date dData  = (Date)value;
			    dataString	= Mof_Date.toMof(dData);
			    dataType    = "datetime";
			}
			else
			{
			 // Unsupported value type; skip the field
				continue;
			}
			data.append(CIM_HTTP_XML.getCreateInstanceProperty(key, dataString, dataType));
		}

        data.append(CIM_HTTP_XML.getCreateInstanceEnd());

        return data.toString();
	}
}
