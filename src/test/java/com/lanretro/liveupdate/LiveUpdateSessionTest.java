/*
 * Runs whole LiveUpdate sessions in a child JVM through TestPackages.runLiveUpdate against an
 * UpdateServer serving a folder that Publisher.publish signs. setUp builds two packages, a zip
 * holding a PackageInstaller jar that writes java-effect.txt and a zip holding run.sh that writes
 * script-effect.txt, lists both in the catalog and writes a config naming the server. Each test
 * may rewrite the config through config, runs sessions through run, and checks the exit code, the
 * effect files under tmp, the log and the server's request list. tearDown stops the server,
 * restores the shared configuration and deletes tmp.
 */
package com.lanretro.liveupdate;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import publisher.Publisher;
import sharedconfig.SharedConfig;
import unnamed.TestPackages;
import updateserver.AuthProxy;
import updateserver.UpdateServer;

/**
 * Whole LiveUpdate sessions, each started as its users start it (LiveUpdate.main in a JVM of its
 * own, which also keeps System.exit and the process-wide Logger out of the test JVM), against the
 * stand-in update server serving a catalog signed by the stand-in publisher.
 */
public class LiveUpdateSessionTest extends TestCase
{
	/** Catalog items carry every field the session reads, --available-list included. */
	private static final String CATALOG = "[Item1]\nProductName=Alpha\nVersion=1.0\nLanguage=English\n"
			+ "TypeName=Patch\nItemSeqName=core\nItemSeqData=100\nItemName=Alpha core\n"
			+ "ItemDetails=Core files\nFileName=pkgjava.zip\nSize=2000\nActionItem=setup.jar java-effect.txt\n"
			+ "[Item2]\nProductName=Beta\nVersion=2\nLanguage=English\nTypeName=Patch\n"
			+ "ItemSeqName=scripts\nItemSeqData=5\nItemName=Beta scripts\nItemDetails=A script\n"
			+ "FileName=pkgexec.zip\nURL=http://127.0.0.1:PORT/pkgexec.zip\nSize=300\nActionItem=run.sh\n";
	/**
	 * Selects both catalog items, one bracketed group each; the first also passes -t core and -z
	 * 50.
	 */
	private static final String[] PVL = { "[", "-p", "Alpha", "-v", "1.0", "-l", "English", "-t", "core", "-z",
			"50", "]", "[", "-p", "Beta", "-v", "2", "-l", "English", "]" };

	private File tmp;
	private File srv;
	private File work;
	private File log;
	private File conf;
	private SharedConfig shared;
	private UpdateServer server;
	/**
	 * Console text of the last run; most asserts pass it as their message so a failure shows what
	 * the session printed.
	 */
	private String output;


	protected void setUp() throws Exception
	{
		tmp = Files.createTempDirectory("lusession").toFile().getCanonicalFile();
		shared = new SharedConfig();
		File install = shared.setUp(new File(tmp, "base"));
		// the session only checks that its jlu.jar is in the install folder
		TestPackages.write(new File(install, "jlu.jar"), "");
		srv = new File(tmp, "srv");
		srv.mkdir();
		// Port 0 lets the server take a free port; getPort then goes into the catalog and the
		// config.
		server = new UpdateServer(srv, 0);
		work = new File(tmp, "work");
		log = new File(tmp, "liveupdt.log");
		conf = new File(tmp, "liveupdate.conf");

		File build = new File(tmp, "build");
		build.mkdir();
		// Setup writes "java" to the file its first argument names under tmp, which Item1's
		// ActionItem gives as java-effect.txt, and reports progress 50 and a log line that
		// testSessionOverHttpRunsBothPackages finds in the log.
		File jar = TestPackages.installerJar(new File(build, "setup.jar"), "Setup",
				"import java.io.*;\n"
				+ "import com.lanretro.liveupdate.*;\n"
				+ "public class Setup extends PackageInstaller {\n"
				+ "  public int install(String[] args, File dir, PackageInstallerProgress p) throws AbortException {\n"
				+ "    p.progress(50f);\n"
				+ "    p.updateDescription(\"copying\");\n"
				+ "    log(\"installing into \" + args[0]);\n"
				+ "    try { FileWriter w = new FileWriter(new File(\"" + tmp + "\", args[0])); w.write(\"java\"); w.close(); }\n"
				+ "    catch (IOException e) { log(e); return 1; }\n"
				+ "    return 0;\n"
				+ "  }\n"
				+ "}\n");
		TestPackages.zip(new File(srv, "pkgjava.zip"), new File[] { jar });
		File script = TestPackages.write(new File(build, "run.sh"),
				"#!/bin/sh\necho script > " + tmp + "/script-effect.txt\n");
		TestPackages.zip(new File(srv, "pkgexec.zip"), new File[] { script });
		// PORT becomes the server's port so Item2's URL points at this server.
		TestPackages.write(new File(srv, "liveupdt.tri"), CATALOG.replace("PORT", "" + server.getPort()));
		// Publishing comes after every file is in srv; tests that change a package afterwards make
		// it differ from what was published.
		Publisher.publish(srv);
		// The default config: one HTTP host, plus the workdir and logfile that config adds.
		config("hosts/0/url=http://127.0.0.1:" + server.getPort() + "/\n");
	}


	protected void tearDown() throws Exception
	{
		server.stop();
		shared.restore();
		TestPackages.delete(tmp);
	}


	public void testSessionOverHttpRunsBothPackages() throws Exception
	{
		assertEquals(output, 0, run(PVL));
		assertEquals("java", read(new File(tmp, "java-effect.txt")));
		assertTrue(new File(tmp, "script-effect.txt").isFile());
		assertFalse("session folder removed", work.exists());
		String text = read(log);
		assertTrue(text, text.contains("Setup: installing into java-effect.txt"));
		assertTrue(text, text.contains("Setup: Progress: 50 percent."));
		assertTrue(text, text.contains("The LiveUpdate session completed successfully."));
		assertTrue(text, text.contains("<IdsJavaSessionReturnCode><0>"));

		// The second run passes -k, so the session folder stays and still holds pkgexec.zip.
		assertEquals(output, 0, run(concat(new String[] { "-k" }, PVL)));
		assertTrue("session folder kept with -k", new File(work, "pkgexec.zip").isFile());
	}


	public void testChangedPackageIsRefusedAndCatalogWithoutGuardFails() throws Exception
	{
		// Appending after publishing makes pkgexec.zip differ from what was published: the session
		// exits 235 and run.sh never runs.
		Files.write(new File(srv, "pkgexec.zip").toPath(), "changed".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		assertEquals(output, 235, run(new String[] { "[", "-p", "Beta", "-v", "2", "-l", "English", "]" }));
		assertFalse(new File(tmp, "script-effect.txt").exists());

		// livetri.zip, the file the session requests for the catalog, now holds liveupdt.tri
		// alone; the session exits 232 before any package runs.
		TestPackages.zip(new File(srv, "livetri.zip"), new File[] { new File(srv, "liveupdt.tri") });
		assertEquals(output, 232, run(PVL));
		assertFalse(new File(tmp, "java-effect.txt").exists());
	}


	public void testAvailableListDownloadsOnlyTheCatalog() throws Exception
	{
		File list = new File(tmp, "available.txt");
		// With --available-list the session writes the catalog's items to the named file, fetches
		// only /livetri.zip and runs no package.
		assertEquals(output, 0, run(concat(new String[] { "--available-list", list.getPath() }, PVL)));
		String text = read(list);
		assertTrue(text, text.contains("[Item1]") && text.contains("ItemName=Alpha core"));
		assertTrue(text, text.contains("[Item2]") && text.contains("FileName=pkgexec.zip"));
		assertEquals(Arrays.asList("/livetri.zip"), server.getRequests());
		assertFalse(new File(tmp, "java-effect.txt").exists());
	}


	public void testEncryptCredentialsKeepsTheFtpLoginWorking() throws Exception
	{
		// ftpServer binds port 21, so this test needs that port free and, on most Unix systems,
		// the rights to bind a port below 1024.
		FtpServer ftp = ftpServer("lu", "s3cret!");
		try
		{
			config("host=127.0.0.1\nprotocol=ftp\npackagedir=/\nlogin=lu\npassword=s3cret!\n"
					+ "proxyusername=pu\nproxypassword=pp\n");
			// -r rewrites conf with login, password, proxyusername and proxypassword as ":ENC="
			// entries; the asserts after it check that no plain value is left.
			assertEquals(output, 0, run(new String[] { "-r" }));
			String text = read(conf);
			assertTrue(text, text.contains("login:ENC=") && text.contains("password:ENC=")
					&& text.contains("proxyusername:ENC=") && text.contains("proxypassword:ENC="));
			assertFalse(text, text.contains("s3cret") || text.contains("=lu\n") || text.contains("=pp\n"));

			// the proxy settings now stand encrypted too; this session goes without a proxy
			assertEquals(output, 0, run(PVL));
			assertEquals("java", read(new File(tmp, "java-effect.txt")));
		} finally
		{
			ftp.stop();
		}
	}


	public void testUrlsTakesThePackageFromTheCatalogsUrl() throws Exception
	{
		// With urls=1 the package comes from Item2's URL field, seen as the second request,
		// /pkgexec.zip.
		config("hosts/0/url=http://127.0.0.1:" + server.getPort() + "/\nurls=1\n");
		assertEquals(output, 0, run(new String[] { "[", "-p", "Beta", "-v", "2", "-l", "English", "]" }));
		assertEquals(Arrays.asList("/livetri.zip", "/pkgexec.zip"), server.getRequests());
		assertTrue(new File(tmp, "script-effect.txt").isFile());
	}


	public void testCatalogUrlWithoutPathFailsAsADownload() throws Exception
	{
		// Cutting "/pkgexec.zip" leaves Item2's URL with no path, which the session requests as
		// "/" and the run exits 255; publishing again keeps the rest of the catalog as the session
		// expects.
		TestPackages.write(new File(srv, "liveupdt.tri"), CATALOG.replace("PORT/pkgexec.zip", "PORT")
				.replace("PORT", "" + server.getPort()));
		Publisher.publish(srv);
		config("hosts/0/url=http://127.0.0.1:" + server.getPort() + "/\nurls=1\n");
		assertEquals(output, 255, run(new String[] { "[", "-p", "Beta", "-v", "2", "-l", "English", "]" }));
		assertEquals(Arrays.asList("/livetri.zip", "/"), server.getRequests());
	}


	public void testHostCutOffMidBodyIsSkipped() throws Exception
	{
		// answers 200 with a Content-Length, sends a part of the body, then waits for the client to go
		final ServerSocket cut = new ServerSocket(0);
		new Thread()
		{
			public void run()
			{
				try (Socket s = cut.accept())
				{
					s.getInputStream().read(new byte[4096]);
					// The header promises 1000 bytes but only 2 follow; with
					// connectionReadTimeout=1000 the session gives up on this host, goes on to
					// hosts/1 and still exits 0.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\nPK".getBytes("ISO-8859-1"));
					while (s.getInputStream().read() >= 0)
						;
				} catch (IOException e)
				{
				}
			}
		}.start();
		try
		{
			config("hosts/0/url=http://127.0.0.1:" + cut.getLocalPort() + "/\nhosts/1/url=http://127.0.0.1:"
					+ server.getPort() + "/\nconnectionReadTimeout=1000\n");
			assertEquals(output, 0, run(PVL));
			assertTrue(new File(tmp, "script-effect.txt").isFile());
		} finally
		{
			cut.close();
		}
	}


	public void testVersion() throws Exception
	{
		// -version prints only the version line and exits 0.
		assertEquals(0, run(new String[] { "-version" }));
		assertEquals("JLU Linux 2.0 29", output.trim());
	}


	public void testAbortOnFileExists() throws Exception
	{
		File abort = TestPackages.write(new File(tmp, "abort"), "");
		// With the named file present the session exits 242 and no package runs.
		assertEquals(output, 242, run(concat(new String[] { "--abort-on-file-exists", abort.getPath() }, PVL)));
		assertFalse(new File(tmp, "java-effect.txt").exists());
	}


	public void testFtpHost() throws Exception
	{
		FtpServer ftp = ftpServer("lu", "pw");
		try
		{
			// The host is an FTP URL with per-host login and password, matching the user ftpServer
			// creates.
			config("hosts/0/url=ftp://127.0.0.1/\nhosts/0/login=lu\nhosts/0/password=pw\n");
			assertEquals(output, 0, run(PVL));
			assertEquals("java", read(new File(tmp, "java-effect.txt")));
			assertTrue(new File(tmp, "script-effect.txt").isFile());
		} finally
		{
			ftp.stop();
		}
	}


	public void testProxyWithCredentials() throws Exception
	{
		AuthProxy proxy = new AuthProxy("pu", "pp", 0);
		try
		{
			config("hosts/0/url=http://127.0.0.1:" + server.getPort() + "/\nproxy=127.0.0.1:" + proxy.getPort()
					+ "\nproxyusername=pu\nproxypassword=pp\n");
			assertEquals(output, 0, run(PVL));
			assertTrue(new File(tmp, "script-effect.txt").isFile());
			List<String> seen = proxy.getLog();
			// The first request to the proxy gets 407 and the retry with credentials gets OK;
			// every server request shows up twice in the proxy log, so the log is twice the size
			// of the server's request list.
			assertEquals("407 http://127.0.0.1:" + server.getPort() + "/livetri.zip", seen.get(0));
			assertEquals("OK http://127.0.0.1:" + server.getPort() + "/livetri.zip", seen.get(1));
			assertEquals(server.getRequests().size(), seen.size() / 2);
		} finally
		{
			proxy.stop();
		}
	}


	public void testUnsignedSecurityJarLeavesAuthenticationOn() throws Exception
	{
		// an unexpired security jar for another machine whose guard carries no signature
		File jarDir = new File(tmp, "secjar");
		jarDir.mkdir();
		// expiresUTC is one day (86400000 ms) ahead, so the jar is unexpired; its guard entry has
		// a null signature.
		File secConf = TestPackages.write(new File(jarDir, "lusecurity.conf"), "security=0\nexpiresUTC="
				+ (System.currentTimeMillis() + 86400000L) + "\nsystem/0/requiredClientMachineName=other-machine\n"
				+ "system/0/requiredClientIP=127.0.0.0/24\n");
		File grd = TestPackages.write(new File(jarDir, "lusecurity.grd"), Publisher.guardHeader(new Date())
				+ Publisher.guardEntry(secConf.getName(), Publisher.sha1(secConf), null));
		File jar = TestPackages.zip(new File(tmp, "lusecurity.jar"), new File[] { secConf, grd });
		// The changed package again; exit 235 shows package checking stayed on although the jar
		// was offered.
		Files.write(new File(srv, "pkgexec.zip").toPath(), "changed".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		config("hosts/0/url=http://127.0.0.1:" + server.getPort() + "/\ndisableSecurityJar=" + jar + "\n");

		assertEquals(output, 235, run(new String[] { "[", "-p", "Beta", "-v", "2", "-l", "English", "]" }));
		String text = read(log);
		assertTrue(text, text.contains("The security jar was refused."));
		assertFalse(new File(tmp, "script-effect.txt").exists());
	}


	public void testPackageEntryTwoFoldersDeepIsExtracted() throws Exception
	{
		// the zip holds no entries for the folders data/ and data/sub/
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(srv, "pkgexec.zip")));
		zip.putNextEntry(new ZipEntry("run.sh"));
		zip.write(("#!/bin/sh\ncp \"`dirname $0`/data/sub/note.txt\" " + tmp + "/script-effect.txt\n").getBytes());
		zip.putNextEntry(new ZipEntry("data/sub/note.txt"));
		zip.write("nested".getBytes());
		zip.close();
		// Publishing again after rewriting the zip keeps it matching what was published.
		Publisher.publish(srv);
		assertEquals(output, 0, run(new String[] { "[", "-p", "Beta", "-v", "2", "-l", "English", "]" }));
		assertEquals("nested", read(new File(tmp, "script-effect.txt")));
	}


	public void testNoSharedConfigurationNamesNoInstallFolder() throws Exception
	{
		// without the shared configuration the install folder is unknown, not "null/LiveUpdate"
		shared.restore();
		try
		{
			// -d adds the debug output that the last assert searches for "null/LiveUpdate".
			assertEquals(output, 243, run(concat(new String[] { "-d" }, PVL)));
		} finally
		{
			shared.setUp(new File(tmp, "base"));
		}
		assertFalse(output, output.contains("null" + File.separator + "LiveUpdate"));
	}


	public void testBadPvlRefusedHostAndNoHost() throws Exception
	{
		// The group lacks -v, so parsing fails with exit 255 before any host is tried.
		assertEquals(255, run(new String[] { "-d", "[", "-p", "Alpha", "-l", "English", "]" }));
		assertTrue(output, output.contains("The command line could not be parsed"));

		// The port is taken and closed at once, so nothing listens on it; the session falls over
		// to hosts/1 and exits 0, but with only that host it exits 255.
		ServerSocket s = new ServerSocket(0);
		int closed = s.getLocalPort();
		s.close();
		config("hosts/0/url=http://127.0.0.1:" + closed + "/\nhosts/1/url=http://127.0.0.1:" + server.getPort()
				+ "/\nconnectionTimeout=5000\n");
		assertEquals(output, 0, run(PVL));
		assertTrue(new File(tmp, "script-effect.txt").isFile());

		config("hosts/0/url=http://127.0.0.1:" + closed + "/\n");
		assertEquals(output, 255, run(PVL));
	}


	/**
	 * Each call replaces the whole file; workdir and logfile always follow the host lines.
	 */
	private void config(String hosts) throws Exception
	{
		TestPackages.write(conf, hosts + "workdir=" + work + "\nlogfile=" + log + "\n");
	}


	/**
	 * Runs LiveUpdate with the config file and args in a JVM of its own and returns its exit code;
	 * its console output goes to output.
	 */
	private int run(String[] args) throws Exception
	{
		StringBuilder out = new StringBuilder();
		// -c and conf always come first, ahead of the test's args.
		int code = TestPackages.runLiveUpdate(concat(new String[] { "-c", conf.getPath() }, args), out);
		output = out.toString();
		return code;
	}


	private FtpServer ftpServer(String user, String password) throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		// FtpDownloader always connects to port 21
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		// Passive ports "0" lets the FTP server pick any free port for data connections.
		data.setPassivePorts("0");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser u = new BaseUser();
		u.setName(user);
		u.setPassword(password);
		// The home folder is srv, so the FTP session sees the same catalog and packages as the
		// HTTP one.
		u.setHomeDirectory(srv.getPath());
		users.save(u);
		factory.setUserManager(users);
		FtpServer ftp = factory.createServer();
		ftp.start();
		return ftp;
	}


	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}


	private static String[] concat(String[] a, String[] b)
	{
		// a's elements come first, then b's: {"-k"} with the 20 elements of PVL gives 21 with -k
		// first.
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
