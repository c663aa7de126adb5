package org.ralraria.wbem.cim;

import java.util.Date;

import com.lanretro.management.util.Mof_Date;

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
	 * The MOF form of the moment (Mof_Date.toMof), for example "20031225143005.120000-300".
	 */
	public String toMOF()
	{
		return Mof_Date.toMof(date);
	}
}
