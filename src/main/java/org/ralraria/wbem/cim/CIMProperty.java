package org.ralraria.wbem.cim;

/**
 * A named value; a method's input parameters are passed as a Vector of these.
 */
public class CIMProperty
{
	private String name;
	private CIMValue value;

	public CIMProperty(String name, CIMValue value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public CIMValue getValue()
	{
		return value;
	}
}
