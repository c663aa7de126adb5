/*
 * Each test opens an agent listener on a free loopback port, points SESInterface.clientInit at it,
 * and checks the commands the listener recorded, in order, with their status codes. summary
 * flattens that list into "id status" pairs, so a whole exchange, including retries and a re-init,
 * is checked in one assertion. tearDown closes whichever listener the test left in the field.
 */
package com.lanretro.management.applib;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import agent.AgentListener;
import agent.AgentListener.Command;
import junit.framework.TestCase;

/**
 * SESInterface sends its init and events to the stand-in agent listener over SESSendHttp.
 */
public class SESInterfaceTest extends TestCase
{
	private AgentListener listener;

	protected void setUp() throws Exception
	{
		listener = new AgentListener("127.0.0.1", 0, null);
	}

	protected void tearDown() throws Exception
	{
		listener.close();
	}

	private SESInterface init() throws SESException
	{
		SESInterface ses = new SESInterface();
		// The product and feature ids given here reappear in the init command and in the log event
		// checked below.
		ses.clientInit(3014, 30140102, "2.0.29 <test>", "127.0.0.1", listener.getPort());
		return ses;
	}

	public void testInitThenEventReachTheAgent() throws Exception
	{
		SESInterface ses = init();
		ses.createAndSendEvent(30140102, 262003, 30007601, 2, "symc_lu_selected_server");

		List<Command> got = listener.getCommands();
		assertEquals(2, got.size());
		assertEquals("init", got.get(0).id);
		assertEquals(200, got.get(0).status);
		assertEquals("3014", got.get(0).productId);
		assertEquals("30140102", got.get(0).featureId);
		Command log = got.get(1);
		assertEquals("log", log.id);
		assertEquals(200, log.status);
		assertTrue(log.data, log.data.contains("CLASSNAME=\"symc_lu_selected_server\""));
		assertEquals("3014", log.property("product_id"));
		assertEquals("262003", log.property("event_id"));
		assertEquals("30007601", log.property("category_id"));
		assertEquals("2", log.property("severity"));
		assertEquals("30140102", log.property("swfeature_id"));
		// The version string is passed through as given, angle brackets included.
		assertEquals("2.0.29 <test>", log.property("product_version"));
		assertEquals(ses.getMachineId(), log.property("machineid"));
		assertEquals(System.getProperty("user.name"), log.property("user_name"));
		assertNotNull(log.property("event_dt"));
	}

	public void testBadRequestIsRetriedOnce() throws Exception
	{
		SESInterface ses = init();
		// The listener answers the next command with 402 once; the interface sends it again and
		// the second try gets 200.
		listener.failNext(402, 1);
		ses.createAndSendEvent(30140102, 262000, 30007601, 1, "symc_lu_base");
		assertEquals("init 200, log 402, log 200", summary());

		// With two failures in a row the retry also gets 402 and the SESException reaches the
		// caller. Two log 402 entries show that exactly one retry is made.
		listener.failNext(402, 2);
		try
		{
			ses.createAndSendEvent(30140102, 262000, 30007601, 1, "symc_lu_base");
			fail("a second 402 reaches the caller");
		}
		catch (SESException e)
		{
			assertEquals(SESException.SESERR_BAD_REQUEST, e.getMessage());
		}
		assertEquals("init 200, log 402, log 200, log 402, log 402", summary());
	}

	public void testReinitWhenTheAgentAsksForIt() throws Exception
	{
		SESInterface ses = init();
		// the agent restarts and no longer knows the product
		int port = listener.getPort();
		listener.close();
		listener = new AgentListener("127.0.0.1", port, null);

		ses.createAndSendEvent(30140102, 262000, 30007601, 1, "symc_lu_base");
		ses.createAndSendEvent(30140102, 262001, 30007601, 1, "symc_lu_end_session");
		assertEquals("log 250, init 200, log 200", summary());
		assertEquals("262001", listener.getCommands().get(2).property("event_id"));
	}

	public void testAnswerBodyEndingInALineBreak() throws Exception
	{
		// an agent whose answer body "OK\r\n" ends in a line break, counted in its Content-Length
		try (ServerSocket agent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			Thread t = new Thread(() -> {
				try (Socket s = agent.accept())
				{
					// Reads one byte so that the request has arrived before the answer is written.
					s.getInputStream().read();
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 4\r\n\r\nOK\r\n".getBytes("US-ASCII"));
					// Half-closes the output, then drains the client's input until the client
					// closes. Exceptions in the thread are swallowed, so only clientInit decides
					// the outcome.
					s.shutdownOutput();
					s.getInputStream().readAllBytes();
				}
				catch (Exception e)
				{
				}
			});
			t.start();
			new SESInterface().clientInit(3014, 30140102, "2.0.29 <test>", "127.0.0.1", agent.getLocalPort());
			t.join();
		}
	}

	/**
	 * Joins the commands as "id status" pairs separated by ", ", for example "init 200, log 402,
	 * log 200".
	 */
	private String summary()
	{
		StringBuffer s = new StringBuffer();
		for (Command c : listener.getCommands())
			s.append(s.length() == 0 ? "" : ", ").append(c.id).append(' ').append(c.status);
		return s.toString();
	}
}
