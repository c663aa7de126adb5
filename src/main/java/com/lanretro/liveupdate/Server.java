/*
 * Sets up an Apache XML-RPC web server on a system-chosen port, accepting only local clients and
 * exposing a password-protected "hello" handler.
 */
package com.lanretro.liveupdate;

import java.io.IOException;
import java.util.Hashtable;

import org.apache.xmlrpc.AuthenticationHandler;
import org.apache.xmlrpc.WebServer;
import org.apache.xmlrpc.XmlRpc;

public class Server extends WebServer
{
	public Server(int port) throws IOException
    {
		super(port);
    }
	
	/**
	 * Port 0 asks the system for a free port, so once the socket exists its local port is the one
	 * to report.
	 */
	public int getPort()
	{
	    if (super.serverSocket == null)
	    {
	        return super.port;
	    }
	    else
	    {
	        return super.serverSocket.getLocalPort();
	    }
	}
	
	public static void main( String [] args )
	{
		try
        {
		    XmlRpc.debug = true;
		    Server s = new Server(0);
		    s.setParanoid(true);
		    s.acceptClient("127.0.0.1");
		    
		    System.out.println( "LiveUpdate XML-RPC Server started on port " + s.getPort() );
		    Hashtable passwordTable = new Hashtable();
		    passwordTable.put("testUser", "PASSWORD_PLACEHOLDER");
		    s.addHandler("hello", 
		            new AuthenticationHandler(new ServerHelloHandler(), passwordTable));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
	}
}
