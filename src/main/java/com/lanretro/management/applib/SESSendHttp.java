package com.lanretro.management.applib;

import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * Implements the SESA messaging by binding to the Agent via Http Post
 *
 * 
 */
public class SESSendHttp implements SESSend {
	private static Object objLogger = null;
	
	public static final String sRootCmdStart = "<ROOT><COMMAND>";
	public static final String sCmdLog = "<CMDID>log</CMDID>" ;
	public static final String sVersion = "<VERSION>1.0</VERSION>";
	public static final String sCmdInit = "<CMDID>init</CMDID>" ;
	public static final String sProductIdStart = "<PRODID>" ;
	public static final String sProductIdEnd = "</PRODID>" ;
	public static final String sSWFeatureIdStart = "<SWFEATUREID>" ;
	public static final String sSWFeatureIdEnd = "</SWFEATUREID>" ;
	public static final String sOrgUnitStart = "<ORGUNIT>" ; 
	public static final String sOrgUnitEnd = "</ORGUNIT>" ; 
	public static final String sPlatformStart = "<PLATFORM>" ;
	public static final String sPlatformEnd = "</PLATFORM>" ;
	public static final String sDataStart = "<DATA>" ;
	public static final String sDataEnd = "</DATA>" ;
	public static final String sRootCmdEnd = "</COMMAND></ROOT>";
	/**
	 * Only 200 counts as success. Every other code makes the string send throw an SESException
	 * with a code-specific message.
	 */
	public static final int AGENT_RESP_SUCCESS = 200;
	public static final int AGENT_RESP_REINIT = 250;
	public static final int AGENT_RESP_BAD_REQUEST = 402;
	public static final int AGENT_RESP_FORBIDDEN = 403;
	public static final int AGENT_RESP_INVALID_PRODUCT	= 450;
	public static final int AGENT_RESP_SERVER_ERROR = 500;
	public static final int AGENT_RESP_QUEUE_ERROR	= 501;
	public static final int AGENT_RESP_QUEUE_FULL = 502;
	public static final int AGENT_RESP_NO_MACHINE_ID	= 550;
	
	// No-op
	public void shutdown( ) {
	}
	
	private InetAddress m_Addr ; 
	private int m_nPort ; 
	
	/**
	 *   This method constructs the first 3 XML tags and the platform tag
	* 	@param anProductID	Product ID
	* 	@param anSwFeatureID Feature ID 
	* 	@param sOrgUnit Org unit
	* 	@param aRootCmdString Part of XML (eg init, log)
	* 	@return String XML generated.
	*/
	private String getRootToPlatformXML( int anProductID, int anSwFeatureID, String sOrgUnit, String aRootCmdString ) {
		// Tags go in this order: command id, version, PRODID, SWFEATUREID, ORGUNIT, PLATFORM.
		// Callers append DATA and the closing tags. Values go in unescaped, and init passes a null
		// org unit, which StringBuffer writes as the text null.
		StringBuffer sBuf = new StringBuffer(sRootCmdStart) ;
		sBuf.append(aRootCmdString) ;  
		sBuf.append(sVersion) ; 
		
		// now PROD ID Start /prod id end
		sBuf.append(sProductIdStart) ; 
		sBuf.append(anProductID) ; 
		sBuf.append(sProductIdEnd) ; 

		sBuf.append(sSWFeatureIdStart) ; 
		sBuf.append(anSwFeatureID) ; 
		sBuf.append(sSWFeatureIdEnd) ; 
		
		// now ORG UNIT 
		sBuf.append(sOrgUnitStart) ; 
		sBuf.append(sOrgUnit) ; 
		sBuf.append(sOrgUnitEnd) ; 

		// Now platform tags with the OS name
		String sPlatform = System.getProperties().getProperty("os.name");
		sBuf.append(sPlatformStart) ; 
		sBuf.append(sPlatform) ; 
		sBuf.append(sPlatformEnd) ; 
		
		// return root through PLATFORM 
		return sBuf.toString();
	} // End getRootToPlatformXML

	
	/**
	 * Initialize the SESA Agent
	 * This method constructs XML to initialize the SESA Agent
	 * @param anProductID	Product ID
	 * @param anSWFeatureID Feature ID
	 */
	public void init(int anProductID, int anSWFeatureID) throws SESException {
		// <ROOT><COMMAND><CMDID>init</CMDID><VERSION>1.0</VERSION>
		// <PRODID>1002</PRODID><SWFEATUREID>1000</SWFEATUREID>
		// <PLATFORM>Windowsxxx</PLATFORM></COMMAND></ROOT>
		// THERE IS NO DATA PORTION EITHER FOR AN INIT
		StringBuffer sBufPost = new StringBuffer(getRootToPlatformXML(anProductID,anSWFeatureID,null,sCmdInit) );
		sBufPost.append(sRootCmdEnd) ; 

		// at this point send it to the server via http
		String buf = send( sBufPost.toString() ) ; 

		// now parse the results for success
		int nPos =  buf.indexOf("\r\n\r\n") ;

		if( -1 != nPos ) {	// now find a \n
			String sBod = buf.substring( nPos+4 /* 4 for the 2 \r\n */) ;

			String sResponse = "error" ;
			nPos = sBod.indexOf("\r");
			if( nPos != -1 ) 
				sResponse = sBod.substring(0,nPos) ;
		}
		else {
			throw new SESException(SESException.SESERR_AGENTINITFAILED);
		}
	}
	
	/**
	 * Use the HTTP client to send the SESEvent to the SESA Agent
	 * @param aEvent SESA Event
	 */
	public void send(SESEvent aEvent) throws SESException {
		// Product, feature and org unit come from the event itself, so each event carries its own
		// values.
		int anProductID = aEvent.getInt("product_id");
		int anSWFeatureID = aEvent.getInt("swfeature_id");
		String sOrgUnit = aEvent.getString("org_unit");
		StringBuffer sBufPost = new StringBuffer(getRootToPlatformXML(anProductID,anSWFeatureID, sOrgUnit, sCmdLog)) ;
		sBufPost.append(sDataStart);
		sBufPost.append(SESCimXml.getCimXml(aEvent));
		sBufPost.append(sDataEnd);
				
		sBufPost.append(sRootCmdEnd) ; 
			
		try{
			send(sBufPost.toString());
		}
		catch(SESException sesex) {
			// a bad request is retried once
			if(SESException.SESERR_BAD_REQUEST.equals(sesex.getMessage())) {
				send(sBufPost.toString());
			}
			else
				throw sesex;
		}
		
	}
	
	/**
	 * Sends the XML embedded within the HTTP POST command to the Agent. HTTP POST commands 
	 * are constructed explicitly so as to avoid introducing dependencies on other libraries.
	 * @param sBufPost HTTPPost object containing SESA message in XML
	 * @return String Result from HTTP response
	 */
	protected String send( String sBufPost ) throws SESException {
		
		int http_code = 0;
		int contentSize	= 0;
		int contentLen	= 0;
		boolean done = false;
		
		
		java.io.OutputStreamWriter os = null; 
		java.net.Socket sesAgentSocket = null;
		String result = "";
		
		java.io.PrintWriter	osw = null;
		try {
			// Each request opens a new connection, which is closed in finally.
			sesAgentSocket = new Socket(m_Addr, m_nPort); 
			os = new java.io.OutputStreamWriter( sesAgentSocket.getOutputStream(),	"UTF8"); 
			osw = new java.io.PrintWriter(os);
			
			//Get the encoding of the OutputStreamWriter.
			//It is used to convert the payload to byte
			//array to determine the length of the message.
			String outputEncoding = os.getEncoding();
			//Create a byte array from the payload in the specified encoding
			byte[] bodyAsByteArray = sBufPost.getBytes(outputEncoding);
			
			//post header
			osw.print("POST /DISLib.htm HTTP/1.0\r\n");
			osw.print("Accept: */*\r\n");
			osw.print("User-Agent: DISLib v1.0\r\n");
			osw.print("Content-Length: " + bodyAsByteArray.length + "\r\n");
			osw.print("Content-Type: application/xml\r\n");
			osw.print("\r\n" );
			
			// post
			osw.print(sBufPost);
			osw.print("\r\n");
			osw.flush();
			
            // The response is decoded with the platform default charset.
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(sesAgentSocket.getInputStream()));
            
			StringBuffer responseBuffer = new StringBuffer(1000);
			// we will exit when we get to the end of the stream
			
			String lineIn = in.readLine();
			if (lineIn == null) {
				throw new SESException(SESException.SESERR_NOAGENT);
			}
			//If the first line is not null,
			//then we have as response something
			//similar to HTTP/1 200 Success
			//Tokenize the first line and assign the
			//error code (second token).
			responseBuffer.append(lineIn);
			// The second whitespace-separated token is the code. For example, "HTTP/1.0 200 OK"
			// gives 200.
			StringTokenizer st = new StringTokenizer(lineIn);
			st.nextToken();
			http_code = Integer.parseInt(st.nextToken());
			
			// Reads headers until the blank line, then body lines until their summed lengths reach
			// Content-Length. Line breaks are not counted, so body lines "abc" and "defg" count as
			// 7; reading also stops at the end of the stream. The header name match ignores case,
			// and substring(16) skips "content-length: ". With no such header, reading stops at
			// the blank line.
			do {
				lineIn = in.readLine();
				if (lineIn == null)
					break;
				// Each line is stored with CRLF, so the blank line after the headers yields the
				// "\r\n\r\n" that init looks for.
				responseBuffer.append( lineIn + "\r\n");
				if (lineIn.toLowerCase().startsWith("content-length: ", 0))
					contentLen = Integer.parseInt(lineIn.substring(16));
				if (done)
					contentSize += lineIn.length();
				//Two consecutive line breaks after the header
				//means the header has ended.
				if (lineIn.length() == 0)
					done = true;
				//If the content size has been achieved, then stop.
			}while (!done || (contentSize < contentLen));
			result = responseBuffer.toString();
			
		} catch (java.io.IOException ioe){
			throw new SESException(SESException.SESERR_COMMERROR);
		}
		finally{
			try {
				if (sesAgentSocket != null) {
					sesAgentSocket.close();
				}
			} catch (java.io.IOException ioe) {}
	    	// http_code stays 0 if the connection or status line fails, and 0 maps to the default
	    	// message. A throw in finally replaces any exception already in flight.
	    	if (http_code != AGENT_RESP_SUCCESS)
	    	{
	    		String message = "";
	    		switch(http_code)
	    		{
		    		case AGENT_RESP_BAD_REQUEST:
		    			message = SESException.SESERR_BAD_REQUEST;
		    			break;
		    		case AGENT_RESP_FORBIDDEN:
		    			message = SESException.SESERR_FORBIDDEN;
		    			break;
		    		case AGENT_RESP_INVALID_PRODUCT:
		    			message = SESException.SESERR_INVALID_PRODUCT;
		    			break;
		    		case AGENT_RESP_SERVER_ERROR:
		    			message = SESException.SESERR_SERVER_ERROR;
		    			break;
		    		case AGENT_RESP_QUEUE_ERROR:
		    			message = SESException.SESERR_QUEUE_ERROR;
		    			break;
		    		case AGENT_RESP_QUEUE_FULL:
		    			message = SESException.SESERR_QUEUE_FULL;
		    			break;
		    		case AGENT_RESP_REINIT:
		    			message = SESException.SESERR_REINIT;
		    			break;
		    		case AGENT_RESP_NO_MACHINE_ID:
		    			message = SESException.SESERR_NO_MACHINE_ID;
		    			break;
		    		default:
		    			message = SESException.SESERR_COMMERROR;
		    			break;
	    		}
	    		throw new SESException(message);
	    	}
			
		}
		return result;		
	} // End send
	
	/**
	 * Only stores the target. No connection is made until a send.
	 */
	public SESSendHttp(InetAddress aAddr, int aPort) {
		m_Addr  = aAddr ; 
		m_nPort = aPort ; 
	} //=============== End ctor ======================
	
} // End SESSendHttp.java
