package com.lanretro.management.applib;

import com.lanretro.management.util.String_Util;

import java.util.Date;
import java.util.HashMap;

/**
 * An event of a named class whose fields live in one map keyed by field name. It is sent through
 * the SESInterface given to the constructor.
 */
public class SESEvent {

    private static Object objLogger = null;

    private SESInterface m_Iface = null;

    /**
	 * The add() method adds a key-value pair, where value is of type int, to the SESEvent object.  
	 * @param sField 	The name of the field to be added.
	 * @param nValue 	The value of the field to be added.
	 * @exception com.lanretro.management.applib.SESException When sField cannot be added to the object SESException is
	 * thrown with a specific error code.
	 */
	public void add(String sField, int nValue) throws SESException
	{
		//Place the event value in the hash using the name given by sField
		m_hItems.put(sField, new Integer(nValue));
	}
	/**
	 * The add() method adds a key-value pair, where value is of type String, to the SESEvent object.  
	 * A null value is ignored.
	 * @param sField 	The name of the field to be added.
	 * @param sValue 	The value of the field to be added.
	 * @exception com.lanretro.management.applib.SESException When sField cannot be added to the object SESException is
	 * thrown with a specific error code.
	 */
	public void add(String sField, String sValue) throws SESException
	{
		String tmpString;
		
		if(null==sValue)
			return;
		//Place the event value in the hash using the name given by sField
		tmpString = String_Util.replaceOnlyEntities(sValue);
		// Adding a name that already exists replaces the earlier value, even if that value had
		// another type.
		m_hItems.put(sField, tmpString);
	}
	/**
	 * The add() method adds a key-value pair, where value is of type Date, to the SESEvent object.  
	 * A null value is ignored.
	 * @param sField 	The name of the field to be added.
	 * @param dValue 	The Date value of the field to be added.
	 * @exception com.lanretro.management.applib.SESException When sField cannot be added to the object SESException is
	 * thrown with a specific error code.
	 */
	public void add(String sField, Date dValue) throws SESException
	{
		if(null==dValue)
			return;
		//Place the event value in the hash using the name given by sField
		m_hItems.put(sField, dValue);
	}
	/**
	 * The drop() method removes a key-value pair from the SESEvent object.  
	 * @param sField 	The name of the field to be dropped.
 	 * @exception com.lanretro.management.applib.SESException When sField cannot be dropped from the object SESException is
	 * thrown with a specific error code.
	 */
	public void drop(String sField) throws SESException
	{
		//Remove the field from the hash; an unknown field is an error
		if(sField != null)
			if(m_hItems.remove(sField) == null)
				throw new SESException(SESException.SESERR_FIELDNOTFOUND);
	}

	/**
	 * A SESException carrying SESERR_REINIT causes reInit instead of an error. The event is not
	 * resent and the caller sees no exception. Every other SESException, including NOTINITIALIZED,
	 * is rethrown.
	 */
	public void send() throws SESException {
		try {
		    // Thrown inside the try block, but its message does not match REINIT, so it reaches
		    // the caller.
		    if (m_Iface.getSend() == null) throw new SESException(SESException.SESERR_NOTINITIALIZED);
			this.m_Iface.getSend().send(this);
		}
		catch (SESException e) {
		//Test for a reinitialization message and reinitialize instead of rethrowing
			if(SESException.SESERR_REINIT.equals(e.getMessage())) {
				m_Iface.reInit();
			}
			else
				throw e;
		}
	}

	/**
	 * Returns the event's own map, so changes made by the caller change the event.
	 */
	public HashMap getEventFieldMap()
	{
		return m_hItems;
	}
	
	/**
	 * Returns 0 when the field is missing or not an Integer, which cannot be told apart from a
	 * stored 0.
	 */
	public int getInt(String sFieldName)
	{
		int result = 0;
		Object obj = m_hItems.get(sFieldName);
		if(obj instanceof Integer)
			result = ((Integer)obj).intValue();
		return result;
	}
	
	/**
	 * Returns null when the field is missing or not a String; otherwise String_Util.insertEntities
	 * is applied to the stored text.
	 */
	public String getString(String sFieldName)
	{
		String result = null;
		Object obj = m_hItems.get(sFieldName);
		if(obj instanceof String)
			result = String_Util.insertEntities((String)obj);
		return result;
	}
	public Date getDate(String sFieldName)
	{
		Date result = null;
		Object obj = m_hItems.get(sFieldName);
		if(obj instanceof Date)
			result = (Date)obj;
		return result;
	}

	private String	m_sClassName; 
	private HashMap m_hItems;
	public String getEventClassName()
	{
		return m_sClassName;
	}


	private static Class sesEventClass;

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch ( ClassNotFoundException e) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	/**
	 * A null class name or interface is rejected with SESERR_CREATEEVENT.
	 */
	public SESEvent(String sClassName, SESInterface Iface) throws SESException
	{
		if(sClassName == null || Iface == null)
			throw new SESException(SESException.SESERR_CREATEEVENT);
		m_sClassName = sClassName;
		m_hItems = new HashMap();
		m_Iface = Iface;

	}
		
} /* END SESEvent.java */
