/*
 * Returns a greeting made by prefixing "Hello " to the name.
 */
package com.lanretro.liveupdate;

public class ServerHelloHandler
{
	public String sayHello(String name)
	{
		return "Hello " + name;
	}

}
