package com.lanretro.liveupdate;

/**
 * The Version class contains the current version (major, minor, buildnumber) of
 * the live update functionality.
 * 
 */

public class Version
{
	/**
	 * The current value of the version of this live update class.
	 * 
	 * it is of the format <major>.<minor>
	 */
	public static final String value = "2.0";

	/**
	 * Holds the complete version string. It is of the format:
	 * <major>.<minor>.<buildNumber>
	 */
	public static final String fullValue = "2.0.29";

	/**
	 * The major version.
	 */
	public static final int major = 2;
	/**
	 * Minor version.
	 */
	public static final int minor = 0;
	/**
	 * Build number.
	 */
	public static final int buildNumber = 29;

	/**
	 * Prints the version from the numeric fields. Nothing here derives value or fullValue from
	 * them, so all of them must be kept in step by hand.
	 */
	public static void main(String[] argv)
	{
		System.out.println("" + major + "." + minor + "." + buildNumber);
	}

}
