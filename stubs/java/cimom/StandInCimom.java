/*
 * Stand-in for the management agent's CIM object manager (CIMOM), which can't be had: an HTTP
 * server on a loopback port that takes CIM-XML method calls (POST /cimom) and answers them with
 * CIM/MESSAGE/SIMPLERSP/METHODRESPONSE replies, a RETURNVALUE or an ERROR, from the state it keeps
 * in an agent folder:
 *
 *   agent.properties   the agent's settings (ListenIP, ListenPort, MgmtServer), read at start and
 *                      by reload
 *   agent.log          the agent's log; every operation appends a line, showLog returns it
 *   queue/<product>/   the events queued for each product registered with the agent; flush sends
 *                      (logs and removes) them
 *   jluprovider.svc    the installed JLU provider (its version=...); without it the provider is
 *                      not found
 *   persistence/classes/<namespace>/<class>
 *                      the classes compiled into the repository (CreateClass, ModifyClass, as the
 *                      MOF compiler sends them), each file the class's CIM-XML, named by the class
 *                      name in lower case; the provider is served only once its class is there
 *   jluprovider.cfg    the JLU provider's settings (ProxyServer, Host1URL, ...)
 *
 * Class Symc_Agent has the methods of the agent command tool (flush, showStatus, showLog, reload,
 * getListenPort, getListenIP); class Symc_JluProvider has getProviderVersionNumber,
 * getConfigProperty and getConfigData. The intrinsic CreateClass (CIM error 11 when the class
 * exists) and ModifyClass store a class. publish() points the agent's settings file
 * (ses_work.properties in the agent working folder, as WorkingFolder reads it) at this CIMOM and
 * stop() puts that file back as it was (shutdown() alone leaves the settings pointing at a CIMOM
 * that is down).
 *
 *     java -cp target/test-classes cimom.StandInCimom AGENTFOLDER [PORT]
 */
package cimom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanretro.management.util.WorkingFolder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StandInCimom implements HttpHandler
{
	/**
	 * The agent working folder and settings file WorkingFolder reads on Unix.
	 */
	public static final File WORK_FOLDER = WorkingFolder.getLocation();
	public static final File WORK_SETTINGS = new File(WORK_FOLDER, "ses_work.properties");

	private final File agent;
	private final HttpServer server;
	private final Properties settings = new Properties();
	private final List<String> requests = new ArrayList<String>();

	private byte[] savedWorkSettings;
	private File createdFolder;
	private boolean published;
	private boolean serving = true;


	/**
	 * Serves the agent folder's state on 127.0.0.1:port; port 0 picks a free one.
	 */
	public StandInCimom(File agentFolder, int port) throws IOException
	{
		agent = agentFolder.getCanonicalFile();
		new File(agent, "queue").mkdirs();
		loadSettings();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/cimom", this);
		server.start();
		log("CIMOM started on port " + getPort());
	}


	public int getPort()
	{
		return server.getAddress().getPort();
	}


	public File getAgentFolder()
	{
		return agent;
	}


	/**
	 * The calls answered so far, each as "Class.method(name=value,...)".
	 */
	public synchronized List<String> getRequests()
	{
		return new ArrayList<String>(requests);
	}


	/**
	 * Registers the product with the agent if needed and queues an event for it.
	 */
	public synchronized void queueEvent(int productId, String event) throws IOException
	{
		File queue = new File(agent, "queue/" + productId);
		queue.mkdirs();
		File file = new File(queue, System.nanoTime() + ".xml");
		Files.write(file.toPath(), event.getBytes("UTF-8"));
	}


	/**
	 * Points the agent's settings file at this CIMOM and its agent folder, keeping what was there.
	 */
	public synchronized void publish() throws IOException
	{
		if (published)
		{
			return;
		}
		savedWorkSettings = WORK_SETTINGS.isFile() ? Files.readAllBytes(WORK_SETTINGS.toPath()) : null;
		for (File dir = WORK_FOLDER; !dir.exists(); dir = dir.getParentFile())
		{
			createdFolder = dir;
		}
		WORK_FOLDER.mkdirs();
		Properties work = new Properties();
		if (savedWorkSettings != null)
		{
			work.load(new java.io.ByteArrayInputStream(savedWorkSettings));
		}
		work.setProperty("System.AgentPath", agent.getPath());
		work.setProperty("System.CIMOMAddr", "127.0.0.1");
		work.setProperty("System.CIMOMPort", String.valueOf(getPort()));
		OutputStream out = new FileOutputStream(WORK_SETTINGS);
		work.store(out, "stand-in agent (stubs/cimom)");
		out.close();
		published = true;
	}


	/**
	 * Stops serving, as a CIMOM that went down; the agent's settings still point at it.
	 */
	public synchronized void shutdown()
	{
		if (serving)
		{
			serving = false;
			server.stop(0);
		}
	}


	/**
	 * Stops serving and puts the agent's settings file back as publish found it.
	 */
	public synchronized void stop() throws IOException
	{
		shutdown();
		if (!published)
		{
			return;
		}
		published = false;
		if (savedWorkSettings != null)
		{
			Files.write(WORK_SETTINGS.toPath(), savedWorkSettings);
			return;
		}
		WORK_SETTINGS.delete();
		for (File dir = WORK_FOLDER; createdFolder != null && dir != null; dir = dir.getParentFile())
		{
			dir.delete();
			if (dir.equals(createdFolder))
			{
				break;
			}
		}
	}


	public void handle(HttpExchange exchange) throws IOException
	{
		String reply;
		try
		{
			Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(exchange.getRequestBody());
			Element call = (Element) request.getElementsByTagName("METHODCALL").item(0);
			boolean intrinsic = call == null;
			if (intrinsic)
			{
				call = (Element) request.getElementsByTagName("IMETHODCALL").item(0);
			}
			String method = call == null ? null : call.getAttribute("NAME");
			if (method == null || !method.equals(header(exchange, "CIMMethod")))
			{
				// The CIMMethod header must name the method the body calls.
				exchange.getResponseHeaders().set("CIMError", "header-mismatch");
				exchange.sendResponseHeaders(400, -1);
				exchange.close();
				return;
			}
			String className = className(call);
			Map<String, String> params = new LinkedHashMap<String, String>();
			NodeList list = call.getElementsByTagName("PARAMVALUE");
			for (int i = 0; i < list.getLength(); i++)
			{
				Element param = (Element) list.item(i);
				params.put(param.getAttribute("NAME"), param.getTextContent());
			}
			synchronized (this)
			{
				requests.add(className + "." + method + params.toString().replace('{', '(').replace('}', ')').replace(", ", ","));
				reply = intrinsic ? response("IMETHODRESPONSE", method, storeClass(method, call))
					: response("METHODRESPONSE", method, answer(className, nameSpace(call), method, params));
			}
		}
		catch (Exception e)
		{
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=\"utf-8\"");
		exchange.getResponseHeaders().set("CIMOperation", "MethodResponse");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}


	/**
	 * The content of the METHODRESPONSE: a RETURNVALUE, or an ERROR.
	 */
	private String answer(String className, String nameSpace, String method, Map<String, String> params) throws IOException
	{
		if ("Symc_Agent".equals(className))
		{
			if (method.equals("flush"))
			{
				return flush(params.get("productId"));
			}
			if (method.equals("showStatus"))
			{
				return value(status());
			}
			if (method.equals("showLog"))
			{
				return value(new String(Files.readAllBytes(new File(agent, "agent.log").toPath()), "UTF-8"));
			}
			if (method.equals("reload"))
			{
				loadSettings();
				log("Configuration reloaded: " + settings.size() + " settings");
				return value("Configuration reloaded: " + settings.size() + " settings");
			}
			if (method.equals("getListenPort"))
			{
				return value(settings.getProperty("ListenPort", "8086"));
			}
			if (method.equals("getListenIP"))
			{
				return value(settings.getProperty("ListenIP", "127.0.0.1"));
			}
			return error(17, "No method " + method + " in " + className);
		}
		if ("Symc_JluProvider".equals(className))
		{
			if (!classFile(nameSpace, className).isFile())
			{
				return error(6, "No class " + className + " in " + nameSpace + ": its MOF is not compiled");
			}
			File svc = new File(agent, "jluprovider.svc");
			if (!svc.isFile())
			{
				return error(6, "The provider Symc_JluProvider is not installed");
			}
			Properties config = load(new File(agent, "jluprovider.cfg"));
			if (method.equals("getProviderVersionNumber"))
			{
				return value(load(svc).getProperty("version", ""));
			}
			if (method.equals("getConfigProperty"))
			{
				String name = params.get("propName");
				if (name == null || config.getProperty(name) == null)
				{
					return error(12, "No setting " + name);
				}
				return value(config.getProperty(name));
			}
			if (method.equals("getConfigData"))
			{
				File cfg = new File(agent, "jluprovider.cfg");
				return value(cfg.isFile() ? new String(Files.readAllBytes(cfg.toPath()), "UTF-8") : "");
			}
			return error(17, "No method " + method + " in " + className);
		}
		return error(5, "No class " + className);
	}


	/**
	 * The content of the IMETHODRESPONSE of CreateClass or ModifyClass: nothing once the class is
	 * stored, or an ERROR.
	 */
	private String storeClass(String method, Element call) throws Exception
	{
		Element cls = (Element) call.getElementsByTagName("CLASS").item(0);
		if (cls == null || !(method.equals("CreateClass") || method.equals("ModifyClass")))
		{
			return error(7, "Not supported: " + method);
		}
		String name = cls.getAttribute("NAME");
		File file = classFile(nameSpace(call), name);
		if (method.equals("CreateClass") && file.exists())
		{
			return error(11, "The class " + name + " already exists");
		}
		if (method.equals("ModifyClass") && !file.exists())
		{
			return error(6, "No class " + name);
		}
		file.getParentFile().mkdirs();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		OutputStream out = new FileOutputStream(file);
		transformer.transform(new DOMSource(cls), new StreamResult(out));
		out.close();
		log(method + " " + name + " in " + nameSpace(call));
		return "";
	}


	/**
	 * Where the repository keeps a class: persistence/classes/<namespace>/<class name in lower case>.
	 */
	private File classFile(String nameSpace, String className)
	{
		return new File(agent, "persistence/classes/" + nameSpace + "/" + className.toLowerCase());
	}


	/**
	 * Sends the queued events of one product, or of all when the id is 0.
	 */
	private String flush(String productId) throws IOException
	{
		int product;
		try
		{
			product = Integer.parseInt(productId == null ? "0" : productId.trim());
		}
		catch (NumberFormatException e)
		{
			return error(4, "Invalid product id " + productId);
		}
		File[] products = new File(agent, "queue").listFiles();
		if (product != 0 && !new File(agent, "queue/" + product).isDirectory())
		{
			return error(6, "Product " + product + " is not registered with the agent");
		}
		int sent = 0;
		for (int i = 0; products != null && i < products.length; i++)
		{
			if (product != 0 && !products[i].getName().equals(String.valueOf(product)))
			{
				continue;
			}
			File[] events = products[i].listFiles();
			for (int j = 0; events != null && j < events.length; j++)
			{
				log("Sent event " + events[j].getName() + " of product " + products[i].getName() + " to "
					+ settings.getProperty("MgmtServer", "the management server"));
				events[j].delete();
				sent++;
			}
		}
		String text = "Flushed " + sent + " queued events" + (product != 0 ? " of product " + product : "");
		log(text);
		return value(text);
	}


	private String status()
	{
		StringBuffer text = new StringBuffer("Agent folder: " + agent + "\n");
		text.append("CIMOM port: " + getPort() + "\n");
		text.append("Listener: " + settings.getProperty("ListenIP", "127.0.0.1") + ":" + settings.getProperty("ListenPort", "8086") + "\n");
		text.append("Management server: " + settings.getProperty("MgmtServer", "(none)") + "\n");
		text.append("Provider: " + (new File(agent, "jluprovider.svc").isFile() ? "installed" : "not installed") + "\n");
		File[] products = new File(agent, "queue").listFiles();
		int total = 0;
		StringBuffer each = new StringBuffer();
		for (int i = 0; products != null && i < products.length; i++)
		{
			String[] events = products[i].list();
			int n = events == null ? 0 : events.length;
			total += n;
			each.append(each.length() == 0 ? " (" : ", ").append("product " + products[i].getName() + ": " + n);
		}
		text.append("Queued events: " + total + (each.length() > 0 ? each + ")" : ""));
		return text.toString();
	}


	private void loadSettings() throws IOException
	{
		settings.clear();
		settings.putAll(load(new File(agent, "agent.properties")));
	}


	private static Properties load(File file) throws IOException
	{
		Properties p = new Properties();
		if (file.isFile())
		{
			InputStream in = new FileInputStream(file);
			p.load(in);
			in.close();
		}
		return p;
	}


	private synchronized void log(String line) throws IOException
	{
		FileWriter out = new FileWriter(new File(agent, "agent.log"), true);
		out.write(new Date() + " " + line + "\n");
		out.close();
	}


	/**
	 * The value of a header, whatever prefix (such as "54-") the extended form put on its name.
	 */
	private static String header(HttpExchange exchange, String name)
	{
		for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
		{
			if (h.getKey().toLowerCase().endsWith(name.toLowerCase()))
			{
				return h.getValue().get(0);
			}
		}
		return null;
	}


	private static String className(Element call)
	{
		NodeList names = call.getElementsByTagName("CLASSNAME");
		if (names.getLength() > 0)
		{
			return ((Element) names.item(0)).getAttribute("NAME");
		}
		names = call.getElementsByTagName("INSTANCENAME");
		if (names.getLength() > 0)
		{
			return ((Element) names.item(0)).getAttribute("CLASSNAME");
		}
		names = call.getElementsByTagName("CLASS");
		return names.getLength() > 0 ? ((Element) names.item(0)).getAttribute("NAME") : null;
	}


	/**
	 * The call's namespace, its NAMESPACE names joined by "/".
	 */
	private static String nameSpace(Element call)
	{
		NodeList names = call.getElementsByTagName("NAMESPACE");
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < names.getLength(); i++)
		{
			path.append(i == 0 ? "" : "/").append(((Element) names.item(i)).getAttribute("NAME"));
		}
		return path.toString();
	}


	private static String value(String text)
	{
		return "<RETURNVALUE PARAMTYPE=\"string\"><VALUE>" + escape(text) + "</VALUE></RETURNVALUE>";
	}


	private static String error(int code, String description)
	{
		return "<ERROR CODE=\"" + code + "\" DESCRIPTION=\"" + escape(description) + "\"/>";
	}


	private static String response(String tag, String method, String content)
	{
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\">"
			+ "<MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\"><SIMPLERSP><" + tag + " NAME=\"" + escape(method) + "\">"
			+ content + "</" + tag + "></SIMPLERSP></MESSAGE></CIM>";
	}


	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}


	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: StandInCimom AGENTFOLDER [PORT]");
			System.exit(2);
		}
		final StandInCimom cimom = new StandInCimom(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		cimom.publish();
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				try
				{
					cimom.stop();
				}
				catch (IOException e)
				{
				}
			}
		});
		System.out.println("CIMOM stand-in for " + cimom.agent + " on http://127.0.0.1:" + cimom.getPort() + "/cimom; "
			+ WORK_SETTINGS + " points at it until this process ends (Ctrl-C)");
	}
}
