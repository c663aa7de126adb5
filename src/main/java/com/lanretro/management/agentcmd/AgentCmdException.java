/*
 * Exception for the agent command tool that carries a numeric id, kept between MIN_ID and MAX_ID,
 * plus a message looked up from resources by that id. Detail text can follow the resource message
 * after the line separator, or a plain message can be used alone with id NO_EXCEPTION_ID. execute
 * turns the id into the process exit code.
 */
package com.lanretro.management.agentcmd;

import org.ralraria.wbemcmd.cliutils.CommandException;

/**
 *
 * Exceptions class for AgentCmd.java
 *
 */
public class AgentCmdException extends CommandException
{
	public final static int DEFAULT_ID 		= 0;
	public final static int MIN_ID 			= 0;
	public final static int RESOURCE_ERR	= 1;
	public final static int CONNECT_FAIL 	= 2;
	public final static int PARSER_ERR 		= 3;
	public final static int PARSE_ERR		= 4;
	public final static int INVALID_XML		= 5;
	public final static int UNKNOWN_HOST	= 6;
	public final static int EMPTY_INPUT		= 7;
	public final static int NO_EXCEPTION_ID = 8;		
	/**
	 * messageKeyIds must keep one entry per id, in order from 0 to MAX_ID, because the
	 * constructors index it directly by id.
	 */
	public final static int MAX_ID 			= NO_EXCEPTION_ID;
	// resource keys of the messages, indexed by exception id
	public final static int[] messageKeyIds = 
			{	
				AgentCmdRes.ERROR_EXECUTING_AGENT_COMMAND,
				AgentCmdRes.ERROR_UNABLE_LOAD_RESOURCE,
				AgentCmdRes.ERROR_FAILED_MAKE_CONNECTION,
				AgentCmdRes.ERROR_FAILED_CREATE_XML_PARSER,
				AgentCmdRes.ERROR_FAILED_XML_PARSING,
				AgentCmdRes.ERROR_INVALID_XML_REQUEST,
				AgentCmdRes.ERROR_UNKNOWN_HOST,				
				AgentCmdRes.ERROR_EMPTY_INPUT,
				AgentCmdRes.ERROR_UNKNOWN,
			}; 						   
	
	public int getId()
	{
		return( m_nId );
	}
	
	private static AgentCmdRes m_AgentCmdRes = AgentCmdRes.getInstance( );
	
	private int m_nId = DEFAULT_ID;
	
	public AgentCmdException( int nId )
	{
		// An id outside 0 to MAX_ID, e.g. 42, falls back to the DEFAULT_ID message and an id of 0.
		super( m_AgentCmdRes.getString( 
				messageKeyIds[ ( ( nId <= MAX_ID && nId >= MIN_ID  ) ) ? nId : DEFAULT_ID ] ) );

		m_nId = ( nId <= MAX_ID && nId >= MIN_ID  ) ? nId : DEFAULT_ID;
	}

	public AgentCmdException( int nId, String message )
	{
		// E.g. INVALID_XML with a detail gives the resource text for that id, a line separator,
		// then the detail.
		super( m_AgentCmdRes.getString( 
				messageKeyIds[ ( ( nId <= MAX_ID && nId >= MIN_ID  ) ) ? nId : DEFAULT_ID ] )
		+ AgentCmd.LINE_SEP + message );
		m_nId = ( nId <= MAX_ID && nId >= MIN_ID  ) ? nId : DEFAULT_ID;
	}
	
	/*
	 * Uses AgentCmdException.NO_EXCEPTION_ID as the exception id
	 * by default. 
	 * */
	public AgentCmdException( String message )
	{
		// The message is used as given, with no resource lookup.
		super( message );
		m_nId = NO_EXCEPTION_ID;
	}
			    
}
