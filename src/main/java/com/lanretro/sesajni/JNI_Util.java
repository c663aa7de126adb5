package com.lanretro.sesajni;

import com.lanretro.management.util.OS_Info;

/**
 * Checks for the native helper libraries, which exist only on Windows.
 */
public class JNI_Util
{
	/**
	 * True when the named native library loads; always false off Windows.
	 */
	public static boolean check(String library)
	{
		if (!OS_Info.isWindows())
		{
			return false;
		}
		try
		{
			System.loadLibrary(library);
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}
}
