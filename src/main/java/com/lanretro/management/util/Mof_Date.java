package com.lanretro.management.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates in the CIM (MOF) datetime form.
 */
public class Mof_Date
{
	/**
	 * yyyymmddhhmmss.mmmmmmsutc in local time, sutc being the signed offset from UTC in minutes,
	 * for example "20031225143005.120000-300".
	 */
	public static String toMof(Date date)
	{
		int offset = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
		String minutes = "00" + Math.abs(offset);
		return new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(date) + "000"
				+ (offset < 0 ? '-' : '+') + minutes.substring(minutes.length() - 3);
	}
}
