package org.ralraria.wbem.cim;

/**
 * A CIM operation failure. The id is one of the CIM_ERR_* names of the CIM-XML status codes,
 * always a string literal, so callers may compare it by identity.
 */
public class CIMException extends Exception
{
	/**
	 * CIM-XML status codes 1 to 17, by code.
	 */
	private static final String[] ERROR_IDS =
	{
		"CIM_ERR_FAILED", "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED", "CIM_ERR_INVALID_NAMESPACE",
		"CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND", "CIM_ERR_NOT_SUPPORTED",
		"CIM_ERR_CLASS_HAS_CHILDREN", "CIM_ERR_CLASS_HAS_INSTANCES", "CIM_ERR_INVALID_SUPERCLASS",
		"CIM_ERR_ALREADY_EXISTS", "CIM_ERR_NO_SUCH_PROPERTY", "CIM_ERR_TYPE_MISMATCH",
		"CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "CIM_ERR_INVALID_QUERY", "CIM_ERR_METHOD_NOT_AVAILABLE",
		"CIM_ERR_METHOD_NOT_FOUND"
	};

	private String id;

	public CIMException(String id, String msg)
	{
		super(msg);
		this.id = id;
	}

	public String getID()
	{
		return id;
	}

	/**
	 * The id of a CIM-XML ERROR CODE; an unknown or non-numeric code is CIM_ERR_FAILED.
	 */
	public static String idOf(String code)
	{
		try
		{
			int n = Integer.parseInt(code.trim());
			if (n > 0 && n < ERROR_IDS.length)
			{
				return ERROR_IDS[n];
			}
		}
		catch (RuntimeException e)
		{
		}
		return ERROR_IDS[0];
	}

	public String toString()
	{
		return id + ": " + getMessage();
	}
}
