/*
 * Static helpers: native system calls, a canonical-path lookup that logs failures, charset
 * re-encoding and a class path search for the jlu.jar entry.
 */
package com.lanretro.liveupdate;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * The Utils class contains useful static functions that are
 * potentially needed by many parts of the framework.
 * 
 * 
 */
public class Utils
{
	public static native boolean isUserAdministrator() throws Exception;


	public static native boolean restrictFileToAdminAndPowerUsers(
			String pathname);


	public static native boolean delayDelete(String pathname);


	public static native boolean lowPriorityCreateProcess(String cmd);


	public static native long getFreeDiskSpace(String path);


	/**
	 * Returns null when the path cannot be resolved, after logging the exception through Logger.
	 */
	public static String canonicalPathOf(File f)
	{
		String result = null;
		try
		{
			result = f.getCanonicalPath();
		} catch (Exception e)
		{
			Logger.logException(e);
		}
		return result;
	}


	/**
	 * Encodes orig with charset from and decodes the bytes as charset to; unknown names throw
	 * UnsupportedEncodingException.
	 */
	public static String reencode(String orig, String from, String to)
			throws UnsupportedEncodingException
	{
		byte bytes[] = orig.getBytes(from);
		String encoded = new String(bytes, 0, bytes.length, to);
		return encoded;
	}


	/**
	 * Returns the first class path entry whose name ends in jlu.jar, or null if none does.
	 */
	public static String findJluJarPath()
	{
		String classpath = System.getProperty("java.class.path");

		StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
		String rc = null;
		while (st.hasMoreTokens())
		{
			String s = st.nextToken();
			if (s.endsWith("jlu.jar"))
			{
				rc = s;
				break;
			}
		}

		return rc;
	}
}
