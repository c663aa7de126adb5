package com.lanretro.liveupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import sharedconfig.SharedConfig;
import unnamed.TestPackages;

/**
 * Runs the Installer as its users do, in a child JVM with target/jlu.jar on the class path. The
 * install folder comes from the shared configuration file and the config goes to the fixed path
 * of ConfigurationFolder.getConfigFile; both are set up here and put back afterwards.
 */
public class InstallerIT
{
	private static final File JAR = new File("target/jlu.jar").getAbsoluteFile();

	private static File scratch;
	private static SharedConfig shared;
	private static File configFile;
	private static File savedConfig;

	private File baseDir;
	private File installDir;
	private File log;

	@BeforeClass
	public static void saveFixedPaths() throws IOException
	{
		scratch = Files.createTempDirectory("installer-it").toFile();
		shared = new SharedConfig();
		configFile = new File(ConfigurationFolder.getConfigFile());
		savedConfig = save(configFile, "config.saved");
	}

	@AfterClass
	public static void restoreFixedPaths() throws IOException
	{
		shared.restore();
		restore(savedConfig, configFile);
		TestPackages.delete(scratch);
	}

	@Before
	public void cleanMachine() throws IOException
	{
		baseDir = Files.createTempDirectory(scratch.toPath(), "base").toFile();
		log = new File(baseDir, "install.log");
		installDir = shared.setUp(baseDir);
		configFile.delete();
	}

	@After
	public void removeConfig()
	{
		configFile.delete();
	}

	/** The install puts jlu.jar and the config in place, and a session finds the jar there. */
	@Test
	public void installsJarAndConfig() throws Exception
	{
		Result r = run(JAR, "-l", log.getPath());
		assertEquals(r.output, 0, r.exitCode);
		String logText = read(log);
		assertTrue(logText, logText.contains(message("IdsInstallerEndOfInstallSuccess")));

		File jar = new File(installDir, "jlu.jar");
		assertArrayEquals(Files.readAllBytes(JAR.toPath()), Files.readAllBytes(jar.toPath()));
		assertTrue(new File(installDir, "unixuninstall.sh").canExecute());
		String conf = read(configFile);
		assertTrue(conf, conf.contains("workdir=" + installDir + "/Downloads"));
		assertTrue(conf, conf.contains("logfile=" + installDir + "/liveupdt.log"));
		assertTrue(new File(installDir, "Downloads").isDirectory());
		assertTrue(new File(installDir, "liveupdt.log").isFile());

		// the session's host: a loopback port nothing listens on
		int port;
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = ss.getLocalPort();
		}
		TestPackages.write(configFile, conf.replace("hosts/0/url=http://localhost/", "hosts/0/url=http://127.0.0.1:" + port + "/"));
		Result session = run(jar, "com.lanretro.liveupdate.LiveUpdate", "-c", configFile.getPath(), "-d");
		assertTrue(session.output, session.output.contains("Found " + jar.getCanonicalPath()));
	}

	/** A second install keeps the config already in place; -k keeps the temp folder. */
	@Test
	public void reinstallKeepsExistingConfig() throws Exception
	{
		String mine = "# mine\nhosts/0/url=http://localhost:1/\nworkdir=" + baseDir + "/work\n";
		TestPackages.write(configFile, mine);
		List<File> before = installerTempDirs();
		Result r = run(JAR, "-l", log.getPath(), "-k");
		assertEquals(r.output, 0, r.exitCode);
		assertEquals(mine, read(configFile));
		List<File> kept = installerTempDirs();
		kept.removeAll(before);
		assertEquals(1, kept.size());
		TestPackages.delete(kept.get(0));
		assertTrue(new File(baseDir, "work").isDirectory());
		assertTrue(new File(installDir, "jlu.jar").isFile());
	}

	/** -u on Unix answers 2 by design; unixuninstall.sh undoes the install. */
	@Test
	public void uninstall() throws Exception
	{
		assertEquals(0, run(JAR, "-l", log.getPath()).exitCode);

		Result r = run(JAR, "-u", "-l", log.getPath());
		assertEquals(r.output, 2, r.exitCode);
		assertTrue(read(log).contains(message("IdsInstallerUnixUninstallErr")));
		assertTrue(new File(installDir, "jlu.jar").isFile());

		Process p = new ProcessBuilder(new File(installDir, "unixuninstall.sh").getPath()).redirectErrorStream(true)
				.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		assertFalse(configFile.exists());
		assertFalse(installDir.exists());
	}

	/** Without a class path entry ending in jlu.jar there is nothing to install. */
	@Test
	public void noJluJarOnClassPath() throws Exception
	{
		File other = new File(baseDir, "other.jar");
		Files.copy(JAR.toPath(), other.toPath());
		Result r = run(other, "-l", log.getPath());
		assertEquals(r.output, 1, r.exitCode);
		assertTrue(read(log).contains(message("IdsInstallerJLUJarFindErr")));
		assertFalse(new File(installDir, "jlu.jar").exists());
		assertFalse(configFile.exists());
	}

	/** The text of a message key, which must be one the message resources hold. */
	private static String message(String key)
	{
		String text = Logger.formatMessage(key, null);
		assertFalse(key, text.equals(Logger.formatMessage("no such key", null)));
		return text;
	}

	/** The folders of /tmp holding the jar the Installer copies to its temp folder. */
	private static List<File> installerTempDirs()
	{
		List<File> dirs = new ArrayList<File>();
		for (File f : new File("/tmp").listFiles())
			if (new File(f, "jlu-2.0.29.jar").isFile())
				dirs.add(f);
		return dirs;
	}

	private static Result run(File classPath, String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(classPath.getPath());
		if (args.length == 0 || args[0].startsWith("-"))
			cmd.add("com.lanretro.liveupdate.Installer");
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		Result r = new Result();
		r.output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		r.exitCode = p.waitFor();
		return r;
	}

	private static class Result
	{
		int exitCode;
		String output;
	}

	private static File save(File f, String name) throws IOException
	{
		if (!f.exists())
			return null;
		File copy = new File(scratch, name);
		Files.copy(f.toPath(), copy.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		return copy;
	}

	private static void restore(File saved, File f) throws IOException
	{
		if (saved == null)
			f.delete();
		else
			Files.copy(saved.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.COPY_ATTRIBUTES);
	}

	private static String read(File f) throws IOException
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
