/*
 * Converts between bytes and base64 text using the standard alphabet with '=' padding. encode
 * walks the input three bytes at a time through encodeBlock, which turns each group into four
 * characters. decode checks length, padding and alphabet before it packs each four characters back
 * into three bytes, using decodeTable, which the static block fills. The String variants add UTF-8
 * conversion.
 */
package com.lanretro.management.util;

import java.io.UnsupportedEncodingException;

public class Base64
{
    private static char[] encodeTable = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    private static byte[] decodeTable = new byte[256];

    static
	{
        // 0xFF cast to byte is -1, so every character not set below stays negative and decode
        // rejects it.
        for (int i = 0; i < 256; i ++)
            decodeTable[i] = (byte)(0xFF);
        for (int i = 'A'; i <= 'Z'; i ++)
            decodeTable[i] = (byte)(i - 'A');
        for (int i = 'a'; i <= 'z'; i ++)
            decodeTable[i] = (byte)(i - 'a' + 26);
        for (int i = '0'; i <= '9'; i ++)
            decodeTable[i] = (byte)(i - '0' + 52);
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        decodeTable['='] = 0;
    }

    public static String encode(String s)
	{
        // Any exception, including the NullPointerException from a null s, makes this return null.
        try {return encode(s.getBytes("UTF-8"));}
        catch (Exception e) {return null;}
    }

    public static String encode(byte[] pSrc)
	{
        StringBuffer out = new StringBuffer();

        for (int i = 0; i < pSrc.length; i += 3)
		{
            out.append(encodeBlock(pSrc, i));
        }

        return out.toString();
    }

    protected static char[] encodeBlock(byte[] pSrc, int pIndex)
	{
        int bitBlock = 0;

        // blockLength counts the bytes after pIndex that exist, capped at 2. With 5 input bytes,
        // the second block at index 3 gets 5-3-1 = 1, so two bytes are packed.
        int blockLength = (pSrc.length - pIndex - 1 >= 2) ? 2 : (pSrc.length - pIndex - 1);

        for (int i = 0; i <= blockLength; i ++)
		{
            // & 0xFF stops negative bytes from sign-extending into the upper bits of the 24-bit
            // group.
            bitBlock += ((pSrc[pIndex + i] & 0xFF) << (8 * (2 - i)));
        }

        char[] out = new char[4];

        for (int i = 0; i < 4; i ++)
		{
            // Shifts of 18, 12, 6 and 0 take four 6-bit indexes from 0 to 63, so index 64 ('=') is
            // never reached here.
            out[i] = encodeTable[(bitBlock >>> (6 * (3 - i))) & 0x3F];
        }

        // Overwrites the characters made from absent bytes: one byte gives two '=', and two bytes
        // give one.
        if (blockLength < 1)
            out[2] = '='; 
        
        if (blockLength < 2)
            out[3] = '='; 
        
        return out;
    }

	/**
	 * Decode string to string
	 *
	 * @param pSrc		String to decode
	 *
	 * @return			null, in case of error
	 *					decoded string
	 */
	public static String decodeToString(String pSrc)
		throws IllegalArgumentException
	{
		try
		{
			return new String(decode(pSrc), "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return null;
		}
	}

	/**
	 * Decode string to byte array
	 *
	 * @param pSrc		String to decode
	 *
	 * @return			decoded bytes
	 * @throws IllegalArgumentException if pSrc is not a valid base64 string
	 */
    public static byte[] decode(String pSrc)
		throws IllegalArgumentException
	{
        // Count trailing pad characters
        int PadCount = 0;

        for (int j = pSrc.length() - 1; j >= 0 && pSrc.charAt(j) == '='; j--)
            PadCount++;

        // Check for invalid data length or padding
        if ((pSrc.length() % 4) != 0 || PadCount > 2)
            throw new IllegalArgumentException("Invalid base64 string");

        // Check for characters outside the alphabet
        for (int j = 0; j < pSrc.length(); j++)
            if (pSrc.charAt(j) > 255 || decodeTable[pSrc.charAt(j)] < 0)
                throw new IllegalArgumentException("Invalid base64 string");

        // Each 4 characters hold 3 bytes, less the pad count: 8 characters with one '=' give 8*6/8
        // - 1 = 5 bytes.
        byte[] dest = new byte[pSrc.length() * 6 / 8 - PadCount];
        int destOffset = 0;

        for (int i = 0; i < pSrc.length(); i += 4)
		{
            int bitBlock =(decodeTable[pSrc.charAt(i)] << 18) +
                          (decodeTable[pSrc.charAt(i + 1)] << 12) +
                          (decodeTable[pSrc.charAt(i + 2)] << 6) +
                           decodeTable[pSrc.charAt(i + 3)];

            // The bound keeps the last group from writing the bytes that stood for padding.
            for (int j = 0; j < 3 && destOffset + j < dest.length; j++)
			{
                dest[destOffset + j] = (byte)((bitBlock >> (8 * (2 - j))) & 0xFF);
            }

        	destOffset += 3;
        }

        return dest;
    }
}
