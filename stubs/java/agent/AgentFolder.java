/*
 * Stands in for the management agent's installation on this machine. It makes an agent folder
 * (the agentd command of stubs/agent/agentd, agentd.classpath naming the classes agentd runs,
 * agent.properties with the listener's address and port, cimom.jar running StandAloneCimom) and the agent's working settings,
 * ses_work.properties in the agent's working folder (System.AgentPath, System.CIMOMAddr, System.CIMOMPort),
 * at the fixed path where SesaInstallChecker and WorkingFolder look for them. A port of 0 makes
 * the agent take a free one when it starts. remove() stops the agent and puts the working folder
 * back as it was.
 * <p>
 * Usage: java agent.AgentFolder AGENT_FOLDER [CIMOM_PORT LISTEN_PORT]   (then AGENT_FOLDER/agentd -start)
 */
package agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class AgentFolder
{
	public static final File WORK = com.lanretro.management.util.WorkingFolder.getLocation();

	public final File dir;
	private final File settings = new File(WORK, "ses_work.properties");
	private final byte[] saved;
	private File created;

	public AgentFolder(File dir, int cimomPort, int listenPort) throws IOException
	{
		this.dir = dir.getAbsoluteFile();
		saved = settings.exists() ? Files.readAllBytes(settings.toPath()) : null;
		for (File d = WORK; !d.exists(); d = d.getParentFile())
			created = d;
		WORK.mkdirs();
		this.dir.mkdirs();
		write(settings, "System.AgentPath=" + this.dir.getPath().replace("\\", "\\\\") + "\nSystem.CIMOMAddr=127.0.0.1\nSystem.CIMOMPort=" + cimomPort + "\n");
		write(new File(this.dir, "agent.properties"), "ListenIP=127.0.0.1\nListenPort=" + listenPort + "\n");
		StringBuffer path = new StringBuffer();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			path.append(path.length() == 0 ? "" : File.pathSeparator).append(new File(entry).getAbsolutePath());
		write(new File(this.dir, "agentd.classpath"), path.toString());
		File agentd = new File(this.dir, "agentd");
		Files.copy(new File("stubs/agent/agentd").toPath(), agentd.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		agentd.setExecutable(true);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, StandAloneCimom.class.getName());
		StringBuffer classPath = new StringBuffer();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			classPath.append(classPath.length() == 0 ? "" : " ").append(new File(entry).getAbsoluteFile().toURI());
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString());
		new JarOutputStream(new FileOutputStream(new File(this.dir, "cimom.jar")), manifest).close();
	}

	public static void write(File file, String text) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * Starts the agent with agentd and waits until its listener and CIMOM answer.
	 */
	public void start() throws Exception
	{
		File log = new File(dir, "agentd.log");
		int started = starts(log);
		agentd("-start");
		for (int i = 0; i < 100 && starts(log) == started; i++)
			Thread.sleep(100);
		if (starts(log) == started)
			throw new IOException("the stand-in agent did not start: " + (log.exists() ? new String(Files.readAllBytes(log.toPath())) : ""));
	}

	/**
	 * How many times the agent logged that it was up.
	 */
	public int starts(File log) throws IOException
	{
		return !log.exists() ? 0 : new String(Files.readAllBytes(log.toPath())).split("agent: listening", -1).length - 1;
	}

	/**
	 * Compiles the provider's class into the running agent's CIMOM as JluToSesa.compileMof does:
	 * the shipped mofcomp.jar run on the shipped jluprovider.mof. The CIMOM serves the provider
	 * only once its class is there.
	 */
	public void compileMof() throws Exception
	{
		File tmp = Files.createTempDirectory("mofcomp").toFile();
		File jar = new File(tmp, "mofcomp.jar"), mof = new File(tmp, "jluprovider.mof");
		try
		{
			for (File f : new File[] { jar, mof })
				try (InputStream in = AgentFolder.class.getResourceAsStream("/com/lanretro/liveupdate/" + f.getName()))
				{
					Files.copy(in, f.toPath());
				}
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath(), "-h", "localhost",
				"-n", "root", "-p", String.valueOf(com.lanretro.management.util.WorkingFolder.getCIMOMPort()), "-u", mof.getPath())
				.redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0)
				throw new IOException("mofcomp failed: " + output);
		}
		finally
		{
			jar.delete();
			mof.delete();
			tmp.delete();
		}
	}

	public void stop() throws Exception
	{
		agentd("-stop");
	}

	private void agentd(String command) throws Exception
	{
		new ProcessBuilder(new File(dir, "agentd").getPath(), command).inheritIO().start().waitFor();
	}

	/**
	 * The commands the agent's listener received, from its received.log.
	 */
	public List<AgentListener.Command> received() throws IOException
	{
		List<AgentListener.Command> commands = new ArrayList<AgentListener.Command>();
		File log = new File(dir, "received.log");
		if (log.exists())
			for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8))
				commands.add(AgentListener.Command.parse(line));
		return commands;
	}

	/**
	 * Stops the agent and puts the working folder back; the agent folder is left to the caller.
	 */
	public void remove() throws Exception
	{
		stop();
		if (saved != null)
			Files.write(settings.toPath(), saved);
		else
			settings.delete();
		for (File d = WORK; created != null && d != null; d = d.getParentFile())
		{
			d.delete();
			if (d.equals(created))
				break;
		}
	}

	public static void main(String[] args) throws Exception
	{
		AgentFolder folder = new AgentFolder(new File(args[0]), args.length > 2 ? Integer.parseInt(args[1]) : 0, args.length > 2 ? Integer.parseInt(args[2]) : 0);
		System.out.println("agent folder " + folder.dir + "; start it with " + new File(folder.dir, "agentd") + " -start");
	}
}
