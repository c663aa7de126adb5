/*
 * Command-line tool that turns each requested action into a CIM-XML request taken from a bundled
 * resource, sends it over HTTP to a CIM server, and prints the value or error text the server
 * returns. main calls parseParameters to set the action flags, then execute, which runs flush,
 * show log, status and reload in that fixed order. Each action loads its resource through
 * getInputStream and hands it to executeHttp. executeHttp buffers and parses the request to build
 * headers, posts it to the address and port from WorkingFolder, then reparses the reply and lets
 * processReturnStream check it and pull out the result. Flush can rewrite the product id inside
 * its request with changeParameter before sending, and any AgentCmdException stops the remaining
 * actions and supplies the exit code.
 */
package com.lanretro.management.agentcmd;

import HTTPClient.HTTPConnection;
import HTTPClient.HTTPResponse;
import HTTPClient.HttpOutputStream;
import HTTPClient.ModuleException;
import HTTPClient.NVPair;
import HTTPClient.ProtocolNotSuppException;

import com.lanretro.management.util.WorkingFolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.UnknownHostException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbemcmd.cimom.CIMServer;
import org.ralraria.wbemcmd.wbemexec.XMLProcess;
import org.ralraria.wbemcmd.xml.XMLNode;
import org.ralraria.wbemcmd.xml.XMLParse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Agent command line user interface.
 */
public class AgentCmd {            
    
    /**
     * Shared accessor for command words and message texts, used by both static and instance
     * methods.
     */
    private static AgentCmdRes m_AgentCmdRes = AgentCmdRes.getInstance();
	/**
	 * AgentCmdException puts this separator between a resource message and its detail text.
	 */
	public static String LINE_SEP = System.getProperty( AgentCmdRes.sysPropLineSeparator );
    
    /*
     * do flush action
     * */
    private boolean m_bDoFlush = false;
    /*
     * product id to flush. used only when not 0
     * */
    private int	m_nFlushProdId = 0;
    /*
     * do any show log action
     * */
    private boolean m_bDoShowLog = false;
    /*
     * do show current status action
     * */
    private boolean m_bDoStatus = false;
    /*
     * do reload action
     * */
    private boolean m_bDoReload = false;
    /*
     * Server servlet prefix.
     * */
    private String m_sServletPrefix = null;    
    /*
     * Server management server name.
     * */
    private String m_sMgmtServer	= null;    
    /*
     * Server management server port.
     * */
    private int m_nMgmtPort 		= 0;
    /*
     * Server management server use ssl
     * */
    private int m_nUseSSL			= 0;    

    /*
     * init the parms. 
     * The method simply extracts the list of the command line parameters
     * and sets the internal variables 
     * */
    private boolean parseParameters(String[] args)
    {
        // Returns true only when every argument was recognised and help was not asked for; main
        // uses false to print help instead of running anything.
        boolean bRc = true;
        int index = 0;
        String param = null;
        
        // An empty argument list counts as invalid, so running with no arguments shows help.
        if( 0 >= args.length )
        {
            return false;
        }
        for(; index < args.length; index++)
        {
            // Only the argument is lowercased before comparing, so a command matches only if its
            // resource string is lowercase as well.
            param = args[index].toLowerCase();
            if( param.equals( m_AgentCmdRes.getString( AgentCmdRes.COMMAND_FLUSH ) ))
            {
                m_bDoFlush = true;
                // Any argument after flush is taken as the product id, e.g. "flush 12" sets the id
                // to 12, while "flush status" ends parsing with an invalid product id error.
                if( args.length > index + 1 )
                {
                	try
                	{
                		m_nFlushProdId = Integer.parseInt( args[ index + 1 ] );
                		// Skips the id so the loop does not treat it as a command.
                		index++;
                	}
                	catch( NumberFormatException e )
                	{
               			// Stops at the bad id; flags already set stay set but are never used,
               			// because main shows help on false.
               			bRc = false;
                		System.err.println( m_AgentCmdRes.formatString( AgentCmdRes.ERROR_INVALID_PRODUCT_ID,  
                													  args[ index + 1 ] ) );
                		break;
                	}
                }
            }
            else if( param.equals(m_AgentCmdRes.getString(AgentCmdRes.COMMAND_HELP)) )
            {
                // Help does not break, so later arguments are still checked, but the false result
                // means no action runs.
                bRc = false;
            }
            else if( param.equals(m_AgentCmdRes.getString(AgentCmdRes.COMMAND_RELOAD)) )
            {
                m_bDoReload = true;
            }
            else if( param.equals(m_AgentCmdRes.getString(AgentCmdRes.COMMAND_LOG)))
            {
                m_bDoShowLog = true;
            }
            else if( param.equals( m_AgentCmdRes.getString(AgentCmdRes.COMMAND_STATUS)))
            {
                m_bDoStatus = true;
            }
            else
            {
                // An unknown argument is reported with its original spelling and ends parsing.
                System.err.println(m_AgentCmdRes.formatString(AgentCmdRes.ERROR_UNRECOGNIZED_COMMAND_LINE_PARAMETER,
                                   args[index]));
                bRc = false;
                break;
            }
                
        }            
        return( bRc );        
    }		
    
    
    

    /*
     * Show help for agentcmd tool.
     */
    public static void showHelp()
    {
        // Static so main can print usage without going through execute.
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.AGENTCMD_NAME ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.AGENTCMD_COPYRIGHT ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.HELP_FOLLOWING_COMMANDS_CAN_BE_USED ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.HELP_COMMAND_CAN_BE_USED_1 ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.HELP_COMMAND_CAN_BE_USED_2 ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.HELP_COMMAND_CAN_BE_USED_3 ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.HELP_COMMAND_CAN_BE_USED_4 ) );
        System.out.println( m_AgentCmdRes.getString( AgentCmdRes.HELP_COMMAND_CAN_BE_USED_5 ) );
    }
    

    /**
     * Walks the reply tree from CIM to MESSAGE, SIMPLERSP and METHODRESPONSE, returning the
     * unescaped VALUE text, a formatted failure message when an ERROR element is present, or null
     * when there is no return value. Version or structure mismatches throw CIMException, which
     * executeHttp wraps as INVALID_XML.
     */
    private static String processReturnStream( XMLNode root )
        											throws CIMException
    {
        XMLNode xmlCIM = root.mustFindElement( XMLNode.XML_ELEMENT_CIM );
        String cimVersion = xmlCIM.mustGetAttribute( AgentCmdRes.attrCIMVERSION );
        // The CIM and DTD version attributes must equal the expected constants exactly; any other
        // value is rejected with the received value in the message.
        if( cimVersion.equals( AgentCmdRes.strCIMVERSION_VALUE ) == false )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.formatString( AgentCmdRes.ERROR_RETURN_DIFFERENT_CIMVERSION,
                                                                cimVersion ) );
        }
        String dtdVersion = xmlCIM.mustGetAttribute( AgentCmdRes.attrDTDVERSION );
        if( dtdVersion.equals( AgentCmdRes.strDTDVERSION_VALUE ) == false )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.formatString( AgentCmdRes.ERROR_RETURN_DIFFERENT_DTDVERSION,
                                                                dtdVersion ) );
        }

        XMLNode xmlMessage = xmlCIM.mustChildFindElement( XMLNode.XML_ELEMENT_MESSAGE );
        if( xmlMessage == null )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.getString( AgentCmdRes.ERROR_NO_ELEMENT_MESSAGE ) );
        }

        // The protocol version on MESSAGE is checked the same way.
        String protocolVersion = xmlMessage.mustGetAttribute( AgentCmdRes.attrPROTOCOLVERSION );
        if( protocolVersion.equals( AgentCmdRes.strPROTOCOLVERSION_VALUE ) == false )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.formatString( AgentCmdRes.ERROR_RETURN_DIFFERENT_PROTOCOLVERSION,
                                                                protocolVersion ) );
        }

        XMLNode xmlMessageChild = xmlMessage.getChild();
        if( xmlMessageChild == null )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.getString( AgentCmdRes.ERROR_NO_ELEMENT_RETURNVALUE ) );
        }

        XMLNode xmlSimpleRsp = xmlMessageChild.
                                   mustFindElement( XMLNode.XML_ELEMENT_SIMPLERSP );
        if( xmlSimpleRsp == null )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.getString( AgentCmdRes.ERROR_NO_ELEMENT_SIMPLERSP ) );
        }

        XMLNode xmlSimpleRspChild = xmlSimpleRsp.getChild();
        if( xmlSimpleRspChild  == null )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.getString( AgentCmdRes.ERROR_NO_ELEMENT_METHODRESPONSE ) );
        }

        XMLNode xmlMethodResponse = xmlSimpleRspChild.
        							mustFindElement( XMLNode.XML_ELEMENT_METHODRESPONSE );
        if( xmlMethodResponse  == null )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.getString( AgentCmdRes.ERROR_NO_ELEMENT_METHODRESPONSE ) );
        }

        // A method response without a NAME attribute is rejected, since the name is needed for the
        // error text.
        String sMethodResponseName = xmlMethodResponse.
                               	getAttribute( AgentCmdRes.attrNAME );
        if( null == sMethodResponseName )
        {
            throw new CIMException( "CIM_ERR_INVALID_PARAMETER",
                                    m_AgentCmdRes.getString( AgentCmdRes.ERROR_NO_METHOD_NAME ) );
        }
        
        // A response with no child yields null, which the do* methods print as "null".
        XMLNode xmlReturnValue = xmlMethodResponse.getChild();
        if( null == xmlReturnValue )
        {
        	return( null );
        }


        // An ERROR element takes precedence over any VALUE; both its code and description
        // attributes are required.
        XMLNode xmlErrorInfo = xmlReturnValue.findElement( XMLNode.XML_ELEMENT_ERROR );
        if( null != xmlErrorInfo )
        {
            //error code
        	String sErrorValue = xmlErrorInfo.
        							mustGetAttribute( AgentCmdRes.attrCODE );
           	//error description        	
        	String sErrorDescr = xmlErrorInfo.
        							mustGetAttribute( AgentCmdRes.attrDESCRIPTION );
        	// Arguments are passed to the message in the order method name, error code,
        	// description.
        	String[] args 		= { sMethodResponseName, sErrorValue, sErrorDescr };
        	String sRc 			= m_AgentCmdRes.formatString( AgentCmdRes.ERROR_FAILED_ON_EXECUTING_METHOD, 
        													 args );
        	return( sRc );
        }

        XMLNode xmlValue = xmlReturnValue.
        						mustChildFindElement( XMLNode.XML_ELEMENT_VALUE );
        if( xmlValue  == null )
        {
        	return( null );
        }
                                     
       	// Returns the VALUE text with escapes undone, ready to print.
       	return( xmlValue.getUnescapeText() );        	                                    
    }
    
    
    
    
    

	/**
	 * Prepares the input stream.
	 * 
	 * It raises an exception in case if input stream can not be built 
	 * (for example because the file can not be located).
	 *@param name - file/stream name
	 * 
	 *@return InputStream 
	 */
	public InputStream getInputStream( String name ) throws AgentCmdException
	{
		// A relative name is resolved against this class's package on the classpath; a missing
		// resource becomes RESOURCE_ERR with the name as detail.
		InputStream is = getClass().getResourceAsStream( name );
		if( is == null ) throw new AgentCmdException( AgentCmdException.RESOURCE_ERR, name );
		return( is );		
	}	
	

	
    /*
     * executes the inputStream.
     * returns output string 
     * throws exceptions in case of:
     * - inputStream is empty;
     * - connection problem;
     * - input data can not be parsed;
     * 
     */		
	public String executeHttp( InputStream is ) throws AgentCmdException
	{

		InputStream ris = null;
		
		final int READ_BUFFER = 1024;
		byte readBuffer[] = new byte[ READ_BUFFER ];
		int nReadCount = 0;
		int nCount = 0;
		BufferedInputStream bis = null;
		InputStreamReader isr = null;
		// Keeps header generation and the request method in step: true asks generateHeaders for
		// POST headers and sends with Post, false selects the extension method named by strMPOST.
		boolean bPostExtension = true;
		XMLParse xmlContent = null;
		HTTPConnection httpcon = null;
		HttpOutputStream sendStream = null;
		HTTPResponse httprsp = null;
		// Encoding used to read both the request and the reply as characters for parsing.
		String sEncoding = "UTF-8";
		    
		
    ris = is;
      
	bis = new BufferedInputStream( ris );

	//
	// Mark the stream so it can be read again after it was copied into the buffer
	//
	bis.mark( Integer.MAX_VALUE );
	
	//Read the stream into buffer and allow easy retries
	StringBuffer sb = new StringBuffer( READ_BUFFER );

	// The whole request is copied into sb so the body can be sent after the parser has consumed
	// the stream.
	nReadCount = 0;
	try {
		while( ( nCount = bis.read( readBuffer ) ) != -1 ) 
		{
			sb.append( new String( readBuffer, 0, nCount ) );
			nReadCount += nCount;
		}
	} catch (IOException e) {
		throw ( new AgentCmdException( e.getMessage() ) );
	} 
	catch( java.lang.IllegalAccessError e )
	{
		throw ( new AgentCmdException( e.getMessage() ) );
	}
	// Zero bytes read raises EMPTY_INPUT before any parsing or connection.
	if( nReadCount <= 0 )
	{
		throw ( new AgentCmdException( AgentCmdException.EMPTY_INPUT ) );
	}	
	
	try 
	{
		// Rewinds to the mark so the parser reads the request from its first byte; the mark limit
		// of Integer.MAX_VALUE keeps everything read so far buffered.
		bis.reset();	
		isr = new InputStreamReader( bis, sEncoding );

	} catch (UnsupportedEncodingException e) {
		throw ( new AgentCmdException( e.getMessage( ) ) );
	} catch (IOException e) {
		throw ( new AgentCmdException( e.getMessage( ) ) );
	}     
	
	//
	// Parsing input stream
	//
	xmlContent = new XMLParse( isr );
	if( null == xmlContent )
	{
	   throw ( new AgentCmdException( AgentCmdException.PARSER_ERR ) );
	}
	
	// A null root is reported as PARSE_ERR before any connection is made.
	XMLNode root = xmlContent.parse();
	if( null == root )
	{
	   //Error - root node has to be parsed from XMLParse.
	   throw ( new AgentCmdException( AgentCmdException.PARSE_ERR ) );
	}    

	//
	// Build the request headers
	//
	NVPair[] headers;
    try
    {
    		// Headers are derived from the parsed request tree; a CIMException becomes INVALID_XML
    		// with the exception text as detail.
    		headers = XMLProcess.generateHeaders( root, bPostExtension );
    }
    catch( CIMException e )
    {
    		throw ( new AgentCmdException( AgentCmdException.INVALID_XML, e.toString() ) ); 
    }


	// Server address and port come from WorkingFolder, not from the command line.
	int nCIMOMPort = WorkingFolder.getCIMOMPort();
	String sCIMOMAddr = WorkingFolder.getCIMOMAddr();

    try 
    {
		httpcon = new HTTPConnection( AgentCmdRes.strHttp, sCIMOMAddr, nCIMOMPort );
		sendStream = new HttpOutputStream();
		if( !bPostExtension )
		{
			httprsp = httpcon.ExtensionMethod( AgentCmdRes.strMPOST, CIMServer.url, sendStream, headers );
		}
		else
		{
			// Post returns a response object before the body is written; the body goes into
			// sendStream below, and the response is read only after sendStream is closed.
			httprsp = httpcon.Post( CIMServer.url, sendStream, headers );
		}
	} catch (UnknownHostException e) {
		// Unknown hosts map to UNKNOWN_HOST with the host message, and other I/O failures to
		// CONNECT_FAIL.
		throw ( new AgentCmdException( AgentCmdException.UNKNOWN_HOST, e.getMessage( ) ) );
	} catch (ProtocolNotSuppException e) {
		throw ( new AgentCmdException( e.getMessage() ) );
	} catch (IOException e) {
		throw ( new AgentCmdException( AgentCmdException.CONNECT_FAIL ) );
	} catch (ModuleException e) {
		throw ( new AgentCmdException( e.getMessage() ) );
	}	    	

	//
	// Send the request body
	//
	try {
		// The buffered request text is turned back into bytes and copied into the request stream
		// in chunks of up to 1024 bytes.
		ByteArrayInputStream bais = new ByteArrayInputStream( sb.toString().getBytes() );
		while( ( nCount = bais.read( readBuffer ) ) != -1 )
		{
			sendStream.write( readBuffer, 0, nCount );
		}
	} 
	catch (IOException e) 
	{
		throw ( new AgentCmdException( AgentCmdException.CONNECT_FAIL ) );
	}
    catch( java.lang.IllegalAccessError e )
    {
    	throw ( new AgentCmdException( e.getMessage( ) ) );
    }
    catch ( Exception e) 
    {
    	throw ( new AgentCmdException( e.getMessage( ) ) );
	}    
	
	
	//
	// close the request stream and the input reader
	//
	try {
		// Closing sendStream completes the request body; closing isr also closes the buffered
		// resource stream beneath it.
		sendStream.close();
		isr.close();
	} catch (UnknownHostException e) {
		throw ( new AgentCmdException( e.getMessage() ) );
	} catch (IOException e) {
		throw ( new AgentCmdException( AgentCmdException.CONNECT_FAIL ) );
	}	
			
    try
    {
		// A status of 300 or above becomes an exception whose message is the reason line and whose
		// id is NO_EXCEPTION_ID.
		if( httprsp.getStatusCode() >= 300 )
		{
			throw (new AgentCmdException( httprsp.getReasonLine() ) );
		}
		else
		{
			if (( ris = httprsp.getInputStream() ) == null )
				throw (new AgentCmdException( AgentCmdException.CONNECT_FAIL ));         
		}		
		// With Content-Length, exactly that many bytes are read in chunks of at most 1024, e.g.
		// 2500 is read as 1024, 1024 and 452; without it, reading runs to end of stream.
		String sHeader = httprsp.getHeader( AgentCmdRes.strContentLength );
		sb = new StringBuffer( READ_BUFFER );
		if( sHeader != null )
		{
		   //Calculate length of data to get
			int length = Integer.parseInt( sHeader );
			int nReadLength = 0;
			int nNeedLength = 0;
			while( length > nReadLength )
			{
				nNeedLength = length - nReadLength;
				if( nNeedLength >= readBuffer.length )
				{
				   nNeedLength = readBuffer.length;
				}
				nCount = ris.read( readBuffer, 0, nNeedLength );
				nReadLength += nCount;
				sb.append( new String( readBuffer, 0, nCount ) );
			}
		}
		else
		{
			while( ( nCount = ris.read( readBuffer, 0, readBuffer.length ) ) != -1 )
			{
				sb.append( new String( readBuffer, 0, nCount ) );
			}
		}
		ris.close();
      	// Closes the connection once the whole reply is in sb.
      	httpcon.stop();
	} 
    catch (ProtocolException e)
    {
		throw ( new AgentCmdException( e.getMessage( ) ) );
	} catch (IOException e)
	{
		throw ( new AgentCmdException( e.getMessage( ) ) );
	} catch (ModuleException e) 
	{
		throw ( new AgentCmdException( e.getMessage( ) ) );	
	}
    catch ( NumberFormatException e )
    {
		throw ( new AgentCmdException( e.getMessage( ) ) );
    }	
	
     // The reply text is turned back into bytes and read through a UTF-8 reader for parsing.
     ByteArrayInputStream bais = new ByteArrayInputStream( sb.toString().getBytes() );


	try 
	{
		isr = new InputStreamReader( bais, sEncoding );

	} catch (UnsupportedEncodingException e) {
		throw ( new AgentCmdException( e.getMessage( ) ) );
	}     
			
	//
	// Parsing input stream
	//
	xmlContent = new XMLParse( isr );
	if( null == xmlContent )
	{
	   throw ( new AgentCmdException( AgentCmdException.PARSER_ERR ) );
	}
	// The reply gets the same null-root check as the request.
	root = xmlContent.parse();
	if( null == root )
	{
	   //Error - root node has to be parsed from XMLParse.
	   throw ( new AgentCmdException( AgentCmdException.PARSE_ERR ) );
	}  
	
	String sRc = null;
	try
	{
		// Validation failures in the reply are mapped to INVALID_XML with the CIMException text as
		// detail.
		sRc = processReturnStream( root );
	}
    catch( CIMException e )
    {
    		throw ( new AgentCmdException( AgentCmdException.INVALID_XML, e.toString() ) ); 
    }
    return( sRc );
			
	}
	
	
	
	
	/**
	 * Replaces the text of the first VALUE inside the first PARAMVALUE whose NAME equals
	 * sParamName. Throws INVALID_XML when the document has no PARAMVALUE or none matches, and
	 * PARSE_ERR when the VALUE is missing or does not start with a text node.
	 */
	private void changeParameter( Document doc, String sParamName, String sNewValue )
										 		throws AgentCmdException
	{
		boolean bChanged = false;
		Node recordNode = null;
		NodeList list = doc.getElementsByTagName( AgentCmdRes.elementPARAMVALUE );
		int nLength = list.getLength();
		if(  1 > nLength )
		{
			throw ( new AgentCmdException( AgentCmdException.INVALID_XML ) );	
		}
		for( int i = 0; i < nLength; i++ )
		{
			Element p = (Element) list.item( i );
			String attr = p.getAttribute( AgentCmdRes.attrNAME );
			if( null != attr )
			{
				if( attr.equals( sParamName ) )
				{
					NodeList list2 = p.getElementsByTagName( AgentCmdRes.elementVALUE );
					// Only the first VALUE descendant of the matching PARAMVALUE is used.
					recordNode = list2.item( 0 );
					if( null == recordNode )
					{
						throw ( new AgentCmdException( AgentCmdException.PARSE_ERR ) );
					}
					Node nodeValue = recordNode.getFirstChild();
					if( ( null == nodeValue ) || 
					    ( Node.TEXT_NODE != nodeValue.getNodeType() ) )
					{
						throw ( new AgentCmdException( AgentCmdException.PARSE_ERR ) );
					}
					// set the new parameter value
					nodeValue.setNodeValue( sNewValue );
					bChanged = true;
					// Stops at the first PARAMVALUE with the matching name, so later duplicates
					// are left unchanged.
					break;
				} 
			}
		}
		if( !bChanged )
		{
			throw ( new AgentCmdException( AgentCmdException.INVALID_XML ) );			
		}		
	}	
	
	
	
	/**
	 * Sends the flush request and prints the reply; a product id of 0 sends the resource
	 * unchanged, any other id is written into the ProductId parameter first.
	 */
	private void doFlush( PrintWriter out ) throws AgentCmdException
	{
		InputStream is = getInputStream( AgentCmdRes.fileFlushXML );
		//
		// if product id was specified - changing the id
		//
		if( 0 != m_nFlushProdId )
		{
			// changing the inputStream for flush
			try
			{
				Document doc = null;
				DOMParser parser = new DOMParser();
				parser.parse( new InputSource( is ) );
				// The resource is closed once parsed, because is is then replaced by the in-memory
				// copy of the rewritten document.
				is.close();
				doc = parser.getDocument();
				changeParameter( doc, AgentCmdRes.paramProductId, Integer.toString( m_nFlushProdId )  );
				//
				// Copy the document back into a stream
				//
				OutputFormat output=new OutputFormat();
				// Serializes without an XML declaration or indentation, so the rewritten request
				// is a compact body.
				output.setOmitXMLDeclaration(true);
				output.setPreserveSpace(false);
				output.setIndenting(false);
				output.setLineWidth( 1024 );
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				XMLSerializer serial=new XMLSerializer( baos, output );
				serial.serialize( doc );
				is = new ByteArrayInputStream( baos.toByteArray() );
				baos.close();
			} catch( SAXException e )
			{
				throw ( new AgentCmdException( e.getMessage() ) );		
			} catch( IOException e )
			{
				throw ( new AgentCmdException( e.getMessage() ) );		
			}					
		}
		// The reply text, or "null" when there is no return value, is printed on its own line.
		out.println( executeHttp( is ) );
		try {
			is.close();
		} catch (IOException e) {
			throw ( new AgentCmdException( e.getMessage() ) );
		}	
	}
	
	
	private void doShowLog( PrintWriter out ) throws AgentCmdException
	{
		// Show log sends its fixed request unchanged and prints the reply.
		InputStream is = getInputStream( AgentCmdRes.fileShowLogXML );
		out.println( executeHttp( is ) );
		try {
			is.close();
		} catch (IOException e) {
			throw ( new AgentCmdException( e.getMessage() ) );
		}	
		
	}
	
	private void doStatus( PrintWriter out ) throws AgentCmdException
	{
		// Status works like show log, with its own request resource.
		InputStream is = getInputStream( AgentCmdRes.fileShowStatusXML );
		out.println( executeHttp( is ) );
		try {
			is.close();
		} catch (IOException e) {
			throw ( new AgentCmdException( e.getMessage() ) );
		}	
		
	}
	
	private void doReload( PrintWriter out ) throws AgentCmdException
	{
		// Reload also sends a fixed request unchanged.
		InputStream is = getInputStream( AgentCmdRes.fileReloadXML );
		out.println( executeHttp( is ) );
		try {
			is.close();
		} catch (IOException e) {
			throw ( new AgentCmdException( e.getMessage() ) );
		}	
		
	}
	
	private void doServer( PrintWriter out ) throws AgentCmdException
	{
		InputStream is = getInputStream( AgentCmdRes.fileChangeMgmtServerXML );
		try
		{
			Document doc = null;
			DOMParser parser = new DOMParser();
			parser.parse( new InputSource( is ) );
			is.close();
			doc = parser.getDocument();
			//
			// set the new server parameters
			//
			changeParameter( doc, AgentCmdRes.paramServletPrefix, m_sServletPrefix );
			changeParameter( doc, AgentCmdRes.paramMgmtServer, m_sMgmtServer );
			changeParameter( doc, AgentCmdRes.paramMgmtPort, Integer.toString( m_nMgmtPort ) );
			changeParameter( doc, AgentCmdRes.paramUseSSL, Integer.toString( m_nUseSSL ) );
			//
			// Copy the document back into a stream
			//
			OutputFormat output=new OutputFormat();
			output.setOmitXMLDeclaration(true);
			output.setPreserveSpace(false);
			output.setIndenting(false);
			output.setLineWidth( 1024 );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			XMLSerializer serial=new XMLSerializer( baos, output );
			serial.serialize( doc );
			is = new ByteArrayInputStream( baos.toByteArray() );
			baos.close();
		} catch( SAXException e )
		{
			throw ( new AgentCmdException( e.getMessage() ) );		
		} catch( IOException e )
		{
			throw ( new AgentCmdException( e.getMessage() ) );		
		}					
		
		out.println( executeHttp( is ) );
		try {
			is.close();
		} catch (IOException e) {
			throw ( new AgentCmdException( e.getMessage() ) );
		}	
		
	}
		
	
	
    /*
     * executes the requested actions
     * 
     */	
	public int execute( )
	{
		// Actions run in the fixed order flush, show log, status, reload, whatever the argument
		// order; the first exception skips the later ones, and its id is returned.
		int nRc = 0;
		// Autoflush makes each println reach the console right away.
		PrintWriter out = new PrintWriter( System.out, true );
		try
		{
			//
			//Do flush
			//
			if( true == m_bDoFlush )
			{	
				doFlush( out );
			}
			//
			//Do show log
			//
			if( true == m_bDoShowLog	)
			{
				doShowLog( out );				
			}
			//
			//Do show status
			//
			if( true == m_bDoStatus	)
			{
				doStatus( out );				
			}
			//
			//Do reload
			//
			if( true == m_bDoReload	)
			{
				doReload( out );				
			}
		} catch( AgentCmdException e )
		{
			// The exception id becomes the process exit code through main.
			nRc = e.getId();
			System.err.println( m_AgentCmdRes.getString( AgentCmdRes.ERROR_AGENTCMDEXCEPTION_CAUGHT ) );
			System.err.println( e.getMessage() );
		}
	
		return( nRc );
	}
		
	
	public static void main( String[] args ) 
    {
        AgentCmd cmd = new AgentCmd(); 
        int nErrorCode = 0;
        
        // Invalid arguments, including help, print usage and exit with code 0.
        if( !cmd.parseParameters( args ) )
        {
            //bad command line parameters... 
            //invalid syntax... print usage information and quit
            showHelp();
        } 
        else
        {
			nErrorCode = cmd.execute();
        }
		// Exit code is 0 on success or the id of the AgentCmdException that stopped execute.
		System.exit( nErrorCode );        	            
    }
    
    /*
     * Private constructor. 
     * To obtain an instance call AgentCmd.getInstance() method. 
     * */
    private AgentCmd() 
    {
    }
    
    /*
     * AgentCmd class instance. 
     * */
    public static AgentCmd getInstance() 
    {
    	// Returns a new instance on each call, not a shared one.
    	return( new AgentCmd() );
    }
    
 }
