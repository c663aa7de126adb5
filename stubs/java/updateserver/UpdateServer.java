/*
 * Stand-in for the vendor's LiveUpdate server (which can't be had): a small HTTP server on a
 * loopback port that serves the files of one folder, such as a published livetri.zip and the
 * package zips its catalog lists. It answers GET with the file and its length (no chunking, as
 * the session's HttpDownloader reads the body up to the end of the connection), 404 for a file
 * that is not there, and remembers each path asked for.
 *
 *     java -cp target/test-classes updateserver.UpdateServer FOLDER [PORT]
 */
package updateserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UpdateServer implements HttpHandler
{
	private final File folder;
	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();


	/**
	 * Serves folder on 127.0.0.1:port; port 0 picks a free one.
	 */
	public UpdateServer(File folder, int port) throws IOException
	{
		this.folder = folder.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}


	public int getPort()
	{
		return server.getAddress().getPort();
	}


	/**
	 * The request paths seen so far, in order.
	 */
	public synchronized List<String> getRequests()
	{
		return new ArrayList<String>(requests);
	}


	public void stop()
	{
		server.stop(0);
	}


	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		synchronized (this)
		{
			requests.add(path);
		}
		File file = new File(folder, path).getCanonicalFile();
		boolean inside = file.getPath().startsWith(folder.getPath() + File.separator);
		if (!"GET".equals(exchange.getRequestMethod()) || !inside || !file.isFile())
		{
			exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 404 : 405, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}


	public static void main(String[] args) throws Exception
	{
		if (args.length < 1)
		{
			System.err.println("usage: UpdateServer FOLDER [PORT]");
			System.exit(2);
		}
		UpdateServer s = new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
		System.out.println("Serving " + s.folder + " on http://127.0.0.1:" + s.getPort() + "/");
	}
}
