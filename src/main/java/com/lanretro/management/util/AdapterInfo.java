package com.lanretro.management.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Class to set and retrieve adapter information
 */

public class AdapterInfo
{
	// adapter information file
	//
	private static final String AdapterInfoFileName = "AdapterInfo.cfg";
	private static final String TotalAdapter = "TotalAdapter";
	private static final String Description  = "Description";
	private static final String IPAddress    = "IPAddress";
	private static final String PhysicalAddress = "PhysicalAddr";
	private static final String Subnet       = "Subnet";

	// file and save adapter information
	//
	private static String m_strDescription     = null;
	private static String m_strIPAddress       = null;
	private static String m_strPhysicalAddress = null;
	private static String m_strSubnet          = null;
	
	// Adapter information file and its modification time at the last load
	//
	private static File m_fAdapterInfo = createAdapterInfoFile();
	/**
	 * Holds the file's modification time at the last good load; 0 means nothing is loaded yet, and
	 * loadData also returns 0 for failure.
	 */
	private volatile long   m_lLastLoad = 0;

	private static Vector m_listAdapters  = new Vector();

	// make it instance
	//
	private static AdapterInfo m_AdapterInfoInstance = new AdapterInfo();
	/**
	 * The single instance exists so loadData can lock on it and keep m_lLastLoad.
	 */
	private  AdapterInfo() {};
	
	public static boolean isAdapterInfoAvailable()
	{
		return m_fAdapterInfo.exists(); 
	}
	
	/**
	 * return the adapter description from the adapter information
	 * in the WorkingFolder/Common folder
	 */
	public static String getDescription()
	{
		// Null both when the load fails and when the file has no entry for adapter 0.
		if (m_AdapterInfoInstance.loadData() == 0 || m_strDescription == null)
			return null;
		return m_strDescription;
	}
	
	/**
	 * return the adapter IP address from the adapter information
	 * in the WorkingFolder/Common folder
	 */
	public static String getIPAddress()
	{
		if (m_AdapterInfoInstance.loadData() == 0 || m_strIPAddress == null)
			return null;
		return m_strIPAddress;
	}
	
	/**
	 * return the adapter physical address from the adapter information
	 * in the WorkingFolder/Common folder
	 */
	public static String getPhysicalAddress()
	{
		if (m_AdapterInfoInstance.loadData() == 0 || m_strPhysicalAddress == null)
			return null;
		return m_strPhysicalAddress;
	}
	
	/**
	 * return the adapter subnet from the adapter information
	 * in the WorkingFolder/Common folder
	 */
	public static String getSubnet()
	{
		if (m_AdapterInfoInstance.loadData() == 0 || m_strSubnet == null)
			return null;
		return m_strSubnet;
	}
	
    /**
     * Gets a list of adapter objects
     * @return an Iterator of adapter obj,
     *         null if loadData fails
     */
    
    public static Iterator getAdapterItems()
    {
    	if (m_AdapterInfoInstance.loadData() == 0)
    		return null;
        
        // Walks the shared list itself, which the next reload clears and refills.
        return m_listAdapters.iterator();
    }
    
	private static synchronized File createAdapterInfoFile()
	{
		try
		{
			return new File(WorkingFolder.getCommonLocation(), AdapterInfoFileName);
		}
		catch(Exception e)
		{
			return null;
		}
	}

	// update and read adapter information if update is needed
	// 
	private synchronized long loadData()
	{
		// No adapter information found
		//
		if (!m_fAdapterInfo.exists()){
			return 0;
		}

		// Adapter information not modified
		//
		if (m_lLastLoad == m_fAdapterInfo.lastModified())
		{
			return m_lLastLoad;
		}

		// The file has changed since the last time it was loaded.
		// Reload it
		//
		FileInputStream reader = null;
		try
		{
			// Load all the properties
			//
			reader = new FileInputStream(m_fAdapterInfo);
			Properties  adapterInfo = new Properties();
			adapterInfo.load(reader);
			reader.close();
			reader = null;

			// reset all fields
			//
			m_strDescription = null;
			m_strIPAddress = null;
			m_strPhysicalAddress = null;
			m_strSubnet = null;
			m_listAdapters.clear();
			int totalAdapter   = 0;
			AdapterItem objItem = null;
			// A missing or non-numeric TotalAdapter throws and the load reports 0; zero or a
			// negative count is a successful load with no adapters.
			totalAdapter = Integer.parseInt(adapterInfo.getProperty(TotalAdapter));
			
			// check, if no adapter in the file?
			//
			if (totalAdapter > 0)
			{
				// Entry 0 is the preferred adapter and is mirrored in the static getters; entries
				// 1 to TotalAdapter-1 appear only in the list. Missing keys give null fields.
				m_strDescription = adapterInfo.getProperty(Description +0);
				m_strIPAddress = adapterInfo.getProperty(IPAddress +0);
				m_strPhysicalAddress   = adapterInfo.getProperty(PhysicalAddress +0);
				m_strSubnet = adapterInfo.getProperty(Subnet +0);
				
				objItem = new AdapterItem(m_strDescription, m_strIPAddress,
							m_strPhysicalAddress, m_strSubnet); 
				m_listAdapters.add(objItem);

				// add configuration entry
				//
				for (int i = 1; i < totalAdapter; i++)
				{
				   objItem = new AdapterItem(
						adapterInfo.getProperty(Description +i),
						adapterInfo.getProperty(IPAddress +i),
						adapterInfo.getProperty(PhysicalAddress +i),
						adapterInfo.getProperty(Subnet +i));
					m_listAdapters.add(objItem);
				}
			}
			m_lLastLoad = m_fAdapterInfo.lastModified();
			return m_lLastLoad;
		}
		// Report failure if the file can't be read or parsed
		catch(Exception e)
		{
			return 0;
		}
		finally
		{
			try  { if (reader != null) reader.close(); }
			catch (Exception e) {}
		}
	}

	/**
	 * Sets the specified adapter item as preferred choice
	 * @param i_objAdapter AdapterItemInterface to set as the preferred choice
	 * @throws IOException if write to disk failed
	 */
	synchronized public static void setPreferredAdapter(AdapterItemInterface i_objAdapter)
		throws IOException
	{
		// local variables
		//
		Properties  adapterInfo = new Properties();
		int totalAdapter = 0;
		AdapterItemInterface objAdapter = null;

		// add new adapter 
		//
		setProperty(adapterInfo, Description +totalAdapter, i_objAdapter.getDescription());
		setProperty(adapterInfo, IPAddress +totalAdapter, i_objAdapter.getIPAddress());
		setProperty(adapterInfo, PhysicalAddress +totalAdapter, i_objAdapter.getPhysicalAddress());
		setProperty(adapterInfo, Subnet  +totalAdapter, i_objAdapter.getSubnet());
		totalAdapter++;
		// add other adapter information
		//
		Iterator iter = getAdapterItems();
		if (iter != null)
		{
			while (iter.hasNext()) 
			{
				objAdapter = (AdapterItemInterface) iter.next();
				// skip the preferred adapter object
				//
				if (objAdapter == i_objAdapter)	continue;
				setProperty(adapterInfo, Description +totalAdapter, objAdapter.getDescription());
				setProperty(adapterInfo, IPAddress +totalAdapter, objAdapter.getIPAddress());
				setProperty(adapterInfo, PhysicalAddress +totalAdapter, objAdapter.getPhysicalAddress());
				setProperty(adapterInfo, Subnet  +totalAdapter, objAdapter.getSubnet());
				totalAdapter++;
			}
		}

		adapterInfo.setProperty(TotalAdapter, String.valueOf(totalAdapter));
		try
		{
			// write properties to disk
			//
			store(m_fAdapterInfo, adapterInfo);
		}
		catch (IOException e)
		{
			throw e;
		}
		// load the adapter information again
		//
		m_AdapterInfoInstance.loadData();
	}
	
	// set a property; a null field (its key missing from the file) stays missing
	//
	private static void setProperty(Properties objProp, String strKey, String strValue)
	{
		if (strValue != null) objProp.setProperty(strKey, strValue);
	}
	
	// store properties to file - synchronized to avoid concurrent access 
	//
	private static synchronized void store(File objFile, Properties objProp) throws IOException
	{
		OutputStream objFileOut = null;

		try
		{
			// delete if file exists before write adapter information
			//
			if (objFile.exists()) objFile.delete();

			objFileOut = new BufferedOutputStream(
				new FileOutputStream(m_fAdapterInfo), 
				File_Util.getBufferSize(0L));

			objProp.store(objFileOut, "**** " + objFile.getPath());
		}
		catch (IOException e)
		{
			objFile.delete();
			throw e;
		}
		finally
		{
			try  { if (objFileOut != null) objFileOut.close(); }
			catch (Exception e) {}

			objFileOut = null;
		}
	} 
	
	/**
	 * Items are immutable once built; their fields may be null when keys are missing from the
	 * file.
	 */
	private class AdapterItem implements AdapterItemInterface
	{
		private String m_strDescription     = null;
		private String m_strIPAddress       = null;
		private String m_strPhysicalAddress = null;
		private String m_strSubnet          = null;
		
		public String getDescription()     {return m_strDescription;}
		public String getIPAddress()       {return m_strIPAddress;}
		public String getPhysicalAddress() {return m_strPhysicalAddress;}
		public String getSubnet()          {return m_strSubnet;}
		
		public AdapterItem(String strDescription, String strIPAddress, String strPhysicalAddress, String strSubnet)
		{
			m_strDescription     = strDescription;
			m_strIPAddress       = strIPAddress;
			m_strPhysicalAddress = strPhysicalAddress;
			m_strSubnet          = strSubnet;
		}
	}
}
