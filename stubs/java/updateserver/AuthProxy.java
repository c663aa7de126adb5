/*
 * Stand-in for an HTTP proxy that requires basic credentials (the session's "proxy",
 * "proxyusername" and "proxypassword" settings). It listens on a loopback port, answers 407 to a
 * request without the right Proxy-Authorization header, and otherwise forwards the request's
 * absolute URL to its host and copies the answer back. It remembers for each request whether the
 * credentials were accepted.
 *
 *     java -cp target/test-classes updateserver.AuthProxy USER PASSWORD [PORT]
 */
package updateserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Runs as a daemon thread that serves each loopback connection on its own thread, compares the
 * Proxy-Authorization header with the Basic value built from the user and password, and logs the
 * outcome. Unlike a real proxy, it passes an accepted request on as only its method, path and a
 * Host header over HTTP/1.0, dropping the client's other headers and any body.
 */
public class AuthProxy implements Runnable
{
	private final ServerSocket listener;
	private final String expected;
	private final List<String> log = new ArrayList<String>();


	public AuthProxy(String user, String password, int port) throws IOException
	{
		expected = "Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.ISO_8859_1));
		listener = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "AuthProxy");
		t.setDaemon(true);
		t.start();
	}


	public int getPort()
	{
		return listener.getLocalPort();
	}


	/**
	 * One line per request: "407 URL" when refused, "OK URL" when forwarded.
	 */
	public synchronized List<String> getLog()
	{
		return new ArrayList<String>(log);
	}


	public void stop() throws IOException
	{
		listener.close();
	}


	public void run()
	{
		while (!listener.isClosed())
		{
			try
			{
				final Socket client = listener.accept();
				new Thread(new Runnable()
				{
					public void run()
					{
						serve(client);
					}
				}).start();
			} catch (IOException e)
			{
				// closed
			}
		}
	}


	private void serve(Socket client)
	{
		try
		{
			InputStream in = client.getInputStream();
			OutputStream out = client.getOutputStream();
			String[] lines = readHeader(in).split("\r\n");
			String[] requestLine = lines[0].split(" ");
			String auth = null;
			for (int i = 1; i < lines.length; i++)
				if (lines[i].regionMatches(true, 0, "Proxy-Authorization:", 0, 20))
					auth = lines[i].substring(20).trim();
			if (!expected.equals(auth))
			{
				record("407 " + requestLine[1]);
				out.write(("HTTP/1.1 407 Proxy Authentication Required\r\n"
						+ "Proxy-Authenticate: Basic realm=\"proxy\"\r\nContent-Length: 0\r\n"
						+ "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				return;
			}
			record("OK " + requestLine[1]);
			URL url = new URL(requestLine[1]);
			Socket server = new Socket(url.getHost(), url.getPort() < 0 ? 80 : url.getPort());
			try
			{
				String host = url.getHost() + (url.getPort() < 0 ? "" : ":" + url.getPort());
				server.getOutputStream().write((requestLine[0] + " " + url.getFile() + " HTTP/1.0\r\nHost: "
						+ host + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
				server.getInputStream().transferTo(out);
				out.flush();
			} finally
			{
				server.close();
			}
		} catch (Exception e)
		{
			record("ERROR " + e);
		} finally
		{
			try
			{
				client.close();
			} catch (IOException e)
			{
				// ignored
			}
		}
	}


	private synchronized void record(String line)
	{
		log.add(line);
	}


	private static String readHeader(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0)
		{
			b.write(c);
			byte[] a = b.toByteArray();
			int n = a.length;
			if (n >= 4 && a[n - 4] == '\r' && a[n - 3] == '\n' && a[n - 2] == '\r' && a[n - 1] == '\n')
				break;
		}
		return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
	}


	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: AuthProxy USER PASSWORD [PORT]");
			System.exit(2);
		}
		AuthProxy p = new AuthProxy(args[0], args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("Proxy on 127.0.0.1:" + p.getPort());
		Thread.currentThread().join();
	}
}
