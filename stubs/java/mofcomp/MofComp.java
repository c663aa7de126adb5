/*
 * Stands in for the WBEM MOF compiler that ships as mofcomp.jar with the provider files
 * (src/main/resources/com/lanretro/liveupdate/mofcomp.jar is this class, built by the command in
 * the README). It compiles the classes of a MOF file (key and plain properties, methods with their
 * parameters) into CIM-XML and creates each one in a CIM object manager with CreateClass; with -u
 * a class that already exists is replaced with ModifyClass.
 * <p>
 * Usage: java -jar mofcomp.jar [-h host] [-p port] [-n namespace] [-u] [-v] file.mof
 */
package mofcomp;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MofComp
{
	private static final Pattern CLASS = Pattern.compile("class\\s+(\\w+)\\s*(?::\\s*(\\w+)\\s*)?\\{(.*?)\\}\\s*;", Pattern.DOTALL);
	private static final Pattern MEMBER = Pattern.compile("(\\[[^\\]]*\\])?\\s*(\\w+)\\s+(\\w+)\\s*(\\(([^)]*)\\))?\\s*;");
	private static final Pattern PARAM = Pattern.compile("(\\[[^\\]]*\\])?\\s*(\\w+)\\s+(\\w+)");

	public static void main(String[] args) throws Exception
	{
		String host = "localhost", port = "5988", nameSpace = "root", file = null;
		boolean update = false, verbose = false;
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-h")) host = args[++i];
			else if (args[i].equals("-p")) port = args[++i];
			else if (args[i].equals("-n")) nameSpace = args[++i];
			else if (args[i].equals("-u")) update = true;
			else if (args[i].equals("-v")) verbose = true;
			else file = args[i];
		}
		if (file == null)
		{
			System.err.println("usage: mofcomp [-h host] [-p port] [-n namespace] [-u] [-v] file.mof");
			System.exit(2);
		}
		String mof = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
			.replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\n]*", "");
		URL url = new URL("http://" + host + ":" + port + "/cimom");
		Matcher c = CLASS.matcher(mof);
		int compiled = 0;
		while (c.find())
		{
			String xml = toXml(c.group(1), c.group(2), c.group(3));
			String error = call(url, "CreateClass", "NewClass", nameSpace, xml);
			if (error != null && update && error.contains("CODE=\"11\""))
				error = call(url, "ModifyClass", "ModifiedClass", nameSpace, xml);
			if (error != null)
			{
				System.err.println("mofcomp: " + c.group(1) + ": " + error);
				System.exit(1);
			}
			if (verbose)
				System.out.println("mofcomp: class " + c.group(1) + " compiled into " + nameSpace);
			compiled++;
		}
		if (compiled == 0)
		{
			System.err.println("mofcomp: no class in " + file);
			System.exit(1);
		}
	}

	static String toXml(String name, String superClass, String body)
	{
		StringBuffer xml = new StringBuffer("<CLASS NAME=\"" + name + "\"" + (superClass == null ? "" : " SUPERCLASS=\"" + superClass + "\"") + ">");
		Matcher m = MEMBER.matcher(body);
		while (m.find())
		{
			String key = m.group(1) != null && m.group(1).toLowerCase().matches("(?s).*\\bkey\\b.*")
				? "<QUALIFIER NAME=\"Key\" TYPE=\"boolean\"><VALUE>TRUE</VALUE></QUALIFIER>" : "";
			if (m.group(4) == null)
			{
				xml.append("<PROPERTY NAME=\"" + m.group(3) + "\" TYPE=\"" + m.group(2) + "\">" + key + "</PROPERTY>");
				continue;
			}
			xml.append("<METHOD NAME=\"" + m.group(3) + "\" TYPE=\"" + m.group(2) + "\">");
			Matcher p = PARAM.matcher(m.group(5));
			while (p.find())
				xml.append("<PARAMETER NAME=\"" + p.group(3) + "\" TYPE=\"" + p.group(2) + "\"/>");
			xml.append("</METHOD>");
		}
		return xml.append("</CLASS>").toString();
	}

	/**
	 * Posts one intrinsic method call; returns null when done, else the ERROR element or the
	 * failure.
	 */
	static String call(URL url, String method, String param, String nameSpace, String classXml)
	{
		String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><CIM CIMVERSION=\"2.0\" DTDVERSION=\"2.0\"><MESSAGE ID=\"1\" PROTOCOLVERSION=\"1.0\">"
			+ "<SIMPLEREQ><IMETHODCALL NAME=\"" + method + "\"><LOCALNAMESPACEPATH><NAMESPACE NAME=\"" + nameSpace + "\"/></LOCALNAMESPACEPATH>"
			+ "<IPARAMVALUE NAME=\"" + param + "\">" + classXml + "</IPARAMVALUE></IMETHODCALL></SIMPLEREQ></MESSAGE></CIM>";
		try
		{
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/xml; charset=\"utf-8\"");
			con.setRequestProperty("CIMOperation", "MethodCall");
			con.setRequestProperty("CIMMethod", method);
			con.setRequestProperty("CIMObject", nameSpace);
			try (OutputStream out = con.getOutputStream())
			{
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() != 200)
				return "HTTP " + con.getResponseCode();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = con.getInputStream())
			{
				in.transferTo(reply);
			}
			String text = reply.toString("UTF-8");
			int error = text.indexOf("<ERROR");
			return error < 0 ? null : text.substring(error, text.indexOf('>', error) + 1);
		}
		catch (Exception e)
		{
			return e.toString();
		}
	}
}
