/*
 * Reads and writes ses_work.properties and AdapterInfo.cfg in the real working folder. setUp
 * therefore saves their bytes (null when absent), and tearDown writes them back or deletes them.
 * setUp also records the topmost folder it has to create to reach Common; tearDown removes folders
 * from Common upward to that one and leaves pre-existing folders alone.
 */
package com.lanretro.management.util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * WorkingFolder reads the CIMOM's address and port from the agent's settings in the fixed working
 * folder, AdapterInfo its AdapterInfo.cfg in the folder's Common folder; the test writes them there
 * and puts the folders back as it found them.
 */
public class WorkingFolderTest extends TestCase
{
	private File settings = new File(WorkingFolder.getLocation(), "ses_work.properties");
	private File adapters = new File(WorkingFolder.getCommonLocation(), "AdapterInfo.cfg");
	private byte[] saved;
	private byte[] savedAdapters;
	private File created;

	protected void setUp() throws Exception
	{
		saved = settings.exists() ? Files.readAllBytes(settings.toPath()) : null;
		savedAdapters = adapters.exists() ? Files.readAllBytes(adapters.toPath()) : null;
		// Walks upward while folders are missing, so created ends as the topmost missing folder,
		// or stays null when Common already exists.
		for (File dir = adapters.getParentFile(); !dir.exists(); dir = dir.getParentFile())
		{
			created = dir;
		}
		adapters.getParentFile().mkdirs();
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
		if (savedAdapters != null)
		{
			Files.write(adapters.toPath(), savedAdapters);
		}
		else
		{
			adapters.delete();
		}
		// Deletes from Common upward and stops after created; when created is null, nothing is
		// deleted.
		for (File dir = adapters.getParentFile(); created != null && dir != null; dir = dir.getParentFile())
		{
			dir.delete();
			if (dir.equals(created))
			{
				break;
			}
		}
	}

	/**
	 * Replaces the whole settings file with text encoded as ISO-8859-1 bytes.
	 */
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

	public void testPreferredAdapterWithMissingKeys() throws Exception
	{
		// adapter 1 has no subnet, adapter 2 no IP address
		Files.write(adapters.toPath(), ("TotalAdapter=3\nDescription0=eth0\nIPAddress0=10.0.0.5\nPhysicalAddr0=00-11-22-33-44-55\nSubnet0=255.0.0.0\n"
			+ "Description1=eth1\nIPAddress1=192.168.1.5\nPhysicalAddr1=00-11-22-33-44-66\n"
			+ "Description2=eth2\nPhysicalAddr2=00-11-22-33-44-77\nSubnet2=255.255.0.0\n").getBytes("ISO-8859-1"));
		// Moves the file's modification time back by 60000 ms.
		adapters.setLastModified(adapters.lastModified() - 60000);
		// The items come in file order; skipping the first makes eth1, the second, the preferred
		// adapter.
		Iterator items = AdapterInfo.getAdapterItems();
		items.next();

		AdapterInfo.setPreferredAdapter((AdapterItemInterface) items.next());

		assertEquals("eth1", AdapterInfo.getDescription());
		assertEquals("192.168.1.5", AdapterInfo.getIPAddress());
		// The Subnet key is absent for eth1, so the getter gives null rather than an empty string.
		assertNull(AdapterInfo.getSubnet());
		// After the change the first item is not checked; eth0 and then eth2 follow it.
		items = AdapterInfo.getAdapterItems();
		items.next();
		assertEquals("eth0", ((AdapterItemInterface) items.next()).getDescription());
		AdapterItemInterface last = (AdapterItemInterface) items.next();
		assertEquals("eth2", last.getDescription());
		assertNull(last.getIPAddress());
		assertEquals("255.255.0.0", last.getSubnet());
	}
}
