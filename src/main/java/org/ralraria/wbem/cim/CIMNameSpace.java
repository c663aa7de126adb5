package org.ralraria.wbem.cim;

/**
 * The CIMOM's address (for example "http://127.0.0.1:5998") and a namespace in it (for example
 * "root").
 */
public class CIMNameSpace
{
	private String url;
	private String nameSpace;

	public CIMNameSpace(String url, String nameSpace)
	{
		this.url = url;
		this.nameSpace = nameSpace;
	}

	public String getHostURL()
	{
		return url;
	}

	public String getNameSpace()
	{
		return nameSpace;
	}
}
