package com.lanretro.management.util;

/**
 * The operating system this Java runs on.
 */
public class OS_Info
{
	public static boolean isWindows()
	{
		return System.getProperty("os.name").toLowerCase().startsWith("windows");
	}

	/**
	 * True on the Unix family: Linux, Solaris, AIX, HP-UX, the BSDs and Mac OS X.
	 */
	public static boolean isUnix()
	{
		String name = System.getProperty("os.name").toLowerCase();
		return name.indexOf("linux") != -1 || name.indexOf("sunos") != -1 || name.indexOf("solaris") != -1
			|| name.indexOf("aix") != -1 || name.indexOf("hp-ux") != -1 || name.indexOf("bsd") != -1
			|| name.indexOf("mac os x") != -1;
	}

	/**
	 * Name, version and architecture, for messages.
	 */
	public static String getString()
	{
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
	}
}
