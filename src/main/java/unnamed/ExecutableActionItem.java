/*
 * Runs a program named by the action value from the target directory and returns its exit code, or
 * -1 when no such file exists. The file is found by exact name first, then by a case-insensitive
 * scan of the directory. On systems other than Windows and OS/400 it is first made executable with
 * chmod. ProcessRunner then launches it in one of three forms: with the platform jar path as its
 * argument when the entry's ProductName equals the platform name, through qsh with the target
 * directory on OS/400, or on its own otherwise.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;
import com.lanretro.liveupdate.Utils;

import java.io.File;

public class ExecutableActionItem extends ActionHandler
{
	/**
	 *  Constructs the action for the given value.
	 */
	public ExecutableActionItem(LiveUpdateSession config, String value)
	{
		super(config, value);
	}


	/**
	 *  Executes the entry.
	 */
	@Override
	public int execute(ItemEntry e, File targetDir)
	{
		int exitCode = -1;
		// Only the last path component of the value is used, so a value of "bin/setup.sh" resolves
		// to targetDir/setup.sh.
		File targetFile = new File(value);
		File execFile = new File(targetDir, targetFile.getName());
		if (!execFile.isFile())
		{
			// look for the file ignoring the case

			String[] list = targetDir.list();
			// The first case-insensitive match wins; with no match, execFile keeps the exact-case
			// path and the isFile check below fails.
			for (int i=0; i<list.length; i++)
			{
				if (targetFile.getName().equalsIgnoreCase(list[i]))
				{
					execFile = new File(targetDir, list[i]);
					break;
				}
			}
		}
		// Computed before the existence check so that the not-found message can also report the
		// path.
		String execPath = Utils.canonicalPathOf(execFile);
		if (execFile.isFile())
		{
			String osName = System.getProperty("os.name");
			// A null os.name is treated like any non-Windows, non-OS/400 system, so chmod runs.
			if ( osName == null ||
				(!osName.startsWith("Windows") &&
				!osName.startsWith("OS/400")) )
			{
				logMessage("IdsFileActionItemMakeExecutable",
					new Object[] { execPath });

				String[] cmd = new String[3];
				cmd[0] = "chmod";
				cmd[1] = "+x";
				cmd[2] = execPath;
				ProcessRunner chmodExec = new ProcessRunner(cmd, config.getEncoding());
				chmodExec.run();
				// A chmod failure is only logged; the program is still launched.
				if (chmodExec.getExitCode() != 0)
				{
					// error, could not modify the file
					logMessage("IdsFileActionItemMakeExecutableError",
						new Object[] { execPath });
				}
			}

			String productName = e.getValue( "ProductName" );

			logMessage("IdsFileActionItemRunScript",
				new Object[] { execPath });

			ProcessRunner pr;
			// The platform product's script gets the canonical path of the session jar as its
			// single argument.
			if( productName.equals( config.getPlatformName() ) )
			{
				// launch the runScript with platform jar as parameter
				String[] prparms = new String[2];
				prparms[0] = execPath;
				prparms[1] = Utils.canonicalPathOf(config.getJarFile());
				pr = new ProcessRunner(prparms, config.getEncoding());
			}
			else if (osName.startsWith("OS/400"))
			{
				String[] prparms = new String[3];
				prparms[0] = "/usr/bin/qsh";
				prparms[1] = execPath;

				// pass the target directory to the script
				prparms[2] = Utils.canonicalPathOf(targetDir);
				pr = new ProcessRunner(prparms, config.getEncoding());
			}
			else
			{
				pr = new ProcessRunner(execPath, config.getEncoding());
			}
			pr.run();
			exitCode = pr.getExitCode();
		}
		else
		{
			logMessage("IdsFileActionNotFound",
				new Object[] { execPath });
		}
		return exitCode;
	}



	/**
	 *  Logs a formatted message.
	 */
	private static void logMessage(String tag, Object[] params)
	{
		Logger.logFormatted(tag, params);
	}


}


// end class ExecutableActionItem
