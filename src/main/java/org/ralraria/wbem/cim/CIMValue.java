package org.ralraria.wbem.cim;

/**
 * A CIM value, here always carried as its text.
 */
public class CIMValue
{
	private Object value;

	public CIMValue(String value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
