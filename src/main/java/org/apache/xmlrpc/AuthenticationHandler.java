package org.apache.xmlrpc;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Checks the caller's user name and password against a table (user name to password) before
 * handing the call to the wrapped handler object, whose public method of the same name serves it.
 * It lives in this package because xmlrpc's Invoker, which does the method lookup, is not public.
 */
public class AuthenticationHandler implements AuthenticatedXmlRpcHandler
{
	private XmlRpcHandler m_invoker;
	private Hashtable m_passwords;

	public AuthenticationHandler(Object handler, Hashtable passwords)
	{
		m_invoker = new Invoker(handler);
		m_passwords = passwords;
	}

	/**
	 * A user missing from the table, or a wrong or missing password, is refused.
	 */
	public Object execute(String method, Vector params, String user, String password) throws Exception
	{
		Object expected = (user == null) ? null : m_passwords.get(user);
		if (expected == null || !expected.equals(password))
		{
			throw new XmlRpcException(0, "Authentication failed for user " + user);
		}
		return m_invoker.execute(method, params);
	}
}
