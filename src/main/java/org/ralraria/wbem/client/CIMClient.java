package org.ralraria.wbem.client;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.NVPair;

import java.io.StringReader;
import java.net.URL;
import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.wbemexec.XMLProcess;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;

/**
 * A client of a CIM object manager, talking CIM-XML over HTTP to the namespace's address.
 */
public class CIMClient
{
	private CIMNameSpace nameSpace;
	private int messageId = 0;

	/**
	 * No connection is made until an operation is invoked. The principal and credential are not
	 * sent: the CIMOM is reached on this machine without them.
	 */
	public CIMClient(CIMNameSpace nameSpace, Object principal, Object credential, int protocol)
	{
		this.nameSpace = nameSpace;
	}

	/**
	 * Invokes an extrinsic method on an instance, with one PARAMVALUE per CIMProperty of
	 * inParams. Returns the method's RETURNVALUE (a value holding null when there is none); an
	 * ERROR reply is thrown with the CIM_ERR_* id of its CODE. A failed connection or an
	 * unreadable reply is CIM_ERR_FAILED.
	 */
	public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams) throws CIMException
	{
		StringBuffer request = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		request.append("<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"").append(++messageId)
			.append("\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ><METHODCALL NAME=\"").append(escape(methodName)).append("\">");
		request.append(path.toLocalInstancePath(nameSpace.getNameSpace()));
		for (int i = 0; i < inParams.size(); i++)
		{
			CIMProperty param = (CIMProperty) inParams.elementAt(i);
			request.append("<PARAMVALUE NAME=\"").append(escape(param.getName())).append("\"><VALUE>")
				.append(escape(String.valueOf(param.getValue().getValue()))).append("</VALUE></PARAMVALUE>");
		}
		request.append("</METHODCALL></SIMPLEREQ></MESSAGE></CIM>");

		NVPair[] headers = XMLProcess.generateHeaders(new XMLParse(new StringReader(request.toString())).parse(), false);
		byte[] reply;
		try
		{
			HTTPConnection connection = new HTTPConnection(new URL(nameSpace.getHostURL()));
			HTTPResponse response = connection.Post(CIMServer.url, request.toString().getBytes("UTF-8"), headers);
			if (response.getStatusCode() != 200)
			{
				throw new CIMException("CIM_ERR_FAILED", response.getReasonLine());
			}
			reply = response.getData();
			connection.stop();
		}
		catch (CIMException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new CIMException("CIM_ERR_FAILED", e.toString());
		}

		XMLNode root = new XMLParse(new StringReader(new String(reply == null ? new byte[0] : reply, java.nio.charset.StandardCharsets.UTF_8))).parse();
		if (root == null)
		{
			throw new CIMException("CIM_ERR_FAILED", "The CIMOM's reply is not XML");
		}
		XMLNode methodResponse = root.mustFindElement(XMLNode.XML_ELEMENT_CIM)
			.mustChildFindElement(XMLNode.XML_ELEMENT_MESSAGE)
			.mustChildFindElement(XMLNode.XML_ELEMENT_SIMPLERSP)
			.mustChildFindElement(XMLNode.XML_ELEMENT_METHODRESPONSE);
		XMLNode result = methodResponse.getChild();
		XMLNode error = result == null ? null : result.findElement(XMLNode.XML_ELEMENT_ERROR);
		if (error != null)
		{
			String description = error.getAttribute("DESCRIPTION");
			throw new CIMException(CIMException.idOf(error.mustGetAttribute("CODE")), description == null ? methodName : description);
		}
		XMLNode returnValue = result == null ? null : result.findElement(XMLNode.XML_ELEMENT_RETURNVALUE);
		XMLNode value = returnValue == null ? null : returnValue.getChild();
		value = value == null ? null : value.findElement(XMLNode.XML_ELEMENT_VALUE);
		return new CIMValue(value == null ? null : value.getUnescapeText());
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
