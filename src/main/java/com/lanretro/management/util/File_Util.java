package com.lanretro.management.util;

/**
 * File helpers.
 */
public class File_Util
{
	private static final int MinBufferSize = 4096;
	private static final int MaxBufferSize = 65536;

	/**
	 * A buffer size for a file of the given length: the length itself, kept between 4 KB and
	 * 64 KB (an unknown length, 0, gets 4 KB).
	 */
	public static int getBufferSize(long length)
	{
		return (int) Math.min(MaxBufferSize, Math.max(MinBufferSize, length));
	}
}
