package com.lanretro.management.util;

/**
 * Pieces of a CIM-XML CreateInstance request: the start (up to the INSTANCE element), one
 * PROPERTY per value, and the end. Values are written as given, so text values must already be
 * escaped (String_Util.replaceOnlyEntities).
 */
public class CIM_HTTP_XML
{
	public static String getCreateInstanceStart(String className)
	{
		return "<CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLEREQ>"
			+ "<IMETHODCALL NAME=\"CreateInstance\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"root\"/></LOCALNAMESPACEPATH>"
			+ "<IPARAMVALUE NAME=\"NewInstance\"><INSTANCE CLASSNAME=\"" + className + "\">";
	}

	/**
	 * @param type the CIM type of the value: string, uint32 or datetime
	 */
	public static String getCreateInstanceProperty(String name, String value, String type)
	{
		return "<PROPERTY NAME=\"" + name + "\" TYPE=\"" + type + "\"><VALUE>" + value + "</VALUE></PROPERTY>";
	}

	public static String getCreateInstanceEnd()
	{
		return "</INSTANCE></IPARAMVALUE></IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>";
	}
}
