package com.lanretro.management.util;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import junit.framework.TestCase;

/**
 * AdapterInfo reads and writes AdapterInfo.cfg in the Common folder of the fixed working folder;
 * the test puts the folder back as it found it.
 */
public class AdapterInfoTest extends TestCase
{
	private File file = new File(WorkingFolder.getCommonLocation(), "AdapterInfo.cfg");
	private byte[] saved;
	private File created;

	protected void setUp() throws Exception
	{
		saved = file.exists() ? Files.readAllBytes(file.toPath()) : null;
		for (File dir = file.getParentFile(); !dir.exists(); dir = dir.getParentFile())
			created = dir;
		file.getParentFile().mkdirs();
	}

	protected void tearDown() throws Exception
	{
		if (saved != null)
			Files.write(file.toPath(), saved);
		else
			file.delete();
		for (File dir = file.getParentFile(); created != null && dir != null; dir = dir.getParentFile())
		{
			dir.delete();
			if (dir.equals(created))
				break;
		}
	}

	public void testPreferredAdapterWithMissingKeys() throws Exception
	{
		// adapter 1 has no subnet, adapter 2 no IP address
		Files.write(file.toPath(), ("TotalAdapter=3\nDescription0=eth0\nIPAddress0=10.0.0.5\nPhysicalAddr0=00-11-22-33-44-55\nSubnet0=255.0.0.0\n"
			+ "Description1=eth1\nIPAddress1=192.168.1.5\nPhysicalAddr1=00-11-22-33-44-66\n"
			+ "Description2=eth2\nPhysicalAddr2=00-11-22-33-44-77\nSubnet2=255.255.0.0\n").getBytes("ISO-8859-1"));
		file.setLastModified(file.lastModified() - 60000);
		Iterator items = AdapterInfo.getAdapterItems();
		items.next();

		AdapterInfo.setPreferredAdapter((AdapterItemInterface) items.next());

		assertEquals("eth1", AdapterInfo.getDescription());
		assertEquals("192.168.1.5", AdapterInfo.getIPAddress());
		assertNull(AdapterInfo.getSubnet());
		items = AdapterInfo.getAdapterItems();
		items.next();
		assertEquals("eth0", ((AdapterItemInterface) items.next()).getDescription());
		AdapterItemInterface last = (AdapterItemInterface) items.next();
		assertEquals("eth2", last.getDescription());
		assertNull(last.getIPAddress());
		assertEquals("255.255.0.0", last.getSubnet());
	}
}
