package com.lanretro.management.util;

/**
 * XML entity handling for text put into CIM-XML.
 */
public class String_Util
{
	private static final String[] CHARS = { "&", "<", ">", "\"", "'" };
	private static final String[] ENTITIES = { "&amp;", "&lt;", "&gt;", "&quot;", "&apos;" };

	/**
	 * Replaces only the characters XML reserves (&amp; &lt; &gt; &quot; &apos;) by their entities;
	 * every other character is kept as it is.
	 */
	public static String replaceOnlyEntities(String text)
	{
		for (int i = 0; i < CHARS.length; i++)
		{
			text = text.replace(CHARS[i], ENTITIES[i]);
		}
		return text;
	}

	/**
	 * Puts the characters back in place of their entities, undoing replaceOnlyEntities.
	 */
	public static String insertEntities(String text)
	{
		for (int i = CHARS.length - 1; i >= 0; i--)
		{
			text = text.replace(ENTITIES[i], CHARS[i]);
		}
		return text;
	}
}
