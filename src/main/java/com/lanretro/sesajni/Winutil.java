package com.lanretro.sesajni;

import com.lanretro.management.util.OS_Info;

/**
 * Windows facts about the current user.
 */
public class Winutil
{
	/**
	 * The logged-on Windows user's name; null off Windows or when Windows names none.
	 */
	public static String getUserName()
	{
		return OS_Info.isWindows() ? System.getenv("USERNAME") : null;
	}
}
