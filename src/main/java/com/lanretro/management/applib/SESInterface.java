package com.lanretro.management.applib;

import com.lanretro.management.agentcmd.AgentCmd;
import com.lanretro.management.agentcmd.AgentCmdException;
import com.lanretro.management.sesids.SESBase_enum;
import com.lanretro.management.sesids.SESBase_ep_Ids;
import com.lanretro.management.util.AdapterInfo;
import com.lanretro.management.util.IP_Util;
import com.lanretro.management.util.LocalMachine;
import com.lanretro.management.util.OS_Info;
import com.lanretro.sesajni.JNI_Util;
import com.lanretro.sesajni.Winutil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 *
 * This class communicates with the SESA Agent communication library and implements the DIS APIs.
 *
 */

public class SESInterface implements SESBase_ep_Ids, SESBase_enum
{   
	 // CIMOM File for getting SESA agent ip/port
    public static final String m_sfileGetListenPortXML  = "getListenPort.xml";
    public static final String m_sfileGetListenIPXML = "getListenIP.xml";
    
    protected static Object objLogger = null;
    private String m_sMachineIP; // IP address of this machine
    private String m_sMachineId; // unique id of this machine
    private String m_sMachineName; // machine name
    private String m_sUserName; // Current logged on user name; 
	private String m_sOrgUnit; //Current logged on users orgUnit 
	private String m_sPhysicalAddr; //Current NIC's physical address 
	private String m_sSubnet; //Current NIC's subnet
		
	// sends the events to the SESA Agent
    private SESSend m_Send ; 
    private int m_nProductId; 
    private int m_nSWFeatureId ; 
    private int m_nAgentPort;
    private String m_sProductVer;
    private Object m_ReInitLock  = new Object();
    private boolean m_bReInitting = false;
       
    /**
     * This method initializes DIS
     * 
     * @param aintProductId the product ID
     * @param aintSWFeatureId the software feature ID
     * @param asProductVer the product version
     * @param asMachineIP the machine IP, in localhost case it will be null
     * @param aintPort the listening port of the client
     * @exception SESException gets thrown in case of failure
     */

	public void clientInit(int aintProductId, int aintSWFeatureId, String asProductVer, String asMachineIP, int aintPort) throws SESException
	{
	    InetAddress iAddr = null;
	    Properties props = System.getProperties();
		
		// get the name of the machine and the IP address 
	    iAddr = fillMachineInfo(asMachineIP);
		       	
		try{
	    	if (aintProductId == 0)
	    		throw new SESException(SESException.SESERR_NOAPPID);
	    	
	    	if (aintSWFeatureId == 0)
	    		throw new SESException(SESException.SESERR_NO_SWFEATURE_ID);
	    	
	    	if (asProductVer == null)
	    		throw new SESException(SESException.SESERR_NOPRODUCTVERSION);
	    	
	    	m_nProductId = aintProductId;
			m_sProductVer = asProductVer;
			m_nSWFeatureId = aintSWFeatureId;
			// A port of 0 means the port is read from the agent configuration. If that also gives
			// 0, the fixed default 8086 is used.
			if (aintPort == 0)
			{
	    		m_nAgentPort = getAgentPort();
	    	
	    		// fall back to the default agent port
	    		if( m_nAgentPort == 0 )
	    			m_nAgentPort = AGENT_PORT ;    	
	    	} else {
	    		m_nAgentPort = aintPort;
	    	}

	    	// An existing sender is kept, so one installed through setSend, or made by an earlier
	    	// clientInit or reInit, is not replaced. It stays bound to the address and port it was
	    	// built with.
	    	if (m_Send == null) {
	    	  	m_Send = new SESSendHttp(iAddr, m_nAgentPort);
	    	}
	    	
	    	// The native user name is tried only on Windows with the JWINUTIL library present.
	    	// Otherwise, or when it returns null, the user.name system property is used.
	    	if (OS_Info.isWindows() && JNI_Util.check("JWINUTIL")) {
                m_sUserName = Winutil.getUserName();
	    	}
	    	if (m_sUserName == null) {
	    		m_sUserName = props.getProperty("user.name");
	    	}
	    	
	    	m_sMachineId = LocalMachine.getID(); // read machine ID 
	    	m_sOrgUnit = LocalMachine.getOrgUnit();
	    	m_sPhysicalAddr = AdapterInfo.getPhysicalAddress();
			m_sSubnet = AdapterInfo.getSubnet();
	    	
	    	// Machine ID and org unit are required. A missing MAC or subnet gets a placeholder
	    	// instead of failing.
	    	if (m_sMachineId == null)
	    		throw new SESException(SESException.SESERR_NO_MACHINE_ID);
	    	if (m_sOrgUnit == null)
	    		throw new SESException(SESException.SESERR_NOORGUNIT);
	    	if (m_sPhysicalAddr == null)
	    		m_sPhysicalAddr = "00-00-00-00-00-00";
	    	if (m_sSubnet == null)
	    		m_sSubnet = "0.0.0.0";
	    	
	    	// The agent init is sent last, after every field is set. If it fails, the fields stay
	    	// filled but the agent is not initialized.
	    	m_Send.init(m_nProductId, m_nSWFeatureId) ; 
		}
		catch(SESException sesEx)
		{
			throw sesEx;
		}
		
    } // End init
	
	/**
	 * A call made while another reInit is running returns at once without waiting. The flag is
	 * cleared in finally, so a failed clientInit does not block later calls. m_sMachineIP here is
	 * the resolved address, not the original argument. In the loopback case that is the adapter
	 * address, which then goes through the host address list check.
	 */
	public void reInit() throws SESException
	{
		synchronized(m_ReInitLock){
			if( true == m_bReInitting ){
				return;
			}
	
			m_bReInitting = true;
		}
		try{
			clientInit(m_nProductId, m_nSWFeatureId, m_sProductVer, m_sMachineIP, m_nAgentPort);
		} finally {
			synchronized(m_ReInitLock){
				m_bReInitting = false;
			}
		}
	}
   
    /**
     * Set the send to something other than the default.
     * 
     * This is a hook for if you want to e.g. override with an in-proc send for test.
     * 
     * @param aSend the Send object to use
     *
     */
	public void setSend(SESSend aSend) {
		// The old sender is shut down before it is replaced, and its errors are ignored so the
		// swap always happens.
		if( m_Send != null ) {
			try {
				m_Send.shutdown();
			}
			catch(Exception ex ) {
				// errors from shutdown are ignored
			}
		}
		m_Send = aSend;
	}
	
	/**
	 * Returns the object used to send messages
	 * 
	 * @return SESSend the <code>SESSend</code> object used to send messages
	 */
	public SESSend getSend() {
		return m_Send;
	}
	
    /**
     * This method terminates DIS
     * 
     */
	public void clientShutdown() {
		// send the app stop and ignore any errors.

		try {
			// This sends the same stop event as appStop. Both steps share one try, so if the event
			// fails, the sender is not shut down.
			createAndSendEvent(m_nSWFeatureId, SES_EVENT_APPLICATION_STOP, SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, SES_CLASS_BASE);
			m_Send.shutdown();
		}
		catch(SESException sesEx){
		}
	}
	
    /**
     * This method creates a <code>SESEvent</code> object that gets filled with the data event
     * 
     * @param aintSWFeatureId the software feature ID
     * @param aintEvent_id the event ID
     * @param aintCatId the category ID
     * @param aintSev the severity
     * @param asSource the event source
     * @return SESEvent the new filled SESEvent object
     * @exception SESException gets thrown in case of failure
     */

	public SESEvent createEvent(int aintSWFeatureId, int aintEvent_id, int aintCatId, int aintSev, String asSource)
	throws SESException
	{
		SESEvent anstEvent = null ;
		
		// refresh the org unit of the current user
		String sOrgUnit = LocalMachine.getOrgUnit();
		if(sOrgUnit != null)
			m_sOrgUnit = sOrgUnit;
		
		try{
			anstEvent = new SESEvent(asSource,this);

			// set the dates
			Date currdate = new Date() ;
			// Both dates are the same instant.
			anstEvent.add(SES_FIELD_EVENT_DT, currdate) ;
			anstEvent.add(SES_FIELD_CREATE_DT ,currdate) ;
		
			anstEvent.add( SES_FIELD_MACHINE, m_sMachineName ) ; 
			anstEvent.add( SES_FIELD_MACHINE_IP, m_sMachineIP ) ; 
			anstEvent.add( SES_FIELD_MACHINEID, m_sMachineId ) ; 
			anstEvent.add( SES_FIELD_USER_NAME, m_sUserName ) ; 
			
			anstEvent.add( SES_FIELD_PRODUCT_ID ,m_nProductId ) ; 
			anstEvent.add( SES_FIELD_EVENT_ID,  aintEvent_id ) ; 
	                      
			anstEvent.add(SES_FIELD_CATEGORY_ID,aintCatId ) ; 
			anstEvent.add(SES_FIELD_SEVERITY,aintSev) ; 
	    
			anstEvent.add(SES_FIELD_PRODUCT_VERSION,m_sProductVer) ; 
			anstEvent.add(SES_FIELD_SWFEATURE_ID,aintSWFeatureId ) ; 
	    	anstEvent.add(SES_FIELD_ORG_UNIT, m_sOrgUnit);
	    	anstEvent.add(SES_FIELD_MACHINE_MAC, m_sPhysicalAddr);
	    	anstEvent.add(SES_FIELD_MACHINE_SUBNET, m_sSubnet);
		}
		catch(SESException sesEx){
			throw sesEx;
		}
		return anstEvent ;
 	}
 	
 	/**
 	 * This method creates and send a <code>SESEvent</code> object to the SESA Agent
 	 * 
	 * @param aintSWFeatureId the software feature ID
	 * @param aintEvent_id the event ID
	 * @param aintCatId the category ID
	 * @param aintSev the severity
	 * @param asSource the event source
     * @exception SESException gets thrown in case of failure
 	 */
 	public void createAndSendEvent(int aintSWFeatureId, int aintEvent_id, int aintCatId, int aintSev, String asSource )
 	throws SESException
 	{  	
		try{
			
			createEvent(aintSWFeatureId,aintEvent_id,aintCatId,aintSev,asSource)
			.send();
			
		}
	  	catch(SESException sesEx){
	  		throw sesEx;
	  	}
 	} // End createAndSendEvent

 
    /**
     * This method sends an event of application starting
     * 
     * @exception SESException gets thrown in case of failure
     */
	public void appStart()
	throws SESException {
 		// appStart and appStop differ only in the event id. Category, severity and source are the
 		// same.
 		createAndSendEvent(m_nSWFeatureId,SES_EVENT_APPLICATION_START,SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, SES_CLASS_BASE);
 	}
 	
	   /**
	    * This method sends an event of application stopping
	    * 
	    * @exception SESException gets thrown in case of failure
	    */
 	public void appStop()
 	throws SESException {
 		createAndSendEvent(m_nSWFeatureId,SES_EVENT_APPLICATION_STOP,SES_CAT_APPLICATION, SES_SEV_INFORMATIONAL, SES_CLASS_BASE);
 	}
 	
 
 	/** 
 	 * This method gets the machine ID
 	 * 
	 * @return String the machineID
 	 */
 	public String getMachineId() {
 		return m_sMachineId;
 	}
 	
 	
    /**
     * This method returns the listening port used by the agent communications library
     * 
     * @return int the port on which the agent is listening
     */
 	protected int getAgentPort(){
 		try 
		{
			// Any failure, such as no value or a non-numeric value, gives 0. clientInit treats 0
			// as "use the default port".
			return Integer.parseInt(getValueFromCIMOM(m_sfileGetListenPortXML).trim());
		}
		catch(Exception ex)
		{
		}
		return 0;		
 	}
 	
    /**
     * This method returns the listening ip used by the agent communications library
     * 
     * @return String the ip on which the SESA Agent is listening
     */
 	protected String getAgentIP(){
 		try 
		{
			return getValueFromCIMOM(m_sfileGetListenIPXML);
		}
		catch(Exception ex)
		{
		}
		return null;
 	}

 	
 	/**
 	 * Returns null when the agent command fails. The stream is closed either way, and close errors
 	 * are ignored.
 	 */
 	private String getValueFromCIMOM(String SESA_XML) {
 		
 		String ret = null;
 		InputStream  agentinputstream = null;
		
 		AgentCmd agentcmd = AgentCmd.getInstance();
		try {
			agentinputstream = agentcmd.getInputStream(SESA_XML);
			ret = agentcmd.executeHttp(agentinputstream);
		} catch (AgentCmdException e) {
			// no value could be read; null is returned
		}
	    try {
	    	if (agentinputstream != null) agentinputstream.close();
	    } 
	    catch (IOException ex) { }
		return ret;
 	}

 	
 	/**
 	 * Exact string match against this host's addresses. asIP must not be null. If there is no
 	 * list, the result is false.
 	 */
 	private boolean isIPinIPListForHost(String asIP){
 		// get a copy of the machine IPs
 		List pIPList = null;
 		pIPList = IP_Util.getIpAddressList();
 		boolean ret = false ; 
 		if(pIPList != null ){
 			for( int i = 0; i < pIPList.size(); i++ ){
 				String sTestIP = (String) pIPList.get(i) ; 
 				if( asIP.equals(sTestIP) == true ) {
 					ret = true ;  
 					break ; 
 				} // End if 
 			} // End for i
 		}
 		else{
 			ret = false ;
 		} // End if 
		return ret ; 
	}
 	
	/**
	 * Falls back to the loopback literal when the adapter reports no address.
	 */
	private String getAdapterIP(){
		String ret = "127.0.0.1";
		String svalue = AdapterInfo.getIPAddress();

	    if (svalue != null)
	    	ret = svalue;
 		return ret ;
	}

	/**
	 * A null address is read from the agent configuration, and a null or empty value there becomes
	 * loopback. For loopback, the reported machine IP is the adapter address. Any other address
	 * must belong to this host, or SESException is thrown. The returned address is the one the
	 * sender connects to.
	 */
	private InetAddress fillMachineInfo(String asMachineIP) throws SESException {
		
		InetAddress inetAddr = null;
		try{
			if(asMachineIP == null){
				String valueFromCIMOM = getValueFromCIMOM(m_sfileGetListenIPXML);
				if((valueFromCIMOM == null) || (valueFromCIMOM.length() == 0)){
					valueFromCIMOM = "127.0.0.1";
				}
				// Name resolution happens before the host list check, so an unresolvable name
				// fails with "Cannot get the host address".
				inetAddr = InetAddress.getByName(valueFromCIMOM);
				
				if( valueFromCIMOM.equals("127.0.0.1") == true || valueFromCIMOM.equals("localhost") == true){
					m_sMachineName = InetAddress.getLocalHost().getHostName(); // read machine name
					m_sMachineIP = getAdapterIP() ;
				}
				else{ 
					m_sMachineIP = valueFromCIMOM;
					if( !isIPinIPListForHost(valueFromCIMOM)){
						// the agent listens on an address that is not one of this host's
						throw new SESException(SESException.SESERR_INVALID_AGENT_ADDR);
					}
					// ip in ip list. get hostname of the host.
					m_sMachineName = InetAddress.getLocalHost().getHostName(); // read machine name
				}
			}
			else {
	    	
				if(asMachineIP.equals("localhost") == true || asMachineIP.equals("127.0.0.1") == true){
					m_sMachineName = InetAddress.getLocalHost().getHostName(); // read machine name
					inetAddr = InetAddress.getByName(asMachineIP);
					m_sMachineIP = getAdapterIP() ;
				}
				else {
					// hostname is not local machine, should be an ip of this host
					m_sMachineIP = asMachineIP;
					inetAddr = InetAddress.getByName(asMachineIP);
					// check if it is in ip list of the host.
					if( isIPinIPListForHost(asMachineIP) == false){
						throw new SESException(SESException.SESERR_INVALID_AGENT_ADDR);
					}
					m_sMachineName    = InetAddress.getLocalHost().getHostName(); // read machine name
				}
			}
		}
		catch(UnknownHostException unknown){
			// couldn't find host , throw sesexception
			throw new SESException(SESException.SESERR_UNKNOWNHOST);
		}
		return inetAddr;
	}

}
