/*
 * Builds HostList objects over ConfigProperties loaded from text and checks which hosts loadHosts
 * keeps and in what order firstHost and nextHost return them. URLs with no scheme, or with a
 * scheme such as gopher or mailto, are expected to be skipped. The single host/protocol pair goes
 * first unless an indexed URL already names it, and a host file replaces the indexed settings
 * unless AllowConfigurationOverride is false. With nothing usable configured the defaults appear,
 * yet a host file with no usable host gives an empty list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The host list a session walks: indexed hosts/N/url settings, the single-host settings and a
 * host file.
 */
public class HostListTest extends TestCase
{
	public void testIndexedHostsWithGapsAndSingleHostFirst() throws Exception
	{
		Properties p = config("hosts/1/url=HTTP://127.0.0.1:8081/updates\nhosts/4/url=ftp://127.0.0.1/pub/lu\n"
				+ "hosts/4/login=fred\nhosts/4/password=pw\nhosts/6/url=no-scheme-here\n"
				+ "hosts/7/url=gopher://127.0.0.1/x\nhost=localhost\nprotocol=http\n");
		HostList list = new HostList(p);
		list.loadHosts();

		// Of the four URLs only hosts/1 and hosts/4 are usable (hosts/6 has no scheme, hosts/7 is
		// gopher), and the single host makes the third.
		assertEquals(3, list.hosts.size());
		RemoteAccessEntry single = list.firstHost();
		assertEquals("localhost", single.host);
		// No port is given for the single host, so the http default 80 is expected.
		assertEquals(80, single.port);
		RemoteAccessEntry http = list.nextHost();
		// The upper-case HTTP of hosts/1 is expected back in lower case.
		assertEquals("http", http.scheme);
		assertEquals(8081, http.port);
		assertEquals("/updates", http.path);
		RemoteAccessEntry ftp = list.nextHost();
		assertEquals("ftp", ftp.scheme);
		assertEquals("/pub/lu", ftp.path);
		assertEquals("fred", ftp.user);
		assertEquals("pw", ftp.password);
		assertNull(list.nextHost());

		// the settings are rewritten in list order, credentials under the :ENC keys
		assertEquals("http://localhost:80", p.getProperty("hosts/0/url"));
		assertEquals("http://127.0.0.1:8081/updates", p.getProperty("hosts/1/url"));
		assertEquals("ftp://127.0.0.1/pub/lu", p.getProperty("hosts/2/url"));
		assertEquals("fred", p.getProperty("hosts/2/login:ENC"));
		assertNull(p.getProperty("hosts/4/url"));
		assertNull(p.getProperty("hosts/6/url"));
	}


	private static Properties config(String text) throws Exception
	{
		ConfigProperties p = new ConfigProperties("UTF-8");
		p.load(new ByteArrayInputStream(text.getBytes("UTF-8")));
		return p;
	}


	public void testSingleHostMatchingAnIndexedOneIsNotAddedTwice() throws Exception
	{
		Properties p = config("hosts/0/url=http://localhost\nhost=LOCALHOST\nprotocol=http\n");
		HostList list = new HostList(p);
		list.loadHosts();
		// The single host differs from hosts/0 only in case, so it counts as the same host and the
		// list stays at one entry.
		assertEquals(1, list.hosts.size());
	}


	public void testHostFile() throws Exception
	{
		File f = File.createTempFile("hosts", ".ini");
		try
		{
			FileOutputStream out = new FileOutputStream(f);
			out.write(("; hosts of this site\n[Host0]\nurl=ftp://127.0.0.1/pub\nlogin=anna\n"
					+ "password=secret\n[Host1]\nurl=http://127.0.0.1:9000/lu/\n").getBytes("ISO-8859-1"));
			out.close();
			Properties p = config("hostfile=" + f.getPath() + "\nhosts/0/url=http://127.0.0.2/ignored\n");
			HostList list = new HostList(p);
			list.loadHosts();

			// Both host file sections are used and hosts/0 from the settings is not, giving two
			// hosts, not three.
			assertEquals(2, list.hosts.size());
			RemoteAccessEntry ftp = list.firstHost();
			assertEquals("ftp", ftp.scheme);
			assertEquals("anna", ftp.user);
			assertEquals("secret", ftp.password);
			RemoteAccessEntry http = list.nextHost();
			assertEquals(9000, http.port);
			assertEquals("/lu/", http.path);

			// AllowConfigurationOverride=false ignores the host file
			p.put("AllowConfigurationOverride", "false");
			// loadHosts runs again on the same list and replaces its earlier hosts.
			list.loadHosts();
			assertEquals(1, list.hosts.size());
			assertEquals("127.0.0.2", list.firstHost().host);

			// a host file with no usable host gives no hosts, not the defaults
			p.remove("AllowConfigurationOverride");
			out = new FileOutputStream(f);
			out.write("[Host0]\nurl=gopher://127.0.0.1/\n".getBytes("ISO-8859-1"));
			out.close();
			list.loadHosts();
			assertEquals(0, list.hosts.size());
		} finally
		{
			f.delete();
		}
	}


	public void testNothingUsableGivesTheDefaultHosts() throws Exception
	{
		Properties p = config("hosts/0/url=mailto://nobody\n");
		HostList list = new HostList(p);
		list.loadHosts();
		assertEquals(3, list.hosts.size());
		assertEquals(80, list.firstHost().port);
	}
}
