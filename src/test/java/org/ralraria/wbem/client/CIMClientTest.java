/*
 * A JDK HttpServer on a free loopback port answers every request to /cimom with a METHODRESPONSE
 * named after the request's CIMMethod header, wrapping whatever answer holds. The handler stores
 * the request body and the method so the tests can check them. Tests call invokeMethod on the
 * Symc_JluProvider instance path and check four cases: the returned value, the request text, an
 * ERROR reply turned into a CIMException, and a port with nothing listening.
 */
package org.ralraria.wbem.client;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import junit.framework.TestCase;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;

/**
 * CIMClient.invokeMethod against a small CIM-XML responder on the loopback address.
 */
public class CIMClientTest extends TestCase
{
	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test after invokeMethod returns.
	 */
	private String request;
	private String method;
	/**
	 * The element the responder puts in its METHODRESPONSE.
	 */
	private String answer;

	protected void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/cimom", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) != -1;)
				{
					body.write(buf, 0, n);
				}
				// The whole body is read before any reply is sent.
				request = body.toString("UTF-8");
				method = exchange.getRequestHeaders().getFirst("CIMMethod");
				byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
					+ "<MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><METHODRESPONSE NAME=\"" + method + "\">"
					+ answer + "</METHODRESPONSE></SIMPLERSP></MESSAGE></CIM>").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
				// The length given is the UTF-8 reply's byte count, not its character count.
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
	}

	protected void tearDown()
	{
		server.stop(0);
	}

	private static CIMObjectPath providerPath()
	{
		CIMObjectPath path = new CIMObjectPath("Symc_JluProvider");
		path.addKey("Name", new CIMValue("30140102.jluprovider"));
		return path;
	}

	private CIMClient client(int port)
	{
		return new CIMClient(new CIMNameSpace("http://127.0.0.1:" + port, "root"), null, null, 2);
	}

	public void testReturnValueComesBackAsTheValue() throws Exception
	{
		// The reply's &amp; must come back as a plain & in the returned value.
		answer = "<RETURNVALUE PARAMTYPE=\"string\"><VALUE>proxy.example:8080 &amp; more</VALUE></RETURNVALUE>";
		Vector in = new Vector();
		in.addElement(new CIMProperty("propName", new CIMValue("ProxyServer")));

		// The out-parameter Vector stays empty; only the return value is checked.
		CIMValue value = client(server.getAddress().getPort()).invokeMethod(providerPath(), "getConfigProperty", in, new Vector());

		assertEquals("proxy.example:8080 & more", value.getValue());
		assertEquals("getConfigProperty", method);
		assertTrue(request, request.indexOf("<PARAMVALUE NAME=\"propName\"><VALUE>ProxyServer</VALUE></PARAMVALUE>") != -1);
		assertTrue(request, request.indexOf("<INSTANCENAME CLASSNAME=\"Symc_JluProvider\">") != -1);
	}

	public void testErrorCodeSixIsNotFound() throws Exception
	{
		answer = "<ERROR CODE=\"6\" DESCRIPTION=\"no such instance\"/>";
		try
		{
			client(server.getAddress().getPort()).invokeMethod(providerPath(), "getProviderVersionNumber", new Vector(), new Vector());
			fail("an ERROR reply is thrown");
		}
		catch (CIMException e)
		{
			// assertSame compares references, so getID must return the same String object as this
			// literal constant.
			assertSame("CIM_ERR_NOT_FOUND", e.getID());
		}
	}

	/**
	 * A port is bound and then closed, so nothing listens on it. The connection failure must map
	 * to CIM_ERR_FAILED, not to the not-found ID that an ERROR code 6 reply gives.
	 */
	public void testClosedPortIsNotNotFound() throws Exception
	{
		ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		try
		{
			client(port).invokeMethod(providerPath(), "getProviderVersionNumber", new Vector(), new Vector());
			fail("nothing listens");
		}
		catch (CIMException e)
		{
			assertNotSame("CIM_ERR_NOT_FOUND", e.getID());
			assertSame("CIM_ERR_FAILED", e.getID());
		}
	}
}
