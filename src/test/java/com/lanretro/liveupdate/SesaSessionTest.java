/*
 * Builds a complete update setup in a temporary folder: a package server with two published
 * packages whose scripts leave effect files, a proxy that asks for credentials, a default config
 * file pointing at a closed port, and an agent folder whose settings point at the working server
 * and proxy. Each test runs a session in a child JVM through run, then checks the effect files,
 * the proxy's log and the commands the agent received. tearDown undoes setUp in exactly the
 * reverse order and puts back the default config file's earlier bytes.
 */
package com.lanretro.liveupdate;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import agent.AgentFolder;
import agent.AgentListener.Command;
import junit.framework.TestCase;
import publisher.Publisher;
import sharedconfig.SharedConfig;
import unnamed.TestPackages;
import updateserver.AuthProxy;
import updateserver.UpdateServer;

/**
 * LiveUpdate sessions (LiveUpdate.main in a JVM of its own) with the stand-in agent installed:
 * the session's SESA reports reach the agent's listener and the settings the agent holds override
 * the default config file's.
 */
public class SesaSessionTest extends TestCase
{
	/**
	 * Two catalog items, Alpha 1.0 and Beta 2. Their FileName and ActionItem values match the zips
	 * and scripts that setUp writes, so installing each item leaves its effect file.
	 */
	private static final String CATALOG = "[Item1]\nProductName=Alpha\nVersion=1.0\nLanguage=English\nTypeName=Patch\n"
		+ "ItemSeqName=core\nItemSeqData=100\nItemName=Alpha core\nFileName=alpha.zip\nSize=300\nActionItem=alpha.sh\n"
		+ "[Item2]\nProductName=Beta\nVersion=2\nLanguage=English\nTypeName=Patch\n"
		+ "ItemSeqName=scripts\nItemSeqData=5\nItemName=Beta scripts\nFileName=beta.zip\nSize=300\nActionItem=beta.sh\n";
	/**
	 * Each bracketed group gives the product, version and language of one catalog item, so the
	 * session is asked for both items.
	 */
	private static final String[] PVL = { "[", "-p", "Alpha", "-v", "1.0", "-l", "English", "]",
		"[", "-p", "Beta", "-v", "2", "-l", "English", "]" };

	private File tmp;
	/**
	 * savedConf holds this file's earlier bytes, or null when the file did not exist, so that
	 * tearDown can restore or delete it.
	 */
	private File conf;
	private byte[] savedConf;
	private SharedConfig shared;
	private UpdateServer server;
	private AuthProxy proxy;
	private AgentFolder agent;
	/**
	 * Console output of the last run, used as the assertion message when the exit code is not 0.
	 */
	private String output;

	protected void setUp() throws Exception
	{
		// The temp folder's path is written into the scripts and config text below, so its
		// canonical form is used.
		tmp = Files.createTempDirectory("sesasession").toFile().getCanonicalFile();
		shared = new SharedConfig();
		TestPackages.write(new File(shared.setUp(new File(tmp, "base")), "jlu.jar"), "");
		File srv = new File(tmp, "srv");
		srv.mkdir();
		// With port 0 the port actually in use is read back later through getPort.
		server = new UpdateServer(srv, 0);
		// Each package zip holds one script that writes name-effect.txt into tmp; for example
		// alpha.sh writes alpha-effect.txt, so an installed item shows up as a file.
		for (String name : new String[] { "alpha", "beta" })
			TestPackages.zip(new File(srv, name + ".zip"), new File[] {
				TestPackages.write(new File(tmp, name + ".sh"), "#!/bin/sh\necho " + name + " > " + tmp + "/" + name + "-effect.txt\n") });
		TestPackages.write(new File(srv, "liveupdt.tri"), CATALOG);
		// Runs only after both zips and liveupdt.tri are in srv.
		Publisher.publish(srv);
		// Built with user pu and password pp, the same pair the default config below carries.
		proxy = new AuthProxy("pu", "pp", 0);

		// the default config names a host and a proxy that don't answer
		conf = new File(ConfigurationFolder.getConfigFile());
		savedConf = conf.exists() ? Files.readAllBytes(conf.toPath()) : null;
		// A port that was free a moment ago and now has nothing behind it. The default config's
		// host and proxy both use it, so a successful session shows that the agent's settings
		// replaced them.
		int closed = closedPort();
		TestPackages.write(conf, "hosts/0/url=http://127.0.0.1:" + closed + "/\nproxy=127.0.0.1:" + closed
			+ "\nproxyusername=pu\nproxypassword=pp\nworkdir=" + tmp + "/work\nlogfile=" + tmp + "/liveupdt.log\n");

		agent = new AgentFolder(new File(tmp, "agent"), 0, 0);
		AgentFolder.write(new File(agent.dir, "jluprovider.svc"), "version=2.0.29\n");
		// Host1URL, ProxyServer and ProxyServerPort point at the working server and proxy; the
		// session has to take these over the default config's values to succeed.
		AgentFolder.write(new File(agent.dir, "jluprovider.cfg"), "Host1URL=http://127.0.0.1:" + server.getPort()
			+ "/\nProxyServer=127.0.0.1\nProxyServerPort=" + proxy.getPort() + "\n");
		// The agent is started only after its jluprovider files are written, and compileMof runs
		// after the start.
		agent.start();
		agent.compileMof();
	}

	protected void tearDown() throws Exception
	{
		agent.remove();
		// Restores the default config exactly, or deletes it if the test created it.
		if (savedConf != null)
			Files.write(conf.toPath(), savedConf);
		else
			conf.delete();
		proxy.stop();
		server.stop();
		shared.restore();
		TestPackages.delete(tmp);
	}

	public void testSessionReportsToTheAgentAndTakesItsSettings() throws Exception
	{
		// The exit code must be 0; the child's output is shown when it is not.
		assertEquals(output, 0, run(PVL));
		assertTrue(new File(tmp, "alpha-effect.txt").isFile());
		assertTrue(new File(tmp, "beta-effect.txt").isFile());
		// Index 1 is the proxy's second log entry: the fetch of livetri.zip from the server. This
		// shows the session went through the proxy named in the agent's settings.
		assertEquals("OK http://127.0.0.1:" + server.getPort() + "/livetri.zip", proxy.getLog().get(1));

		List<Command> got = agent.received();
		StringBuffer events = new StringBuffer();
		// Adds one pair per command: its status, then the event_id property for log commands or
		// the command id for any other command.
		for (Command c : got)
			events.append(c.status).append(' ').append("log".equals(c.id) ? c.property("event_id") : c.id).append(' ');
		// init comes first, then five log events. The repeated event id is sent once per product,
		// Alpha and then Beta, which indexes 3 and 4 check below.
		assertEquals("200 init 200 262000 200 262003 200 262005 200 262005 200 262001 ", events.toString());
		// Indexes count from the init command at 0, so get(1) is the first log event.
		assertEquals("267021", got.get(1).property("session_type_id"));
		assertEquals("127.0.0.1", got.get(2).property("server_name"));
		assertEquals("Alpha", got.get(3).property("lu_product_name"));
		assertEquals("Beta", got.get(4).property("lu_product_name"));
		assertEquals("267023", got.get(4).property("result_description_id"));
		// The last event carries the session's result: both updates were available and both were
		// installed.
		Command end = got.get(5);
		assertEquals("0", end.property("result_code"));
		assertEquals("267023", end.property("result_description_id"));
		assertEquals("2", end.property("num_updates_available"));
		assertEquals("2", end.property("num_updates_installed"));
	}

	/**
	 * Only ProxyServer is set, so the proxy on port 80 must receive the livetri.zip fetch, at its
	 * second log entry.
	 */
	public void testProxyServerWithoutPortTakesPort80() throws Exception
	{
		// the agent names a proxy server but no port: the session takes its default port, 80
		AuthProxy proxy80 = new AuthProxy("pu", "pp", 80);
		try
		{
			AgentFolder.write(new File(agent.dir, "jluprovider.cfg"), "Host1URL=http://127.0.0.1:" + server.getPort()
				+ "/\nProxyServer=127.0.0.1\n");
			assertEquals(output, 0, run(PVL));
			assertTrue(new File(tmp, "beta-effect.txt").isFile());
			assertEquals("OK http://127.0.0.1:" + server.getPort() + "/livetri.zip", proxy80.getLog().get(1));
		} finally
		{
			// Stopping it in the finally releases port 80 even when an assertion fails.
			proxy80.stop();
		}
	}

	public void testNoAgentInstalledSendsNothing() throws Exception
	{
		// the agent runs, but its settings name no agent folder
		String settings = new String(Files.readAllBytes(new File(AgentFolder.WORK, "ses_work.properties").toPath()));
		// Points System.AgentPath at a folder under tmp that does not exist. Because .* stops at a
		// line break, only that line's value changes.
		AgentFolder.write(new File(AgentFolder.WORK, "ses_work.properties"), settings.replaceAll("System.AgentPath=.*", "System.AgentPath=" + tmp + "/none"));
		// The default config now points straight at the server with no proxy, so the session still
		// installs. With no agent found, it must send no commands, and the original proxy must see
		// no traffic.
		TestPackages.write(conf, "hosts/0/url=http://127.0.0.1:" + server.getPort() + "/\nworkdir=" + tmp + "/work\nlogfile=" + tmp + "/liveupdt.log\n");

		assertEquals(output, 0, run(PVL));
		assertTrue(new File(tmp, "beta-effect.txt").isFile());
		assertEquals(0, agent.received().size());
		assertEquals(0, proxy.getLog().size());
	}

	/**
	 * Binds a free port and closes it straight away, returning a port number with nothing
	 * listening on it.
	 */
	private static int closedPort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Runs LiveUpdate with the default config file and args in a JVM of its own; returns its exit
	 * code, its console output in output.
	 */
	private int run(String[] args) throws Exception
	{
		StringBuilder out = new StringBuilder();
		int code = TestPackages.runLiveUpdate(args, out);
		output = out.toString();
		return code;
	}
}
