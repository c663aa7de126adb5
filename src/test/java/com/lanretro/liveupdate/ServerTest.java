/*
 * Runs the server's main in this JVM, reads the port it announces from the captured standard
 * output, then calls hello.sayHello with basic authentication three times: with the right user and
 * password, with a wrong password, and with none. main must return while the server keeps serving,
 * or the calls below are never reached.
 */
package com.lanretro.liveupdate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcException;

public class ServerTest extends TestCase
{
	/**
	 * Starts the server as its main does and calls hello.sayHello on the port it prints; only the
	 * user and password of its table get through.
	 */
	public void testMainServesHelloToTestUserOnly() throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush puts the start line in the buffer by the time main returns, and the finally
		// puts the old stream back even if main throws.
		System.setOut(new PrintStream(out, true));
		try
		{
			Server.main(new String[0]);
		} finally
		{
			System.setOut(old);
		}
		// The port comes only from this printed line, so a change to the message text makes the
		// match fail.
		Matcher m = Pattern.compile("LiveUpdate XML-RPC Server started on port (\\d+)").matcher(out.toString());
		assertTrue(out.toString(), m.find());
		String url = "http://127.0.0.1:" + m.group(1) + "/";

		Vector params = new Vector();
		params.add("bob");
		XmlRpcClient client = new XmlRpcClient(url);
		client.setBasicAuthentication("testUser", "PASSWORD_PLACEHOLDER");
		assertEquals("Hello bob", client.execute("hello.sayHello", params));

		XmlRpcClient wrong = new XmlRpcClient(url);
		wrong.setBasicAuthentication("testUser", "wrong");
		// Each rejection must surface as an XmlRpcException; any other exception type escapes and
		// fails the test.
		try
		{
			wrong.execute("hello.sayHello", params);
			fail("wrong password accepted");
		} catch (XmlRpcException e)
		{
		}
		try
		{
			new XmlRpcClient(url).execute("hello.sayHello", params);
			fail("missing password accepted");
		} catch (XmlRpcException e)
		{
		}
	}
}
