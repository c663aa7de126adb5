/*
 * Builds an event holding a string with all five XML special characters, an int and a Date, then
 * turns it into CIM-XML with SESCimXml.getCimXml. The raw text is checked for escaped entities.
 * The text is then parsed with the JDK's DOM parser to check the call name, the class name, and
 * each PROPERTY's TYPE and text.
 */
package com.lanretro.management.applib;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The CreateInstance text SESCimXml builds (through CIM_HTTP_XML) for an event made by
 * SESInterface.
 */
public class SESCimXmlTest extends TestCase
{
	/**
	 * Returns the first PROPERTY whose NAME matches. fail throws when none matches, so the return
	 * null after it is never reached.
	 */
	private static Element property(Document doc, String name)
	{
		NodeList list = doc.getElementsByTagName("PROPERTY");
		for (int i = 0; i < list.getLength(); i++)
		{
			Element e = (Element) list.item(i);
			if (name.equals(e.getAttribute("NAME")))
			{
				return e;
			}
		}
		fail("no property " + name);
		return null;
	}

	public void testCreateInstanceHoldsEachFieldEscaped() throws Exception
	{
		SESEvent event = new SESInterface().createEvent(30140102, 92001, 30007601, 1, "symc_base");
		String note = "size < 5 & \"quoted\" 'x' > 3";
		event.add("note", note);
		event.add("count", 42);
		Date when = new Date(1071000000000L);
		event.add("when", when);

		String xml = SESCimXml.getCimXml(event);
		// The raw text must use an entity for each of & < > " and '. Parsing turns them back, so
		// the property's text content equals note.
		assertTrue(xml, xml.indexOf("size &lt; 5 &amp; &quot;quoted&quot; &apos;x&apos; &gt; 3") != -1);
		// The event gives back the text as it was added.
		assertEquals(note, event.getString("note"));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		assertEquals("CreateInstance", ((Element) doc.getElementsByTagName("IMETHODCALL").item(0)).getAttribute("NAME"));
		assertEquals("symc_base", ((Element) doc.getElementsByTagName("INSTANCE").item(0)).getAttribute("CLASSNAME"));

		assertEquals(note, property(doc, "note").getTextContent());
		assertEquals("string", property(doc, "note").getAttribute("TYPE"));
		assertEquals("42", property(doc, "count").getTextContent());
		assertEquals("uint32", property(doc, "count").getAttribute("TYPE"));
		// event_id comes from createEvent's second argument, not from a call to add.
		assertEquals("92001", property(doc, "event_id").getTextContent());
		assertEquals("datetime", property(doc, "when").getAttribute("TYPE"));
		String mof = property(doc, "when").getTextContent();
		// The CIM datetime form is 14 digits of yyyyMMddHHmmss, a dot, 6 digits, then a sign and 3
		// digits of offset in minutes; a zone one hour ahead of UTC ends in +060.
		assertTrue(mof, mof.matches("\\d{14}\\.\\d{6}[+-]\\d{3}"));
		// Local time of the date, then its offset from UTC in minutes.
		int offset = java.util.TimeZone.getDefault().getOffset(when.getTime()) / 60000;
		assertEquals(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(when), mof.substring(0, 14));
		// substring(21) skips 14 digits, the dot and 6 digits, leaving the sign and three digits;
		// parseInt accepts the leading + or -.
		assertEquals(offset, Integer.parseInt(mof.substring(21)));
	}
}
