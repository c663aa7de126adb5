package com.lanretro.management.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This machine's IP addresses.
 */
public class IP_Util
{
	/**
	 * The addresses of every network interface of this machine, as text (IPv6 addresses without
	 * their scope), or null when they can't be read.
	 */
	public static List getIpAddressList()
	{
		try
		{
			List list = new ArrayList();
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements())
			{
				Enumeration addresses = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
				while (addresses.hasMoreElements())
				{
					String address = ((InetAddress) addresses.nextElement()).getHostAddress();
					int scope = address.indexOf('%');
					list.add(scope == -1 ? address : address.substring(0, scope));
				}
			}
			return list;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
