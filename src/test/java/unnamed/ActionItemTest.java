/*
 * Each test works in a fresh temp folder. One builds a jar whose Setup subclass of
 * PackageInstaller writes its first argument to done.txt and returns 7, or throws AbortException
 * when that argument is abort, and runs it through JavaActionItem. The other writes a shell script
 * that exits 5 and runs it through ExecutableActionItem.
 */
package unnamed;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

import com.lanretro.liveupdate.Logger;

/**
 * The action item of an unzipped update package: a jar whose PackageInstaller runs inside the
 * session, or an executable the session starts.
 */
public class ActionItemTest extends TestCase
{
	private File dir;


	protected void setUp() throws Exception
	{
		// the package's Logger needs the session's logger set up
		Logger.initialize(null, "UTF-8", false);
		dir = Files.createTempDirectory("pkg").toFile();
	}


	protected void tearDown()
	{
		TestPackages.delete(dir);
	}


	public void testJavaActionItemRunsThePackageInstaller() throws Exception
	{
		TestPackages.installerJar(new File(dir, "setup.jar"), "Setup",
				"import java.io.*;\n"
				+ "import com.lanretro.liveupdate.*;\n"
				+ "public class Setup extends PackageInstaller {\n"
				+ "  public int install(String[] args, File dir, PackageInstallerProgress p) throws AbortException {\n"
				+ "    if (args.length > 0 && args[0].equals(\"abort\")) throw new AbortException(\"stop\");\n"
				+ "    p.progress(50f); p.updateDescription(\"half\"); log(\"installing\");\n"
				+ "    try { new FileWriter(new File(dir, \"done.txt\")).append(args[0]).close(); }\n"
				+ "    catch (IOException e) { return 1; }\n"
				+ "    return 7;\n"
				+ "  }\n"
				+ "}\n");
		LiveUpdateSession session = new LiveUpdateSession();

		// The text after the jar name becomes the installer's args, so args[0] is hello, and
		// install's return value of 7 is the item's result.
		int code = new JavaActionItem(session, "setup.jar hello").execute(new ItemEntry(), dir);
		assertEquals(7, code);
		assertEquals("hello", new String(Files.readAllBytes(new File(dir, "done.txt").toPath())));

		// An AbortException comes back as the code 242 rather than being thrown to the caller.
		assertEquals(242, new JavaActionItem(session, "setup.jar abort").execute(new ItemEntry(), dir));
	}


	public void testExecutableActionItemReturnsTheExitCode() throws Exception
	{
		// The script writes ran.txt next to itself, so the check does not depend on the child's
		// working directory.
		File script = TestPackages.write(new File(dir, "run.sh"),
				"#!/bin/sh\necho ran > \"$(dirname \"$0\")/ran.txt\"\nexit 5\n");
		// ExecutableActionItem compares the item's product with the platform's
		PropertyMap values = new PropertyMap();
		values.put("ProductName", "Some Product");
		ItemEntry item = new ItemEntry("Item1", values);

		int code = new ExecutableActionItem(new LiveUpdateSession(), "run.sh").execute(item, dir);
		assertEquals(5, code);
		assertTrue(new File(dir, "ran.txt").isFile());
		assertTrue(script.canExecute());
	}
}
