package com.lanretro.management.util;

import java.net.InetAddress;
import java.util.UUID;

/**
 * This machine as the management agent knows it: its machine id and organizational unit, read
 * from the agent's settings (System.MachineID, System.OrgUnit in ses_work.properties).
 */
public class LocalMachine
{
	private static final String MachineID = "System.MachineID";
	private static final String OrgUnit = "System.OrgUnit";

	/**
	 * The agent's machine id; when the agent names none, an id made from this machine's name,
	 * the same on every call.
	 */
	public static String getID()
	{
		String id = WorkingFolder.getSetting(MachineID);
		if (id != null && id.trim().length() > 0)
		{
			return id.trim();
		}
		String host;
		try
		{
			host = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			host = "localhost";
		}
		return UUID.nameUUIDFromBytes(host.getBytes()).toString().replace("-", "").toUpperCase();
	}

	/**
	 * The agent's organizational unit; empty when the agent names none.
	 */
	public static String getOrgUnit()
	{
		String orgUnit = WorkingFolder.getSetting(OrgUnit);
		return orgUnit == null ? "" : orgUnit.trim();
	}
}
