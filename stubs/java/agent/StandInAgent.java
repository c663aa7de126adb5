/*
 * Stands in for the management agent process that agentd starts: it runs the event listener
 * (AgentListener) on the address and port of the agent's settings, agent.properties in the agent
 * folder (ListenIP, default 127.0.0.1; ListenPort, default 8086), and the CIM object manager
 * (cimom.StandInCimom) on the port of the working settings (WorkingFolder), both on the agent
 * folder, until the process is stopped. A port of 0 takes a free one and writes it back to its
 * settings, where the agent's clients read it.
 * <p>
 * Usage: java agent.StandInAgent AGENT_FOLDER
 */
package agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import cimom.StandInCimom;
import com.lanretro.management.util.WorkingFolder;

public class StandInAgent
{
	public static void main(String[] args) throws Exception
	{
		File dir = new File(args[0]);
		File file = new File(dir, "agent.properties");
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(file))
		{
			settings.load(in);
		}
		AgentListener listener = new AgentListener(settings.getProperty("ListenIP", "127.0.0.1"),
			Integer.parseInt(settings.getProperty("ListenPort", "8086")), dir);
		if (!settings.getProperty("ListenPort", "8086").equals(String.valueOf(listener.getPort())))
		{
			settings.setProperty("ListenPort", String.valueOf(listener.getPort()));
			try (FileOutputStream out = new FileOutputStream(file))
			{
				settings.store(out, "stand-in agent (stubs/agent)");
			}
		}
		StandInCimom cimom = new StandInCimom(dir, WorkingFolder.getCIMOMPort());
		if (cimom.getPort() != WorkingFolder.getCIMOMPort())
			cimom.publish();
		System.out.println("agent: listening on " + settings.getProperty("ListenIP", "127.0.0.1") + ":" + listener.getPort()
			+ ", CIMOM on port " + cimom.getPort());
		synchronized (StandInAgent.class)
		{
			StandInAgent.class.wait();
		}
	}
}
