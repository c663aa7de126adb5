package org.ralraria.wbemcmd.xml;

import org.ralraria.wbem.cim.CIMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a parsed CIM-XML document. Only elements are nodes: getChild gives the first
 * child element and getNext the next sibling element. Each CIM-XML element name has a token, so
 * callers test an element's kind by comparing tokens.
 */
public class XMLNode
{
	public static final int XML_ELEMENT_UNKNOWN = 0;
	public static final int XML_ELEMENT_CIM = 1;
	public static final int XML_ELEMENT_MESSAGE = 2;
	public static final int XML_ELEMENT_SIMPLEREQ = 3;
	public static final int XML_ELEMENT_MULTIREQ = 4;
	public static final int XML_ELEMENT_SIMPLERSP = 5;
	public static final int XML_ELEMENT_METHODCALL = 6;
	public static final int XML_ELEMENT_IMETHODCALL = 7;
	public static final int XML_ELEMENT_METHODRESPONSE = 8;
	public static final int XML_ELEMENT_LOCALNAMESPACEPATH = 9;
	public static final int XML_ELEMENT_NAMESPACE = 10;
	public static final int XML_ELEMENT_LOCALCLASSPATH = 11;
	public static final int XML_ELEMENT_LOCALINSTANCEPATH = 12;
	public static final int XML_ELEMENT_CLASSNAME = 13;
	public static final int XML_ELEMENT_INSTANCENAME = 14;
	public static final int XML_ELEMENT_KEYBINDING = 15;
	public static final int XML_ELEMENT_KEYVALUE = 16;
	public static final int XML_ELEMENT_RETURNVALUE = 17;
	public static final int XML_ELEMENT_VALUE = 18;
	public static final int XML_ELEMENT_ERROR = 19;

	/**
	 * Element names, indexed by token.
	 */
	private static final String[] ELEMENT_NAMES =
	{
		"", "CIM", "MESSAGE", "SIMPLEREQ", "MULTIREQ", "SIMPLERSP", "METHODCALL", "IMETHODCALL",
		"METHODRESPONSE", "LOCALNAMESPACEPATH", "NAMESPACE", "LOCALCLASSPATH", "LOCALINSTANCEPATH",
		"CLASSNAME", "INSTANCENAME", "KEYBINDING", "KEYVALUE", "RETURNVALUE", "VALUE",
		"ERROR"
	};

	private Element element;
	private int token = XML_ELEMENT_UNKNOWN;

	public XMLNode(Element element)
	{
		this.element = element;
		for (int i = 1; i < ELEMENT_NAMES.length; i++)
		{
			if (ELEMENT_NAMES[i].equals(element.getTagName()))
			{
				token = i;
			}
		}
	}

	public int getToken()
	{
		return token;
	}

	/**
	 * The first child element, or null.
	 */
	public XMLNode getChild()
	{
		return elementFrom(element.getFirstChild());
	}

	/**
	 * The next sibling element, or null.
	 */
	public XMLNode getNext()
	{
		return elementFrom(element.getNextSibling());
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public String getAttribute(String name)
	{
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	public String mustGetAttribute(String name) throws CIMException
	{
		String value = getAttribute(name);
		if (value == null)
		{
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Failed to find " + name + " attribute for <" + element.getTagName() + "> element");
		}
		return value;
	}

	/**
	 * This node if it has the token, else the first following sibling that has it, or null.
	 */
	public XMLNode findElement(int token)
	{
		XMLNode node = this;
		while (node != null && node.token != token)
		{
			node = node.getNext();
		}
		return node;
	}

	/**
	 * The first following sibling (this node left out) that has the token, or null.
	 */
	public XMLNode nextElement(int token)
	{
		XMLNode next = getNext();
		return next == null ? null : next.findElement(token);
	}

	public XMLNode mustFindElement(int token) throws CIMException
	{
		return found(findElement(token), token);
	}

	/**
	 * The first child element that has the token.
	 */
	public XMLNode mustChildFindElement(int token) throws CIMException
	{
		XMLNode child = getChild();
		return found(child == null ? null : child.findElement(token), token);
	}

	/**
	 * The element's text, entity and character references already replaced.
	 */
	public String getUnescapeText()
	{
		return element.getTextContent();
	}

	private static XMLNode found(XMLNode node, int token) throws CIMException
	{
		if (node == null)
		{
			throw new CIMException("CIM_ERR_INVALID_PARAMETER", "Failed to find <" + ELEMENT_NAMES[token] + "> element");
		}
		return node;
	}

	private static XMLNode elementFrom(Node node)
	{
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
		{
			node = node.getNextSibling();
		}
		return node == null ? null : new XMLNode((Element) node);
	}
}
