package com.lanretro.liveupdate;

/**
 * The regentry object is used for all registry-related functions in the live
 * update framework.
 * 
 */
public class Regentry
{
	/**
	 * All methods are native. root and location address a registry key, and name selects a value
	 * under it.
	 */
	public static native boolean valueExists(int root, String location,
            String name);


	public static native boolean createKey(int root, String location,
            boolean is_volatile);


	public static native boolean deleteKey(int root, String location);


	public static native String getStringData(int root, String location,
            String name);


	/**
	 * DWORD values are carried in a long.
	 */
	public static native long getDwordData(int root, String location, String name);


	public static native boolean setStringData(int root, String location,
            String name, String data);


	/**
	 * Writes a DWORD into a key location
	 */
	public static native boolean setDwordData(int root, String location,
            String name, long data) throws IllegalArgumentException;
}
