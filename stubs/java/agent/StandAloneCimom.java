/*
 * Stands in for the agent's cimom.jar: its CIM object manager run on its own, as JluToSesa runs
 * it in the agent folder to compile the provider's MOF while the agent is stopped
 * ("java -jar cimom.jar -p PORT"). It serves cimom.StandInCimom on the current folder and the
 * port until a cimom.term file appears there, which it removes before it ends. AgentFolder makes
 * the agent folder's cimom.jar run this class.
 */
package agent;

import java.io.File;

import cimom.StandInCimom;

public class StandAloneCimom
{
	public static void main(String[] args) throws Exception
	{
		int port = 5998;
		for (int i = 0; i + 1 < args.length; i++)
			if (args[i].equals("-p"))
				port = Integer.parseInt(args[i + 1]);
		File dir = new File(".").getCanonicalFile();
		File term = new File(dir, "cimom.term");
		term.delete();
		StandInCimom cimom = new StandInCimom(dir, port);
		System.out.println("CIMOM on port " + cimom.getPort());
		while (!term.exists())
			Thread.sleep(200);
		term.delete();
		cimom.shutdown();
		System.exit(0);
	}
}
