package org.ralraria.wbem.cim;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A CIM datetime, made for the moment of its creation.
 */
public class CIMDateTime
{
	private Date date = new Date();

	public CIMDateTime()
	{
	}

	/**
	 * The MOF form yyyymmddhhmmss.mmmmmmsutc of local time, where sutc is the signed offset from
	 * UTC in minutes, for example "20031225143005.120000-300".
	 */
	public String toMOF()
	{
		int offset = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
		String minutes = "00" + Math.abs(offset);
		return new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(date) + "000"
				+ (offset < 0 ? '-' : '+') + minutes.substring(minutes.length() - 3);
	}
}
