/*
 * Builds CIM-XML requests as strings, parses them with XMLParse, and checks the header pairs that
 * XMLProcess.generateHeaders derives: operation, method, object path and protocol version, in
 * plain and extended form. getObjPathBuffer is also checked on its own, for the namespace part of
 * a path.
 */
package org.ralraria.wbemcmd.wbemexec;

import HTTPClient.NVPair;

import java.io.StringReader;

import junit.framework.TestCase;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * The CIM headers of a CIM-XML request, as XMLProcess derives them from the parsed request.
 */
public class XMLProcessTest extends TestCase
{
	private static final String NS_PATH =
		"<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><NAMESPACE NAME=\"cimv2\"/></LOCALNAMESPACEPATH>";

	private static XMLNode parse(String xml)
	{
		return new XMLParse(new StringReader(xml)).parse();
	}

	/**
	 * Wraps a METHODCALL of flush, with one productId parameter, around the given path element; an
	 * empty path gives a call with no object.
	 */
	private static String methodCall(String path)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
			+ "<MESSAGE ID=\"7\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><METHODCALL NAME=\"flush\">" + path
			+ "<PARAMVALUE NAME=\"productId\"><VALUE>0</VALUE></PARAMVALUE></METHODCALL></SIMPLEREQ></MESSAGE></CIM>";
	}

	/**
	 * Matches on the end of the name, so a plain name also finds an extended header that carries a
	 * prefix. Returns the first match, or null.
	 */
	private static String header(NVPair[] headers, String name)
	{
		for (int i = 0; i < headers.length; i++)
		{
			if (headers[i].getName().endsWith(name))
			{
				return headers[i].getValue();
			}
		}
		return null;
	}

	public void testMethodCallOnInstanceGivesMethodAndObjectHeaders() throws Exception
	{
		XMLNode root = parse(methodCall("<LOCALINSTANCEPATH>" + NS_PATH
			+ "<INSTANCENAME CLASSNAME=\"Symc_Agent\"><KEYBINDING NAME=\"Name\"><KEYVALUE VALUETYPE=\"string\">agent</KEYVALUE></KEYBINDING>"
			+ "<KEYBINDING NAME=\"Id\"><KEYVALUE VALUETYPE=\"numeric\">3</KEYVALUE></KEYBINDING></INSTANCENAME></LOCALINSTANCEPATH>"));

		NVPair[] plain = XMLProcess.generateHeaders(root, false);
		// The plain form has five headers; four of them are checked here.
		assertEquals(5, plain.length);
		assertEquals("MethodCall", header(plain, "CIMOperation"));
		assertEquals("flush", header(plain, "CIMMethod"));
		// The namespaces are joined by /, then a colon and the class, then key=value pairs joined
		// by commas; the string key's value is quoted and the numeric one's is not.
		assertEquals("root/cimv2:Symc_Agent.Name=\"agent\",Id=3", header(plain, "CIMObject"));
		assertEquals("1.0", header(plain, "CIMProtocolVersion"));

		// The extended form declares its numeric prefix in the Man header.
		NVPair[] ext = XMLProcess.generateHeaders(root, true);
		// Whatever follows HEADER_VALUE_MAN in the Man header is taken as the prefix; the method
		// is then looked up under prefix + "-CIMMethod".
		String prefix = header(ext, "Man").substring(XMLProcess.HEADER_VALUE_MAN.length());
		assertEquals("flush", header(ext, prefix + "-CIMMethod"));
	}

	public void testMethodCallOnClassAndErrors() throws Exception
	{
		NVPair[] headers = XMLProcess.generateHeaders(parse(methodCall("<LOCALCLASSPATH>" + NS_PATH
			+ "<CLASSNAME NAME=\"Symc_Agent\"/></LOCALCLASSPATH>")), false);
		assertEquals("root/cimv2:Symc_Agent", header(headers, "CIMObject"));

		try
		{
			// A call with no path element makes generateHeaders throw CIM_ERR_NOT_FOUND.
			XMLProcess.generateHeaders(parse(methodCall("")), false);
			fail("a method call without a path has no CIMObject");
		}
		catch (CIMException e)
		{
			assertSame("CIM_ERR_NOT_FOUND", e.getID());
		}
	}

	public void testObjPathBufferOfInstancePathNamespace() throws Exception
	{
		XMLNode instancePath = parse("<LOCALINSTANCEPATH>" + NS_PATH + "<INSTANCENAME CLASSNAME=\"C\"/></LOCALINSTANCEPATH>");
		// The instance path's first child goes in, and its NAMESPACE names come out joined by /.
		assertEquals("root/cimv2", XMLProcess.getObjPathBuffer(instancePath.getChild()).toString());

		// A CLASSNAME after the first NAMESPACE makes getObjPathBuffer throw CIM_ERR_FAILED.
		XMLNode stray = parse("<LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/><CLASSNAME NAME=\"C\"/></LOCALNAMESPACEPATH>");
		try
		{
			XMLProcess.getObjPathBuffer(stray);
			fail("only NAMESPACE elements may follow the first one");
		}
		catch (CIMException e)
		{
			assertSame("CIM_ERR_FAILED", e.getID());
		}
	}
}
