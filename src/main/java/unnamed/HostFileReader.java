package unnamed;

import java.io.File;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads the host file named by the "hostfile" setting. Each section is one host, in priority
 * order, with the keys a hosts/N/ setting has in the configuration:
 * <pre>
 * [Host0]
 * url=ftp://ftp.example/updates
 * login=user
 * password=secret
 * </pre>
 * The N-th section stands for hosts/N, so HostList turns the sections into RemoteAccessEntry
 * objects the same way as the indexed settings.
 */
public class HostFileReader extends IniParser
{
	private Vector hosts;


	public HostFileReader(Vector hosts, File file)
	{
		super(file, "ISO-8859-1");
		this.hosts = hosts;
	}


	@Override
	public void parse()
	{
		super.parse();

		Properties props = new Properties();
		for (int i = 0; i < sections.size(); i++)
		{
			PropertyMap entries = sections.get(i).getProperties();
			for (Enumeration keys = entries.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				props.put("hosts/" + i + "/" + key.trim(), entries.getValue(key).trim());
			}
		}
		// The host file route takes no default hosts (HostList.loadHosts returns before them).
		HostList list = new HostList(props)
		{
			public synchronized void addDefaultHosts()
			{
			}
		};
		list.loadHosts();
		hosts.addAll(list.hosts);
	}
}
