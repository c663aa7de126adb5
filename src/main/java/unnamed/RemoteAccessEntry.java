package unnamed;

/**
 * One remote update host: how to reach it (scheme, host, port, path) and, for FTP, the
 * credentials. label caches the resolved address of the host once a connection was made.
 */
public class RemoteAccessEntry
{
	public String scheme;
	public String host;
	/**
	 * Only HTTP uses the port; entries that never set it reach the usual HTTP port.
	 */
	public int port = 80;
	public String path;
	public String user;
	public String password;
	public String label;


	/**
	 * Tells whether both entries name the same place: scheme and host ignoring case, port and
	 * path.
	 */
	public boolean matches(RemoteAccessEntry other)
	{
		if (other == null)
			return false;
		return equalsIgnoreCase(scheme, other.scheme) && equalsIgnoreCase(host, other.host)
				&& port == other.port && String.valueOf(path).equals(String.valueOf(other.path));
	}


	private static boolean equalsIgnoreCase(String a, String b)
	{
		return (a == null) ? b == null : a.equalsIgnoreCase(b);
	}
}
