package com.lanretro.management.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * WorkingFolder reads the CIMOM's address and port from the agent's settings in the fixed working
 * folder; the test writes the settings there and puts the folder back as it found it.
 */
public class WorkingFolderTest extends TestCase
{
	private File settings = new File(WorkingFolder.getLocation(), "ses_work.properties");
	private byte[] saved;
	private File created;

	protected void setUp() throws Exception
	{
		saved = settings.exists() ? Files.readAllBytes(settings.toPath()) : null;
		for (File dir = settings.getParentFile(); !dir.exists(); dir = dir.getParentFile())
		{
			created = dir;
		}
		settings.getParentFile().mkdirs();
	}

	protected void tearDown() throws Exception
	{
		if (saved != null)
		{
			Files.write(settings.toPath(), saved);
		}
		else
		{
			settings.delete();
		}
		for (File dir = settings.getParentFile(); created != null && dir != null; dir = dir.getParentFile())
		{
			dir.delete();
			if (dir.equals(created))
			{
				break;
			}
		}
	}

	private void write(String text) throws Exception
	{
		FileOutputStream out = new FileOutputStream(settings);
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	public void testReadsCimomSettingsOfTheAgentFolder() throws Exception
	{
		File agent = new File(System.getProperty("java.io.tmpdir"), "agent");
		write("System.AgentPath=" + agent.getPath() + "\nSystem.CIMOMPort=6123\nSystem.CIMOMAddr=localhost\n");

		assertEquals(6123, WorkingFolder.getCIMOMPort());
		assertEquals("localhost", WorkingFolder.getCIMOMAddr());
		assertEquals(agent, WorkingFolder.getAgentLocation());
	}

	public void testFallsBackWhenASettingIsAbsent() throws Exception
	{
		write("System.CIMOMPort=not-a-port\n");
		assertEquals(5998, WorkingFolder.getCIMOMPort());
		assertEquals("127.0.0.1", WorkingFolder.getCIMOMAddr());
		assertNull(WorkingFolder.getAgentLocation());

		settings.delete();
		assertEquals(5998, WorkingFolder.getCIMOMPort());
		// AdapterInfo builds its file on this location whether or not the agent is there.
		assertEquals(new File(WorkingFolder.getLocation(), "Common"), WorkingFolder.getCommonLocation());
	}
}
