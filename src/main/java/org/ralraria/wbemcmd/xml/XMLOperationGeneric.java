package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;

/**
 * Steps shared by the CIM-XML operations.
 */
public class XMLOperationGeneric
{
	/**
	 * Finds the <CIM> element at the top of a document and returns its content, the first element
	 * inside it (the <MESSAGE> of an operation).
	 */
	public static XMLNode XMLGetCIMElement(XMLNode root) throws CIMException
	{
		XMLNode content = root.mustFindElement(XMLNode.XML_ELEMENT_CIM).getChild();
		if (content == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", "Failed to find an element inside <CIM>");
		}
		return content;
	}
}
