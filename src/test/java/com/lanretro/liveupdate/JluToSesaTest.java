/*
 * Checks JluToSesa against an agent folder in a temp directory: each test writes the provider's
 * service file with a version, starts the agent and compiles the MOF, then checks whether
 * verifyProvider reinstalls the provider or leaves it, and how a session event reaches the agent.
 * setUp and tearDown wrap every test with the shared configuration and the agent folder, so no
 * test leaves them behind.
 */
package com.lanretro.liveupdate;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import agent.AgentFolder;
import agent.AgentListener.Command;
import junit.framework.TestCase;
import sharedconfig.SharedConfig;
import unnamed.CimProviderClient;
import unnamed.TestPackages;

/**
 * JluToSesa with the stand-in agent (stubs/agent: agentd, listener and CIMOM) installed at the
 * fixed agent settings path.
 */
public class JluToSesaTest extends TestCase
{
	private File dir;
	private AgentFolder agent;
	private File base;
	private SharedConfig shared;

	protected void setUp() throws Exception
	{
		// copyProviderFiles needs the install folder: the shared configuration names its base folder
		base = Files.createTempDirectory("base").toFile();
		shared = new SharedConfig();
		shared.setUp(base);
		dir = Files.createTempDirectory("agent").toFile();
		agent = new AgentFolder(dir, 0, 0);
		// This ProxyServer value is what testAgentUpAfterAFailedInitialize reads back through
		// getConfigurationProperty.
		AgentFolder.write(new File(dir, "jluprovider.cfg"), "ProxyServer=127.0.0.1\n");
	}

	protected void tearDown() throws Exception
	{
		// The agent is removed before its folder is deleted, and the shared configuration is
		// restored before its base folder goes.
		agent.remove();
		TestPackages.delete(dir);
		shared.restore();
		TestPackages.delete(base);
	}

	/**
	 * Tests call this before agent.start, so the agent reads the version on starting.
	 */
	private void provider(String version) throws Exception
	{
		AgentFolder.write(new File(dir, "jluprovider.svc"), "name=30140102.jluprovider\nversion=" + version + "\n");
	}

	public void testOldProviderIsInstalled() throws Exception
	{
		provider("2.0.0");
		agent.start();
		agent.compileMof();
		assertEquals("2.0.0", new CimProviderClient().getProviderVersion());

		// A provider at 2.0.0 is older than 2.0.29, so verifyProvider installs the new one; the
		// checks after it look for the files the install leaves and the version the CIMOM then
		// reports.
		assertTrue(new JluToSesa().verifyProvider());

		assertEquals("2.0.29", new CimProviderClient().getProviderVersion());
		for (String name : new String[] { "jlu.prod", "jlu.soft", "jlu.feat", "jluprovider.jar", "jluprovider.mof" })
			assertTrue(name, new File(dir, name).isFile());
		assertTrue(new String(Files.readAllBytes(new File(dir, "jlu.soft").toPath())).contains("installdate="));
		assertFalse("mofcomp.jar is removed after the compile", new File(dir, "mofcomp.jar").exists());
		assertTrue("the install compiled the MOF into the CIMOM", new String(Files.readAllBytes(new File(dir, "persistence/classes/root/symc_jluprovider").toPath()))
			.contains("<METHOD NAME=\"getConfigProperty\""));
	}

	public void testCurrentProviderIsLeftAlone() throws Exception
	{
		provider("2.0.29");
		agent.start();
		agent.compileMof();
		assertTrue(new JluToSesa().verifyProvider());
		assertFalse(new File(dir, "jlu.prod").exists());
		// One start in agentd.log is the test's own, so verifyProvider left the running agent
		// alone.
		assertEquals("the agent was not restarted", 1, agent.starts(new File(dir, "agentd.log")));
	}

	public void testAgentUpAfterAFailedInitialize() throws Exception
	{
		provider("2.0.29");
		JluToSesa sesa = new JluToSesa();
		// The same JluToSesa object is used after the agent comes up, so a failed initialize must
		// not stop later calls.
		assertFalse("no agent running", sesa.initialize());

		agent.start();
		agent.compileMof();
		assertTrue(sesa.sendSessionStartEvent(267021));
		List<Command> got = agent.received();
		// The agent gets the init command first and the event command second.
		assertEquals(2, got.size());
		assertEquals("init", got.get(0).id);
		assertEquals("262000", got.get(1).property("event_id"));
		assertEquals("127.0.0.1", sesa.getConfigurationProperty("ProxyServer"));
	}
}
