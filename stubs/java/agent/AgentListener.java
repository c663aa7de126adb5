/*
 * Stands in for the management agent's event listener: the HTTP port to which
 * com.lanretro.management.applib.SESSendHttp posts its "POST /DISLib.htm" commands. An init
 * command registers a product and software feature; a log command queues the event of a
 * registered one. Each command is answered with the agent's status codes: 200 done, 250 the
 * product must init again (no init since this listener started), 402 a request that is not a
 * ROOT/COMMAND document with a known CMDID, 450 a product or feature id that is not a positive
 * number, 502 the product's event queue is full. Every command received is kept with the status
 * it got.
 * <p>
 * Given an agent folder, the listener shares it with the stand-in CIMOM (stubs/cimom): an init
 * makes the product's queue/&lt;PRODID&gt;/ folder, each queued event is a file there (flushed by
 * AgentCmd flush), and each command is appended to received.log as one line: status, CMDID,
 * PRODID, SWFEATUREID and the DATA (line breaks made spaces).
 */
package agent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AgentListener implements Runnable
{
	/**
	 * One command as received, with the status it was answered with.
	 */
	public static class Command
	{
		public final int status;
		public final String id;
		public final String productId;
		public final String featureId;
		public final String data;

		Command(int status, String id, String productId, String featureId, String data)
		{
			this.status = status;
			this.id = id;
			this.productId = productId;
			this.featureId = featureId;
			this.data = data;
		}

		/**
		 * A command as written by the listener to its log file.
		 */
		public static Command parse(String line)
		{
			String[] f = line.split(" ", 5);
			return new Command(Integer.parseInt(f[0]), f[1], f[2], f[3], f.length > 4 ? f[4] : "");
		}

		public String toString()
		{
			return status + " " + word(id) + " " + word(productId) + " " + word(featureId) + " " + data.replace('\r', ' ').replace('\n', ' ');
		}

		private static String word(String s)
		{
			return s.length() == 0 ? "-" : s.replace(' ', '_');
		}

		/**
		 * The value of the named PROPERTY of the CreateInstance text the log command carried, or
		 * null.
		 */
		public String property(String name)
		{
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)));
				NodeList props = doc.getElementsByTagName("PROPERTY");
				for (int i = 0; i < props.getLength(); i++)
				{
					Element p = (Element) props.item(i);
					if (name.equals(p.getAttribute("NAME")))
						return p.getElementsByTagName("VALUE").getLength() == 0 ? null : p.getElementsByTagName("VALUE").item(0).getTextContent();
				}
			}
			catch (Exception e)
			{
			}
			return null;
		}
	}

	private final ServerSocket server;
	private final File folder;
	private final List<Command> commands = new ArrayList<Command>();
	private final Set<String> registered = new HashSet<String>();
	private final int queueLimit = 1000;
	private int queued = 0;
	private int faultCode = 0;
	private int faultCount = 0;

	/**
	 * Listens on the address and port (0: any free port); the agent folder may be null.
	 */
	public AgentListener(String address, int port, File agentFolder) throws Exception
	{
		this.server = new ServerSocket();
		server.setReuseAddress(true);
		// a restarted agent waits for its port while the last connections of the one before close
		for (int tries = 0; !server.isBound(); tries++)
		{
			try
			{
				server.bind(new InetSocketAddress(InetAddress.getByName(address), port));
			}
			catch (java.net.BindException e)
			{
				if (port == 0 || tries >= 50)
					throw e;
				Thread.sleep(100);
			}
		}
		this.folder = agentFolder;
		Thread t = new Thread(this, "agent-listener");
		t.setDaemon(true);
		t.start();
	}

	public int getPort()
	{
		return server.getLocalPort();
	}

	public void close() throws Exception
	{
		server.close();
	}

	public synchronized List<Command> getCommands()
	{
		return new ArrayList<Command>(commands);
	}

	/**
	 * The next count commands are answered with code (an agent fault, such as 402 or 500).
	 */
	public synchronized void failNext(int code, int count)
	{
		faultCode = code;
		faultCount = count;
	}

	public void run()
	{
		while (!server.isClosed())
		{
			try (Socket s = server.accept())
			{
				s.setSoTimeout(10000);
				InputStream in = s.getInputStream();
				String requestLine = readLine(in);
				int length = 0;
				for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in))
					if (h.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(h.substring(15).trim());
				byte[] body = in.readNBytes(length);
				int status = requestLine != null && requestLine.startsWith("POST /DISLib.htm ")
					? handle(new String(body, StandardCharsets.UTF_8)) : 402;
				String text = status == 200 ? "OK" : "Error";
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.0 " + status + " " + text + "\r\nContent-Type: text/plain\r\nContent-Length: " + text.length()
					+ "\r\n\r\n" + text).getBytes(StandardCharsets.US_ASCII));
				out.flush();
			}
			catch (Exception e)
			{
				// a broken connection ends that request only
			}
		}
	}

	private synchronized int handle(String body)
	{
		String id = "", product = "", feature = "", data = "";
		int status;
		try
		{
			Element command = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement()
				.getElementsByTagName("COMMAND").item(0);
			id = text(command, "CMDID");
			product = text(command, "PRODID");
			feature = text(command, "SWFEATUREID");
			NodeList dataNodes = command.getElementsByTagName("DATA");
			if (dataNodes.getLength() > 0)
				data = innerXml(body);
			status = answer(id, product, feature);
		}
		catch (Exception e)
		{
			status = 402;
		}
		Command c = new Command(status, id, product, feature, data);
		commands.add(c);
		if (folder != null)
		{
			try (PrintWriter w = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(folder, "received.log"), true), StandardCharsets.UTF_8)))
			{
				w.println(c);
				File queue = new File(folder, "queue/" + product);
				if (status == 200 && "init".equals(id))
					queue.mkdirs();
				if (status == 200 && "log".equals(id))
					Files.write(new File(queue, System.nanoTime() + ".xml").toPath(), data.getBytes(StandardCharsets.UTF_8));
			}
			catch (Exception e)
			{
			}
		}
		return status;
	}

	private int answer(String id, String product, String feature)
	{
		if (faultCount > 0)
		{
			faultCount--;
			return faultCode;
		}
		if (!"init".equals(id) && !"log".equals(id))
			return 402;
		try
		{
			if (Integer.parseInt(product) <= 0 || Integer.parseInt(feature) <= 0)
				return 450;
		}
		catch (NumberFormatException e)
		{
			return 450;
		}
		if ("init".equals(id))
		{
			registered.add(product + "/" + feature);
			return 200;
		}
		if (!registered.contains(product + "/" + feature))
			return 250;
		String[] queue = folder == null ? null : new File(folder, "queue/" + product).list();
		if ((queue == null ? queued : queue.length) >= queueLimit)
			return 502;
		queued++;
		return 200;
	}

	private static String text(Element parent, String tag)
	{
		NodeList l = parent.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	/**
	 * The DATA element's content as sent (a CreateInstance document).
	 */
	private static String innerXml(String body)
	{
		int start = body.indexOf("<DATA>") + 6;
		return body.substring(start, body.lastIndexOf("</DATA>"));
	}

	private static String readLine(InputStream in) throws Exception
	{
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				line.write(c);
		return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
	}
}
