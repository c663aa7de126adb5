/*
 * Stand-in for the shared components' setup that, on Linux, writes the shared configuration file
 * naming the base folder of the installed products (read by ConfigurationFolder.getBaseDir; the
 * session's install folder, with its lock file and jlu.jar, is BASE/LiveUpdate). The file's path
 * and section name are the ones ConfigurationFolder.java fixes, read from that source file, so
 * run this from the project folder. "setup" keeps a copy of a file already there and "restore"
 * puts it back (or removes the file when there was none).
 *
 *     java -cp target/test-classes sharedconfig.SharedConfig setup BASE
 *     java -cp target/test-classes sharedconfig.SharedConfig restore
 */
package sharedconfig;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharedConfig
{
	private static final String SOURCE = "src/main/java/com/lanretro/liveupdate/ConfigurationFolder.java";
	private static final String MARK = "; written by sharedconfig.SharedConfig";
	private final File file;
	private final String section;
	private final File backup;


	public SharedConfig() throws IOException
	{
		String src = new String(Files.readAllBytes(new File(SOURCE).toPath()), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("getBaseDir[\\s\\S]*?new File\\(\"([^\"]+)\"\\)[\\s\\S]*?getValue\\(\"([^\"]+)\",\\s*\"BaseDir\"\\)")
				.matcher(src);
		if (!m.find())
			throw new IOException("no shared configuration file named in " + SOURCE);
		file = new File(m.group(1));
		section = m.group(2);
		backup = new File(file.getPath() + ".stub-backup");
	}


	/**
	 * Points the base folder at base and creates base/LiveUpdate; returns that install folder.
	 */
	public File setUp(File base) throws IOException
	{
		if (file.exists() && !backup.exists()
				&& !new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith(MARK))
			Files.copy(file.toPath(), backup.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		Files.write(file.toPath(), (MARK + "\n[" + section + "]\nBaseDir=" + base.getAbsolutePath() + "\n")
				.getBytes(StandardCharsets.UTF_8));
		File install = new File(base, "LiveUpdate");
		install.mkdirs();
		return install;
	}


	public void restore() throws IOException
	{
		if (backup.exists())
			Files.move(backup.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		else
			Files.deleteIfExists(file.toPath());
	}


	public static void main(String[] args) throws Exception
	{
		SharedConfig c = new SharedConfig();
		if (args.length == 2 && args[0].equals("setup"))
			System.out.println("Install folder: " + c.setUp(new File(args[1])));
		else if (args.length == 1 && args[0].equals("restore"))
			c.restore();
		else
		{
			System.err.println("usage: SharedConfig setup BASE | restore");
			System.exit(2);
		}
	}
}
