package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import com.lanretro.management.util.Base64;

public class HttpDownloader
{
	/**
	 *  The host to connect to.
	 */
	public RemoteAccessEntry hostInfo;

	/**
	 *  The URL to download.
	 */
	public String url;

	/**
	 *  The local file to store the result.
	 */
	public File targetFile;

	/**
	 *  what port to use for connections
	 */
	public int port;

	/**
	 *  The host name of the HTTP proxy.
	 */
	public String proxyHost;

	/**
	 *  The HTTP proxy port number.
	 */
	public int proxyPort;

	/**
	 *  The user name for authenticating to the HTTP proxy.
	 */
	public String proxyUser;

	/**
	 *  The password for authenticating to the HTTP proxy.
	 */
	public String proxyPassword;

	/**
	 *  The timeout for connecting to the server.
	 */
	public int connectTimeout;

	/**
	 *  The timeout for reading data from the server.
	 */
	public int readTimeout;

	/**
	 *  The response code (i.e. 200 = success).  -1 = not completed.
	 */
	public int responseCode = -1;

	/**
	 *  indicates that transfer completed (data successfully received)
	 */
	private boolean completed = false;

	private boolean verbose = false;


	/**
	 *  Constructs the object with the specified parameters.
	 */
	public HttpDownloader(RemoteAccessEntry _hostInfo, String _url, File _targetFile,
		String _proxyHost, int _proxyPort, String _proxyUser, String _proxyPassword,
		int _connectTimeout, int _readTimeout )
	{
		hostInfo = _hostInfo;
		port = _hostInfo.port;
		url = _url;
		targetFile = _targetFile;
		proxyHost = _proxyHost;
		proxyPort = _proxyPort;
		proxyUser = _proxyUser;
		proxyPassword = _proxyPassword;

		connectTimeout = _connectTimeout;
		readTimeout = _readTimeout;

	}

	public boolean isDone()
	{
		return completed;
	}

	/**
	 *  Performs the download session.  (Currently HTTP only.)
	 */
	public void download()
	{
		boolean bUseProxy = (proxyHost != null);

		if ( url.startsWith( "http://" ) )
		{
			try
			{
				URL url_obj = new URL( url );
				hostInfo.host = url_obj.getHost();
				url = url_obj.getFile();
				hostInfo.label = null;		// reset the IP address if we have a new host
			}
			catch ( MalformedURLException e )
			{
				logException( e );
			}
		}

		if ( hostInfo.host == null || hostInfo.host.length() == 0 )
		{
			logMessage ("IdsNoHostError", null);
			return;
		}

		// make sure there's a starting delimiter on the URL path
		if ( url.length() == 0 || url.charAt(0) != '/' )
		{
			url = "/" + url;
		}

		try
		{
			long start = System.currentTimeMillis();
			Socket sock;
			int nAttempts = 0;

			attemptLoop:
			while (nAttempts < 5)
			{
				if (AbortChecker.isAbortRequested())
					return;
				if ( bUseProxy )
				{
					logMessage ("IdsHttpProxyConnectionMsg",
						new Object[] { proxyHost, new Integer(proxyPort) });
					sock = SocketConnector.connectWithTimeout(proxyHost, proxyPort, connectTimeout );
				}
				else
				{
					if (hostInfo.label != null)
					{
						logMessage ("IdsHttpConnectionMsg",
							new Object[] { hostInfo.label });
						sock = SocketConnector.connectWithTimeout(hostInfo.label, port, connectTimeout );
					}
					else
					{
						logMessage ("IdsHttpConnectionMsg2",
							new Object[] { hostInfo.host, new Integer(port) });
						sock = SocketConnector.connectWithTimeout(hostInfo.host, port, connectTimeout );
						hostInfo.label = sock.getInetAddress().getHostAddress();
					}
				}
				sock.setSoTimeout( readTimeout );
				if ( bUseProxy )
				{
					logMessage ("IdsHttpProxyConnectedMsg",
						new Object[] { sock.getInetAddress().getHostAddress(),
						new Integer( proxyPort ) });
				}
				else
				{
					logMessage ("IdsHttpConnectedMsg",
						new Object[] { hostInfo.label });
				}
				if (AbortChecker.isAbortRequested())
					return;
				Writer wr = new BufferedWriter( new OutputStreamWriter(
					sock.getOutputStream(), "ISO-8859-1") );
				InputStream in = sock.getInputStream();
				FileOutputStream targetStream = null;

				StringBuffer request = new StringBuffer(4096);
				String httpVersion = "HTTP/1.1";
				if ( bUseProxy && !url.startsWith("http://") )
				{
					url = "http://" + hostInfo.host + ":" + port + url;
				}
				request.append("GET " + url + " " + httpVersion + "\r\n");
				request.append("User-Agent: LiveUpdate\r\n");
				request.append("Host: " + hostInfo.host + "\r\n");
				request.append("Accept: */*\r\n");
				if ( bUseProxy && proxyUser != null && proxyPassword != null )
				{
					String userpw = proxyUser + ":" + proxyPassword;
					String encodedUserPw = Base64.encode( userpw.getBytes() );
					request.append("Proxy-Authorization: Basic " + encodedUserPw + "\r\n");
				}
				request.append("Cache-Control: max-age=0\r\n");

				// close the connection if appropriate
				if ( httpVersion.equals( "HTTP/1.1" ) )
				{
					request.append("Connection: close\r\n");
				}

				request.append("\r\n");
				wr.write(request.toString());
				wr.flush();

				logMessage ("IdsHttpWaitingMsg", null);
				int bufferSize = 4096;
				byte[] buf = new byte[bufferSize];
				StringBuffer statuslineBuf = new StringBuffer( bufferSize );
				boolean bFirstPiece = true;     // first piece contains header
				int bytesRead = 0;
				long totalBytes = 0;
				completed = false;

				readLoop:
				while ((bytesRead = readFully(in, buf)) > 0)
				{
					// Check if we need to cancel the work.
					if (AbortChecker.isAbortRequested())
						break;
					totalBytes += bytesRead;

					if (verbose)
						logVerbose("Received " + totalBytes + " bytes");
					if ( !bFirstPiece )
					{
						if ( targetStream != null )
						{
							targetStream.write(buf, 0, bytesRead);
						}
					}
					else
					{
						bFirstPiece = false;

						String statusline = new String(buf, 0, bytesRead, "ISO-8859-1");
						// try to get just the HTTP headers
						int delim = statusline.indexOf("\r\n\r\n");
						if ( delim >= 0 )
						{
							statusline = statusline.substring(0,delim);
							delim += 4;     // skip to first data character
						}
						logInfo(statusline);
						responseCode = parseStatusCode( statusline );
						switch (responseCode)
						{
                            case 301:
                            case 302:
                                // server wants to redirect us
							{
								String newLoc = getHeader(statusline, "Location");
								if (newLoc != null)
								{
									logMessage ("IdsHttpRedirection",
										new Object[] { newLoc });
									URL loc = new URL(newLoc);
									hostInfo.host = loc.getHost();
									hostInfo.label = null;		// reset the IP address if we have a new host
									String locFile = loc.getFile();
									if (locFile != null && locFile.length() > 0)
										url = locFile;
									nAttempts++;
									continue attemptLoop;   // connect to the new location
								}
								break;
							}
                            case 200:
                                // Ok
							{
								if (delim >= 0 && delim < bytesRead)
								{
									logMessage ("IdsHttpReceivingFileMsg", null);
									targetStream = new FileOutputStream( targetFile );
									if ( targetStream != null )
									{
										targetStream.write(buf, delim, bytesRead - delim);
									}
								}
								break;
							}
							default:
							{
								// something else: stop reading
								break readLoop;
							}
						}
					}
				}

				if ( targetStream != null )
				{
					targetStream.close();
				}

				in.close();
				sock.close();
				if (AbortChecker.isAbortRequested())
				{
					// Return without showing any transfer complete message if the work is already cancelled
					return;
				}

				if (responseCode==200)
				{
					// last response code happened to be 200 (Ok)
					long duration = System.currentTimeMillis() - start;
					if (duration == 0)
						duration += 1;
					long bytesPerSecond = totalBytes * 1000 / duration;
					logMessage ("IdsTransferCompleteMsg",
						new Object[] { new Long(duration), new Long(bytesPerSecond) });
					completed = true;
				}
				break;
			}
		}
		catch (Exception e)
		{
			logException(e);
		}
	}


	/**
	 *  Fills the buffer from the InputStream, or if end of stream has been
	 *  reached, returns the total number of bytes read.  A read error (such as
	 *  a timeout or a reset connection) is thrown, as the transfer is cut off.
	 */
	private int readFully(InputStream stream, byte[] buf) throws IOException
	{
		int bytesRead = 0;      // total bytes read
		int inc = 0;    // bytes read in one iteration

		do
		{
			inc = stream.read(buf, bytesRead, buf.length - bytesRead);
			if (inc > 0)
			{
				bytesRead += inc;
			}
		}
		while (inc > 0 && bytesRead < buf.length);

		return bytesRead;
	}


	/**
	 *  Looks at the beginning of the given String to determine the HTTP status code.
	 */
	private static int parseStatusCode(String statusline)
	{
		int code = -1;
		if (!statusline.startsWith("HTTP/"))
			return code;
		int delim = statusline.indexOf("\r\n");
		if (delim >= 0)
			statusline = statusline.substring(0, delim);
		int istart = statusline.indexOf(' ');
		String num;
		if (istart >= 0)
		{
			num = statusline.substring(istart).trim();
			int iend = num.indexOf(' ');
			if (iend >= 0)
				num = num.substring(0,iend);
			try
			{
				code = Integer.parseInt( num );
			}
			catch (NumberFormatException e)
			{
			}
		}
		return code;
	}


	/**
	 *  Looks at the beginning of the given String to find an HTTP header value.
	 */
	private static String getHeader(String statusline, String headerName)
	{
		String header = null;
		// make sure it's an HTTP message
		if ( !statusline.startsWith("HTTP/") )
			return header;

		// parse the header lines for the desired header
		BufferedReader in = new BufferedReader( new StringReader(statusline) );
		if (!headerName.endsWith(":"))
			headerName = headerName + ":";
		String line;
		int nameLen = headerName.length();
		try
		{
			while ((line = in.readLine()) != null)
			{
				if ( line.regionMatches( true, 0, headerName, 0, nameLen ) )
				{
					header = line.substring( nameLen ).trim();
					break;
				}
			}
		}
		catch (Exception e)
		{
			logException(e);
		}
		return header;
	}


	/**
	 *  Logs a formatted message.
	 */
	private static void logMessage(String tag, Object[] params)
	{
		Logger.logFormatted(tag, params);
	}


	/**
	 *  Displays an exception
	 */
	private static final void logException(Throwable e)
	{
		Logger.logException(e);
	}


	/**
	 *  Writes a line to the log.
	 */
	private static final void logInfo(String msg)
	{
		Logger.logLine(msg);
	}


	/**
	 *  Logs a verbose progress line.
	 */
	private static final void logVerbose(String msg)
	{
		Logger.printToConsole(msg);
	}
	
}
