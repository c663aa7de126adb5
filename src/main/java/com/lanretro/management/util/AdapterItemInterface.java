package com.lanretro.management.util;

/**
* Interface to handle adapter object
*/
public interface AdapterItemInterface
{
	
	/**
	 * Gets adapter description
	 * @return String of adapter description
	 */
	public String getDescription();
	
	/**
	 * Gets adapter IP address
	 * @return String of IP address
	 */
	public String getIPAddress();
	
	/**
	 * Gets physical address
	 * @return String of physical address
	 */
	public String getPhysicalAddress();
	
	/**
	 * Gets Subnet
	 * @return String of subnet
	 */
	public String getSubnet();
}
