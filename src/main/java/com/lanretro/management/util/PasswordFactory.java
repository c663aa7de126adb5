/*
 * Builds each password one character at a time from a single shared SecureRandom.
 */
package com.lanretro.management.util;

import java.security.SecureRandom;

/**
 * Makes random passwords of printable ASCII characters ('!' to '~').
 */
public class PasswordFactory
{
	private static final SecureRandom m_random = new SecureRandom();

	public static String next(int length)
	{
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
		{
			// The bound '~' - '!' + 1 is 94, so offsets 0 to 93 reach both ends.
			chars[i] = (char) ('!' + m_random.nextInt('~' - '!' + 1));
		}
		return new String(chars);
	}
}
