package com.lanretro.management.applib;

/**		SESException is an exception thrown by SESInterface JAVA code
 */
public class SESException extends Exception {

	//	Error messages
	public static final String	SESERR_ALREADYINITIALIZED		= "Already initialized";		//Already initialized
	/**
	 * The message text serves as the error code. Callers compare getMessage() with these constants
	 * using equals(), as SESEvent.send does for SESERR_REINIT, so editing any text changes which
	 * code matches.
	 */
	public static final String	SESERR_NOAGENT					= "The SESA Agent could not be contacted";		//No response from agent
	public static final String	SESERR_NOAPPID					= "An invalid product Id was passed in to clientInit()";		//Invalid product name
	public static final String	SESERR_NO_SWFEATURE_ID			= "An invalid software feature Id was passed in to clientInit()";
	public static final String	SESERR_NOPRODUCTVERSION			= "An invalid product version was passed in to clientInit()";		//Invalid product version
	public static final String	SESERR_CREATEEVENT				= "SESInterface.createEvent() could not create the event";		//Unable to create event
	public static final String	SESERR_AGENTINITFAILED			= "The SESA Agent initialization failed";		//Agent serv init routine failed
	public static final String	SESERR_FIELDNOTFOUND			= "The requested field was not found in a call to SESEvent.drop() method";
	public static final String	SESERR_NOTINITIALIZED			= "Attempted to send an event before properly initializing SESInterface object";
	public static final String	SESERR_UNKNOWNHOST				= "Cannot get the host address";
	public static final String	SESERR_INVALID_AGENT_ADDR		= "An invalid address used to contact the SESA Agent.";
	/**
	 * The text differs from SESERR_NOMACHINEID only in letter case. equals() tells them apart, but
	 * a case-insensitive comparison would not.
	 */
	public static final String	SESERR_NO_MACHINE_ID			= "No machine ID";		// No Machine ID
	public static final String	SESERR_NOORGUNIT				= "No Org Unit";		//No OU
	public static final String	SESERR_NODOMAIN					= "No Domain";		//No Domain
	public static final String	SESERR_NOMAC					= "No Physical Address";		//No MAC Address
	public static final String	SESERR_NOSUBNET					= "No Subnet";		//No Subnet
	public static final String	SESERR_COMMERROR				= "An error occurred in the communication with the SESA Agent";		//An error occured in communication
	/**
	 * SESERR_COMERROR_2 also names status 402, but its text is different, so the two constants
	 * never compare equal.
	 */
	public static final String	SESERR_BAD_REQUEST				= "HTTP status code 402 returned by the SESA Agent when receiving a bad request(used internally)";
	public static final String	SESERR_FORBIDDEN				= "HTTP status code 403 returned by the SESA Agent when receiving requests from offhost and not the SESA Manager ";
	public static final String	SESERR_INVALID_PRODUCT			= "HTTP status code 450 returned by the SESA Agent when an Invalid Product/Software Feature communicates with the SESA Agent";
	public static final String	SESERR_SERVER_ERROR				= "HTTP status code 500 returned by the SESA Agent when a server error or other than internal error occurs";
	public static final String	SESERR_QUEUE_ERROR				= "HTTP status code 501 returned by the SESA Agent when an internal server error occurs while adding an event to a product queue";
	public static final String	SESERR_QUEUE_FULL				= "HTTP status code 502 returned by the SESA Agent when a product queue is full";
	/**
	 * SESEvent.send matches this exact text to trigger reinitialization instead of passing the
	 * exception on.
	 */
	public static final String	SESERR_REINIT					= "HTTP status code 250 returned by the SESA Agent when the SESInterface needs to be reinitialized";
	public static final String	SESERR_NORESPONSE				= "No response from the SESA Agent";		//No response from the agent
	/**
	 * Ends with ": ". A message made by appending text to it no longer equals this constant under
	 * equals().
	 */
	public static final String	SESERR_AGENTRESPONSE			= "Error code returned from HTTP server: ";
	public static final String	SESERR_NOPRODUCTID				= "No Product ID";		// No product ID
	public static final String	SESERR_NOSWFEATUREID			= "No Software Feature ID";		// No feature ID
	public static final String	SESERR_NOMACHINEID				= "No Machine ID";		// No machine ID
	public static final String	SESERR_COMERROR_2				= "HTTP status code 402 returned in HTTP communication with the SESA Agent (used internally)";
	public static final String	SESERR_CANNOTLOADCONFIG			= "The local configuration file could not be loaded";
	public static final String	SESERR_CREATEXML				= "An error occured in the formulation of XML data to be sent to the SESA Agent";
	public static final String	SESERR_NOMEMORY					= "Unable to allocate memory";
	public static final String	SESERR_INVALIDDATA				= "An invalid data was passed to a APPlib API method";		//Passing invalid data to the api such as a null string value
	public static final String	SESERR_UNKNOWNTYPE				= "An unknown value type used in SESEvent.add() method";		//Unknown datatype added as a value to the event
	
	/**
	 * The message is the only state this exception carries, so it should be one of the constants
	 * above for callers to recognize it.
	 */
	public SESException(String sError)
	{
		super(sError);
	}
} /* SESException.java */
