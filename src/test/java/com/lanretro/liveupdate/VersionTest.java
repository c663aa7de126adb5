/*
 * Checks that Version.main writes exactly the full version string, by swapping System.out for a
 * buffer and putting the old stream back in a finally block.
 */
package com.lanretro.liveupdate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

public class VersionTest extends TestCase
{
	public void testMainPrintsFullVersion()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			Version.main(new String[0]);
		} finally
		{
			System.setOut(old);
		}
		assertEquals("2.0.29", out.toString().trim());
	}
}
