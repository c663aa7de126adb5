/*
 * Each test writes an agent.properties that names a management server into a temp agent folder,
 * then starts and publishes a CIMOM responder on that folder. It runs AgentCmd as a child JVM with
 * this JVM's java binary and classpath and collects the child's stdout and stderr in out and err.
 * The tests cover status, flush, log, reload and help, plus three failure paths: rejected
 * arguments, an error reply from the CIMOM, and a CIMOM that has shut down.
 */
package com.lanretro.management.agentcmd;

import cimom.StandInCimom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The agent command tool run as its users run it, in its own JVM, against the stand-in CIMOM
 * that the agent's settings point at.
 */
public class AgentCmdTest extends TestCase
{
	private File agent;
	private StandInCimom cimom;
	private String out;
	private String err;

	protected void setUp() throws Exception
	{
		agent = Files.createTempDirectory("agent").toFile();
		Files.write(new File(agent, "agent.properties").toPath(), "MgmtServer=mgmt.example\n".getBytes());
		cimom = new StandInCimom(agent, 0);
		cimom.publish();
	}

	protected void tearDown() throws Exception
	{
		cimom.stop();
		// Deletes the tree longest path first. An entry's path is always longer than its parent
		// folder's, so each file is removed before the folder that holds it.
		Files.walk(agent.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length()).forEach(File::delete);
	}

	/**
	 * Builds the command java -cp <this classpath> AgentCmd args, so the child loads the same
	 * classes. Returns the exit code and leaves the output in out and err.
	 */
	private int agentCmd(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), AgentCmd.class.getName()));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).start();
		// Closing stdin gives the child end-of-input at once if it reads from it.
		p.getOutputStream().close();
		// Reads stdout to its end, then stderr, then waits for the exit code.
		out = read(p.getInputStream());
		err = read(p.getErrorStream());
		return p.waitFor();
	}

	private static String read(InputStream in) throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Loops until read returns -1 and appends only the n bytes actually read. toString decodes
		// with the platform charset.
		for (int n; (n = in.read(b)) != -1;)
		{
			buf.write(b, 0, n);
		}
		return buf.toString();
	}

	public void testCommandsPrintTheAgentsAnswer() throws Exception
	{
		// Two events are queued for product 12 and one for product 7, so status reports 3, flush
		// 12 reports 2, and one file stays under queue/7.
		cimom.queueEvent(12, "<event n=\"1\"/>");
		cimom.queueEvent(12, "<event n=\"2\"/>");
		cimom.queueEvent(7, "<event n=\"3\"/>");

		assertEquals(err, 0, agentCmd("status"));
		assertTrue(out, out.indexOf("Queued events: 3") != -1);
		assertTrue(out, out.indexOf("Management server: mgmt.example") != -1);

		assertEquals(err, 0, agentCmd("flush", "12"));
		assertTrue(out, out.indexOf("Flushed 2 queued events of product 12") != -1);
		assertTrue(cimom.getRequests().toString(), cimom.getRequests().contains("Symc_Agent.flush(productId=12)"));
		// flush removes only the named product's events, so product 7's single event stays queued.
		assertEquals(1, new File(agent, "queue/7").list().length);

		assertEquals(err, 0, agentCmd("log"));
		assertTrue(out, out.indexOf("Sent event") != -1 && out.indexOf("of product 12 to mgmt.example") != -1);

		// The new settings have two entries, which matches the reload count of 2.
		Files.write(new File(agent, "agent.properties").toPath(), "MgmtServer=other.example\nListenPort=8090\n".getBytes());
		assertEquals(err, 0, agentCmd("reload"));
		assertTrue(out, out.indexOf("Configuration reloaded: 2 settings") != -1);
	}

	public void testHelpAndRejectedArguments() throws Exception
	{
		// The expected texts come from AgentCmdRes, so these checks follow its resource strings
		// rather than fixed English.
		AgentCmdRes res = AgentCmdRes.getInstance();
		String usage = res.getString(AgentCmdRes.HELP_FOLLOWING_COMMANDS_CAN_BE_USED);

		assertEquals(0, agentCmd("help"));
		assertTrue(out, out.indexOf(usage) != -1);
		// The server command is not offered.
		assertTrue(out, out.indexOf(res.getString(AgentCmdRes.HELP_COMMAND_CAN_BE_USED_6)) == -1);
		// Running with no arguments prints the same usage and exits 0.
		assertEquals(0, agentCmd());
		assertTrue(out, out.indexOf(usage) != -1);

		// The exit code is not checked here, only the error on stderr and the usage on stdout.
		agentCmd("Bogus");
		assertTrue(err, err.indexOf(res.formatString(AgentCmdRes.ERROR_UNRECOGNIZED_COMMAND_LINE_PARAMETER, "Bogus")) != -1);
		assertTrue(out, out.indexOf(usage) != -1);

		agentCmd("flush", "abc");
		assertTrue(err, err.indexOf(res.formatString(AgentCmdRes.ERROR_INVALID_PRODUCT_ID, "abc")) != -1);
		// The rejected product id never reaches the CIMOM, so no request is recorded.
		assertTrue(cimom.getRequests().toString(), cimom.getRequests().isEmpty());
	}

	public void testErrorReplyAndNoCimom() throws Exception
	{
		// An ERROR reply still exits 0; the tool prints the method name, code 6 and the CIMOM's
		// description.
		assertEquals(0, agentCmd("flush", "99"));
		assertTrue(out, out.indexOf(AgentCmdRes.getInstance().formatString(AgentCmdRes.ERROR_FAILED_ON_EXECUTING_METHOD,
			new Object[] { "flush", "6", "Product 99 is not registered with the agent" })) != -1);

		// Once the CIMOM has shut down, status exits with AgentCmdException.CONNECT_FAIL as its
		// process exit code.
		cimom.shutdown();
		assertEquals(AgentCmdException.CONNECT_FAIL, agentCmd("status"));
		assertTrue(err, err.indexOf(AgentCmdRes.getInstance().getString(AgentCmdRes.ERROR_FAILED_MAKE_CONNECTION)) != -1);
	}
}
