package agent;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Stands in for the management agent process that agentd starts: it runs the event listener
 * (AgentListener, logging to received.log in the agent folder) on the address and port of the
 * agent's settings, agent.properties in the agent folder (ListenIP, default 127.0.0.1;
 * ListenPort, default 8086), until the process is stopped.
 * <p>
 * Usage: java agent.StandInAgent AGENT_FOLDER
 */
public class StandInAgent
{
	public static void main(String[] args) throws Exception
	{
		File dir = new File(args[0]);
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, "agent.properties")))
		{
			settings.load(in);
		}
		AgentListener listener = new AgentListener(settings.getProperty("ListenIP", "127.0.0.1"),
			Integer.parseInt(settings.getProperty("ListenPort", "8086")), dir);
		System.out.println("agent: listening on " + settings.getProperty("ListenIP", "127.0.0.1") + ":" + listener.getPort());
		synchronized (StandInAgent.class)
		{
			StandInAgent.class.wait();
		}
	}
}
