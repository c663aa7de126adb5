package org.ralraria.wbemcmd.xml;

import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a CIM-XML document into XMLNode elements.
 */
public class XMLParse
{
	private Reader reader;

	public XMLParse(Reader reader)
	{
		this.reader = reader;
	}

	/**
	 * The document element, or null when the text is not well-formed XML. A DOCTYPE's external DTD
	 * is not fetched.
	 */
	public XMLNode parse()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Without a handler the parser prints each error before throwing it.
			builder.setErrorHandler(new DefaultHandler());
			return new XMLNode(builder.parse(new InputSource(reader)).getDocumentElement());
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
