package com.lanretro.management.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Locates the management agent's working folder and reads the agent's settings from the
 * ses_work.properties file in it. The working folder is the one SesaInstallChecker looks in (a
 * fixed path on Unix, under the common files folder on Windows); the settings name the agent's
 * installation folder (System.AgentPath) and where its CIMOM listens (System.CIMOMAddr,
 * System.CIMOMPort). Settings are read on each call, so a changed file is seen at once.
 */
public class WorkingFolder
{
	private static final String SettingsFileName = "ses_work.properties";
	private static final String AgentPath = "System.AgentPath";
	private static final String CIMOMAddr = "System.CIMOMAddr";
	private static final String CIMOMPort = "System.CIMOMPort";

	/**
	 * Port and address the CIMOM answers on when the settings name none.
	 */
	private static final int DefaultCIMOMPort = 5998;
	private static final String DefaultCIMOMAddr = "127.0.0.1";

	/**
	 * The agent's working folder, whether or not it exists.
	 */
	public static File getLocation()
	{
		if (OS_Info.isWindows())
		{
			String common = System.getenv("CommonProgramFiles");
			return new File(common == null ? "C:\\Program Files\\Common Files" : common, "Symantec Shared\\SES");
		}
		return new File("/etc/symantec/ses");
	}

	/**
	 * The Common folder of the working folder, which holds the files the agent shares with its
	 * clients (such as AdapterInfo.cfg); never null.
	 */
	public static File getCommonLocation()
	{
		return new File(getLocation(), "Common");
	}

	/**
	 * The agent's installation folder, or null when the settings don't name it.
	 */
	public static File getAgentLocation()
	{
		String path = getSetting(AgentPath);
		return path == null ? null : new File(path);
	}

	/**
	 * The CIMOM's port; 5998 when the setting is absent or not a number.
	 */
	public static int getCIMOMPort()
	{
		try
		{
			return Integer.parseInt(getSetting(CIMOMPort).trim());
		}
		catch (Exception e)
		{
			return DefaultCIMOMPort;
		}
	}

	/**
	 * The CIMOM's address; this machine's loopback address when the setting is absent.
	 */
	public static String getCIMOMAddr()
	{
		String addr = getSetting(CIMOMAddr);
		return (addr == null || addr.trim().length() == 0) ? DefaultCIMOMAddr : addr.trim();
	}

	/**
	 * A value of the agent's settings file, or null when the file or the key is missing.
	 */
	static String getSetting(String key)
	{
		InputStream in = null;
		try
		{
			Properties settings = new Properties();
			in = new FileInputStream(new File(getLocation(), SettingsFileName));
			settings.load(in);
			return settings.getProperty(key);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try { if (in != null) in.close(); }
			catch (Exception e) {}
		}
	}
}
