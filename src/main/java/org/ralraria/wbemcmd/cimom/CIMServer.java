package org.ralraria.wbemcmd.cimom;

/**
 * The CIM object manager as its clients see it.
 */
public class CIMServer
{
	/**
	 * Request path on the CIMOM's HTTP port to which CIM-XML operations are posted.
	 */
	public static String url = "/cimom";
}
