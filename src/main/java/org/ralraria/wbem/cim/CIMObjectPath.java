/*
 * Holds an instance path as a namespace, a class name and three parallel Vectors of key names,
 * values and value types, which stay the same length so that index i describes one key. A path
 * either starts empty and gains keys through addKey, or is read from a LOCALINSTANCEPATH element.
 * It is written back either as that XML or as a one-line path string.
 */
package org.ralraria.wbem.cim;

import java.util.Vector;

import org.ralraria.wbemcmd.wbemexec.XMLProcess;
import org.ralraria.wbemcmd.xml.XMLNode;

/**
 * The path of a CIM instance: an optional namespace, a class name and key bindings.
 */
public class CIMObjectPath
{
	private String nameSpace;
	private String className;
	private Vector keyNames = new Vector();
	private Vector keyValues = new Vector();
	/**
	 * The VALUETYPE of each key: string, numeric or boolean.
	 */
	private Vector keyTypes = new Vector();

	public CIMObjectPath(String className)
	{
		this.className = className;
	}

	/**
	 * Reads a <LOCALINSTANCEPATH>: its <LOCALNAMESPACEPATH> and <INSTANCENAME> with the
	 * <KEYBINDING>s in it.
	 */
	public CIMObjectPath(XMLNode localInstancePath) throws CIMException
	{
		XMLNode nsPath = localInstancePath.mustChildFindElement(XMLNode.XML_ELEMENT_LOCALNAMESPACEPATH);
		nameSpace = XMLProcess.getObjPathBuffer(nsPath).toString();
		// INSTANCENAME is looked for among the siblings after LOCALNAMESPACEPATH, not inside it.
		XMLNode instanceName = nsPath.nextElement(XMLNode.XML_ELEMENT_INSTANCENAME);
		if (instanceName == null)
		{
			throw new CIMException("CIM_ERR_NOT_FOUND", "Failed to find <INSTANCENAME> element");
		}
		className = instanceName.mustGetAttribute("CLASSNAME");
		XMLNode binding = instanceName.getChild();
		// The loop starts at the first child element of any kind. findElement skips siblings that
		// are not KEYBINDING, and its null result ends the loop once no binding is left.
		for (; binding != null; binding = binding.nextElement(XMLNode.XML_ELEMENT_KEYBINDING))
		{
			binding = binding.findElement(XMLNode.XML_ELEMENT_KEYBINDING);
			if (binding == null)
			{
				break;
			}
			XMLNode keyValue = binding.mustChildFindElement(XMLNode.XML_ELEMENT_KEYVALUE);
			String type = keyValue.getAttribute("VALUETYPE");
			keyNames.addElement(binding.mustGetAttribute("NAME"));
			keyValues.addElement(keyValue.getUnescapeText());
			// A KEYVALUE without VALUETYPE counts as string, so toString quotes it.
			keyTypes.addElement(type == null ? "string" : type);
		}
	}

	public void addKey(String name, CIMValue value)
	{
		keyNames.addElement(name);
		// Only the value's text is kept, typed as string; a null value becomes the text "null".
		keyValues.addElement(String.valueOf(value.getValue()));
		keyTypes.addElement("string");
	}

	/**
	 * The <LOCALINSTANCEPATH> of this path, in the given namespace when the path names none.
	 */
	public String toLocalInstancePath(String defaultNameSpace)
	{
		StringBuffer xml = new StringBuffer("<LOCALINSTANCEPATH><LOCALNAMESPACEPATH>");
		// For example, "root/cimv2" gives two NAMESPACE elements, root then cimv2.
		String[] parts = (nameSpace != null ? nameSpace : defaultNameSpace).split("/");
		for (int i = 0; i < parts.length; i++)
		{
			xml.append("<NAMESPACE NAME=\"").append(escape(parts[i])).append("\"/>");
		}
		xml.append("</LOCALNAMESPACEPATH><INSTANCENAME CLASSNAME=\"").append(escape(className)).append("\">");
		for (int i = 0; i < keyNames.size(); i++)
		{
			xml.append("<KEYBINDING NAME=\"").append(escape((String) keyNames.elementAt(i)))
				.append("\"><KEYVALUE VALUETYPE=\"").append(keyTypes.elementAt(i)).append("\">")
				.append(escape((String) keyValues.elementAt(i))).append("</KEYVALUE></KEYBINDING>");
		}
		return xml.append("</INSTANCENAME></LOCALINSTANCEPATH>").toString();
	}

	/**
	 * The path as the CIMObject header carries it, for example
	 * root/cimv2:CIM_Service.Name="x",SystemName="localhost".
	 */
	public String toString()
	{
		StringBuffer path = new StringBuffer();
		if (nameSpace != null)
		{
			path.append(nameSpace).append(':');
		}
		path.append(className);
		for (int i = 0; i < keyNames.size(); i++)
		{
			String value = (String) keyValues.elementAt(i);
			path.append(i == 0 ? '.' : ',').append(keyNames.elementAt(i)).append('=');
			// String keys are quoted, with backslashes and quotes escaped, so a"b prints as
			// "a\"b"; numeric and boolean values print bare.
			path.append(keyTypes.elementAt(i).equals("string") ? "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value);
		}
		return path.toString();
	}

	private static String escape(String text)
	{
		// The ampersand is replaced first, so the entities added by the later replacements are not
		// escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
