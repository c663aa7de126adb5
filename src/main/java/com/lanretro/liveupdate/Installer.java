/*
 * Installs or uninstalls the update package from the command line, with main running a fixed
 * sequence. parseArgs sets flags, prepareInstall opens the log and (on Windows) creates a temp
 * dir, loads native libraries, checks admin rights and takes an instance lock, checkJavaVersion
 * gates the run, performMainAction dispatches to a Windows or Unix routine and then cleans up, and
 * reportResult logs the outcome and closes the logger. The instance flags installInProgress,
 * existingInstall and preparing decide whether cleanup rolls back, restores from backups or only
 * removes temporary files. Exit codes used here are 0 success, 1 failure, 2 unsupported platform
 * action, 3 Java too old, 4 a newer version is already registered and 5 the instance lock is held.
 */
package com.lanretro.liveupdate;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.ralraria.wbem.cim.CIMException;

import unnamed.SyncLockFile;
import unnamed.ConfigProperties;
import unnamed.JluToSesaHolder;
import unnamed.ProcessRunner;

public class Installer {
	
	/**
	 * Set by -s; printIfVerbose checks it, and prepareInstall passes its negation to
	 * Logger.initialize as the console-echo switch.
	 */
	private boolean silent = false;
	/**
	 * Set by -k; deleteTempDir then leaves tempDir and its backups on disk.
	 */
	private boolean keepTempDir = false;
	/**
	 * Set by -u; prepareInstall, performMainAction, cleanup and reportResult all branch on it to
	 * pick uninstall behaviour.
	 */
	private boolean uninstallMode = false;
	/**
	 * True when the registry already holds version values (isUpgradeAllowed) and always in
	 * uninstall mode; it makes windowsInstall take a backup and makes rollbackSystem restore that
	 * backup instead of deleting the install.
	 */
	private boolean existingInstall = false;
	/**
	 * True from the first change to the system until the install or uninstall finishes; because
	 * every failure returns early with it still true, the later cleanup call sees it and runs
	 * rollbackSystem.
	 */
	private boolean installInProgress = false;
	/**
	 * Stays true if prepareInstall returns early, which windowsUninstallCleanup uses to avoid
	 * queueing the install folders for removal.
	 */
	private boolean preparing = false;

	/**
	 * Lowercased os.name, tested only with startsWith against "windows", "os/400" and "os/390".
	 */
	public String osName;
	/**
	 * Charset for text resources, config files and child-process I/O; the constructor picks a
	 * default per platform and -e overrides it.
	 */
	private String encoding = "UTF-8";
	/**
	 * Log path from -l, or a platform default chosen in prepareInstall when still null.
	 */
	private String logFile;

	/**
	 * Per-run directory holding extracted resources and, on Windows, the backups read back by
	 * rollbackSystem.
	 */
	private File tempDir;
	/**
	 * Created by acquireLock and released at the end of cleanup.
	 */
	private SyncLockFile instanceLock;

	// Singleton instance of the main installer object
	private static Installer instance = null;

	/**
	 * Runs the steps in order; cleanup is called on every path so temp files and the lock are
	 * handled, and reportResult closes the log before the process exits with the chosen code.
	 */
	public static void main(String[] args) {
		int exitCode = 0;
		instance = new Installer();
		instance.parseArgs(args);
		// Step 1: Setup the Java Live Update distribution for either install or
		// uninstall.
		// This includes setting up logging and creating a temporary directory.
		// On Windows, the JNI DLL's are also extracted to this temp folder and
		// loaded, Administrator access is checked and a single instance lock
		// is acquired.
		if ((exitCode = instance.prepareInstall()) != 0) {
			// Preparation failed, so main action is skipped; the code from prepareInstall (1 or 5)
			// is kept while cleanup removes the temp dir and releases any lock taken.
			instance.cleanup();
		} else if (instance.checkJavaVersion()) {
			// Step 2: The Java version is equal to or greater than the minimum
			// requirement, so perform the main action (install or uninstall)
			// for the current platform.
			exitCode = instance.performMainAction();
		} else {
			// performMainAction would have called cleanup, so it is called here instead before
			// returning 3 for an unsupported Java version.
			instance.cleanup();
			exitCode = 3;
		}
		// Must follow cleanup because cleanup still writes log messages and reportResult closes
		// the logger.
		instance.reportResult(exitCode);
		System.exit(exitCode);
	}

	/**
	 * Chooses the default encoding from the OS: the EBCDIC code pages CP037 for os/400 and CP1047
	 * for os/390, UTF-8 otherwise.
	 */
	private Installer() {
		osName = System.getProperty("os.name");
		// A missing os.name becomes "", so no prefix test matches and every Unix branch is taken.
		if (osName == null) {
			osName = "";
		}
		osName = osName.toLowerCase();
		if (osName.startsWith("os/400")) {
			encoding = "CP037";
		} else if (osName.startsWith("os/390")) {
			encoding = "CP1047";
		} else {
			encoding = "UTF-8";
		}
	}

	/**
	 * Options are matched on their second character only, case-insensitively, so "-K" and "-keep"
	 * both set keepTempDir; arguments not starting with "-" are ignored. Consumed arguments are
	 * blanked to "", which the length check then skips. Options are handled left to right, so a
	 * warning for an earlier option can still print before a later -s is seen.
	 */
	private void parseArgs(String[] arguments) {
		for (int i = 0; i < arguments.length; i++) {
			// The command line options always begin with a "-".
			if (arguments[i].length() < 2 || arguments[i].charAt(0) != '-') {
				continue;
			}
			switch (Character.toLowerCase(arguments[i].charAt(1))) {
			// Option: -k - Keep temp directory.
			case 'k':
				keepTempDir = true;
				arguments[i] = "";
				break;
			// Option -l: Log File Name
			// The log file name may directly follow the -l switch. Otherwise,
			// the file name may appear in the next argument position.
			case 'l':
				// Value may be attached or separate: "-lrun.log" and "-l run.log" both give
				// "run.log".
				if (arguments[i].length() > 2) {
					logFile = arguments[i].substring(2);
					arguments[i] = "";
				} else if (i + 1 < arguments.length) {
					arguments[i] = "";
					logFile = arguments[++i];
					arguments[i] = "";
				} else
					printIfVerbose("No log file name was specified for the -l switch.");
				break;
			// Option -e: Character Encoding
			// If there is a third character beyond the -e switch, it is assumed
			// to be the name of the character set to use for encoding/decoding
			// files.
			case 'e':
				// Same attached-or-next-argument rule as -l, e.g. "-eCP1252" or "-e CP1252".
				if (arguments[i].length() > 2) {
					encoding = arguments[i].substring(2);
					arguments[i] = "";
				} else if (i + 1 < arguments.length) {
					arguments[i] = "";
					encoding = arguments[++i];
					arguments[i] = "";
				} else
					printIfVerbose("No character encoding was specified for the -e switch.");
				break;
			// Option -u: Uninstall
			case 'u':
				uninstallMode = true;
				arguments[i] = "";
				break;
			// Placing default before case 's' has no effect on matching; Java still selects the
			// 's' label for "-s".
			default:
				break;
			// Option -s: Silent
			case 's': 
				// Closing System.out makes all later console output from this process go nowhere,
				// on top of the silent flag.
				System.out.close();
				silent = true;
				arguments[i] = "";
				break;
			}
		}
	}

	/**
	 * Returns 0 on success, 1 on any setup failure and 5 when another instance holds the lock;
	 * preparing is cleared only on the success path.
	 */
	private int prepareInstall() {
		int exitCode = 0;
		preparing = true;
		if (!uninstallMode) {
			logMessage("IdsInstallerStartOfInstall", null);
		} else {
			logMessage("IdsInstallerStartofUninstall", null);
		}
		// Only Windows creates tempDir here; unixInstall creates its own under /tmp.
		if (osName.startsWith("windows")) {
			String tempBase = System.getProperty("java.io.tmpdir");
			// An unset or empty java.io.tmpdir falls back to c:\Temp.
			if (tempBase == null || tempBase.length() == 0) {
				tempBase = "c:\\Temp";
			}
			tempDir = new File(uniqueTempPath(new File(tempBase)));
			try {
				// mkdirs also returns false when the directory already exists, which
				// uniqueTempPath normally avoids by choosing an unused name.
				if (!tempDir.mkdirs()) {
					Object logParams[] = { tempDir.toString() };
					logMessage("IdsInstallerTempDirCreationErr", logParams);
					return 1;
				}
			} catch (Exception e) {
				Object logParams[] = { tempDir.toString() };
				logMessage("IdsInstallerTempDirCreationErr", logParams);
				return 1;
			}
			// Binary extraction (asText false) so the DLL bytes are written unchanged.
			if (!extractResource("JLUJNI.dll", tempDir.toString(), false))
				return 1;
			if (!extractResource("JWINUTIL.DLL", tempDir.toString(), false))
				return 1;
			if (!extractResource("JREGENT.DLL", tempDir.toString(), false))
				return 1;
			try {
				// Each library is loaded by absolute path from tempDir; any Throwable from the
				// three loads is logged with the JLUJNI.dll path, whichever load failed.
				System.load(tempDir + "\\" + "JWINUTIL.DLL");
				System.load(tempDir + "\\" + "JREGENT.DLL");
				System.load(tempDir + "\\" + "JLUJNI.dll");
			} catch (Throwable t) {
				Object logParams[] = { tempDir + "\\" + "JLUJNI.dll" };
				logMessage("IdsInstallerJNILoadErr", logParams);
				return 1;
			}
		}
		// Default log: a file in the Windows directory (c:\ if that lookup throws) or /tmp on
		// other systems.
		if (logFile == null) {
			if (osName.startsWith("windows")) {
				try {
					logFile = new File(ConfigurationFolder.getWindowsDir(), "JavaLiveUpdate-Install.log")
							.getCanonicalPath();
				} catch (Exception e) {
					logFile = "c:\\JavaLiveUpdate-Install.log";
				}
			} else {
				logFile = File.separator + "tmp" + File.separator
						+ "JavaLiveUpdate-Install.log";
			}
		}
		// The logger is configured only here, after the temp dir and library steps, with console
		// echo turned off under -s.
		Logger.initialize(logFile, encoding, !silent);
		logInfo(System.getProperty("os.name") + " "
				+ System.getProperty("os.version"));
		Object logParams[] = { System.getProperty("java.version") };
		logMessage("IdsJavaVersion", logParams);
		Object logParams2[] = { Version.value, new Integer(Version.buildNumber) };
		logMessage("IdsJavaLiveUpdateVersion", logParams2);
		// Admin check and instance lock apply only on Windows; any exception in either is reported
		// as insufficient privilege with code 1.
		try {
			if (osName.startsWith("windows")) {
				if (!Utils.isUserAdministrator()) {
					logMessage("IdsInstallInsufficientPriv", null);
					return 1;
				}
				if (!acquireLock()) {
					logMessage("IdsInstallerSingleInstErr", null);
					return 5;
				}
			}
		} catch (Exception e) {
			logException(e);
			logMessage("IdsInstallInsufficientPriv", null);
			return 1;
		}
		preparing = false;
		return exitCode;
	}

	/**
	 * Picks the install or uninstall message set, logs success or failure and the numeric code,
	 * adds three blank lines to separate runs in a shared log file, then closes the logger.
	 */
	private void reportResult(int return_code) {
		if (!uninstallMode) {
			if (return_code == 0)
				logMessage("IdsInstallerEndOfInstallSuccess", null);
			else
				logMessage("IdsInstallerEndOfInstallFailure", null);
			logMessage("IdsInstallerEndOfInstallReturnCode", new Object[] { new Integer(return_code) });
			logMessage("IdsInstallerEndOfInstall", null);
		} else {
			if (return_code == 0)
				logMessage("IdsInstallerEndOfUninstallSuccess", null);
			else
				logMessage("IdsInstallerEndOfUninstallFailure", null);
			logMessage("IdsInstallerEndOfUninstallReturnCode", new Object[] { new Integer(return_code) });
			logMessage("IdsInstallerEndOfUninstall", null);
		}
		logInfo("");
		logInfo("");
		logInfo("");
		Logger.close();
	}

	/**
	 * Compares the dot-separated parts of java.version with "1.1.8" numerically from the left,
	 * treating missing parts as 0. Examples: "1.8.0_292" gives 1=1 then 8>1, true; "11" gives
	 * 11>1, true; "1.1" gives 1=1, 1=1, 0<8, false; "1.1.8" matches every part and ends the loop,
	 * true.
	 */
	private boolean checkJavaVersion() {
		String tmp = System.getProperty("java.version");
		if (tmp == null) {
			logMessage("IdsInstallerNoJREProp", null);
			return false;
		}
		StringTokenizer stJre = new StringTokenizer(tmp, ".");
		StringTokenizer stCur = new StringTokenizer("1.1.8", ".");
		do {
			// Both lists exhausted means every part was equal, so the minimum is met.
			if (!stJre.hasMoreTokens() && !stCur.hasMoreTokens())
				break;
			int num_jre = 0;
			int num_cur = 0;
			if (stJre.hasMoreTokens()) {
				// parseLeadingInt keeps only leading digits, so a token like "0_292" counts as 0.
				num_jre = parseLeadingInt(stJre.nextToken());
			} else {
				num_jre = 0;
			}
			if (stCur.hasMoreTokens()) {
				num_cur = parseLeadingInt(stCur.nextToken());
			} else {
				num_cur = 0;
			}
			if (num_jre > num_cur) {
				return true;
			}
			if (num_jre < num_cur) {
				logMessage("IdsInstallerMinJREErr", new Object[] { "1.1.8" });
				return false;
			}
		} while (true);
		return true;
	}

	// Parses the leading digits of a version token, e.g. "8_10" gives 8.
	private int parseLeadingInt(String str) {
		// Each character is tested by parsing it alone; the first failure ends the scan. "8_10"
		// stops at index 1 and keeps "8", "ea" fails at index 0 and yields "0", and an all-digit
		// token like "292" keeps the whole string when the last index is reached.
		int num = 0;
		String extract = "";
		for (int i = 0; i < str.length(); i++) {
			try {
				Integer.parseInt(String.valueOf(str.charAt(i)));
				if (i == str.length() - 1) {
					extract = str;
				}
			} catch (Exception e) {
				if (i == 0) {
					extract = "0";
				} else {
					extract = str.substring(0, i);
				}
				break;
			}
		}
		num = new Integer(extract).intValue();
		return num;
	}

	/**
	 * Install runs the platform routine, then on success asks the provider holder to verify; a
	 * CIMException there is logged but does not change the exit code. cleanup always runs
	 * afterwards, so a failure code with installInProgress still set triggers rollback.
	 */
	private int performMainAction() {
		int exitCode = 0;
		if (!uninstallMode) {
			if (osName.startsWith("windows"))
				exitCode = windowsInstall();
			else
				exitCode = unixInstall();
			if (exitCode == 0) {
				// getJluToSesa may return null, in which case verification is skipped.
				JluToSesa jts = (new JluToSesaHolder()).getJluToSesa();
				if (jts != null)
					try {
						jts.verifyProvider();
					} catch (CIMException cim) {
						logException(cim);
					}
			}
		} else if (osName.startsWith("windows"))
			exitCode = windowsUninstall();
		else
			exitCode = unixUninstall();
		cleanup();
		return exitCode;
	}

	/**
	 * Picks the cleanup routine for mode and platform; on Unix both modes only delete the temp
	 * dir. The lock is released last, after any rollback has finished.
	 */
	private void cleanup() {
		if (!uninstallMode) {
			if (osName.startsWith("windows"))
				windowsCleanup();
			else
				cleanupUnix();
		} else if (osName.startsWith("windows")) {
			windowsUninstallCleanup();
		} else {
			cleanupUnix();
		}
		// instanceLock is null unless acquireLock ran on Windows.
		if (instanceLock != null) {
			instanceLock.releaseLock();
		}
	}

	/**
	 * Builds a staging dir under /tmp, extracts the scripts and config as text, copies the running
	 * jar into it, makes the install script executable and runs it with the staging dir as its
	 * argument. If the script exits 0, the configured update log and the installer log are given
	 * group "avdefs" with group read/write. Returns the script's exit code, 1 on staging or
	 * permission-step exceptions, and 2 on os/400.
	 */
	private int unixInstall() {
		tempDir = new File(uniqueTempPath(new File(File.separator + "tmp")));
		try {
			if (!tempDir.mkdirs()) {
				Object logParams[] = { tempDir.toString() };
				logMessage("IdsInstallerTempDirCreationErr", logParams);
				return 1;
			}
		} catch (Exception e) {
			Object logParams[] = { tempDir.toString() };
			logMessage("IdsInstallerTempDirCreationErr", logParams);
			return 1;
		}
		if (!extractResource("unixinstall.sh", tempDir.toString(), true))
			return 1;
		if (!extractResource("unixuninstall.sh", tempDir.toString(), true))
			return 1;
		if (!extractResource("liveupdate.conf", tempDir.toString(), true))
			return 1;
		String jlujarpath = Utils.findJluJarPath();
		if (jlujarpath == null) {
			logMessage("IdsInstallerJLUJarFindErr", null);
			return 1;
		}
		// stopErrors is true, so any copy failure aborts the install with 1.
		if (!copyRecursive(new File(jlujarpath), new File(tempDir, "jlu-2.0.29.jar"), true))
			return 1;
		File installScript = new File(tempDir, "unixinstall.sh");
		ProcessRunner pr = null;
		// os/400 skips chmod; the next block also excludes os/400 and returns 2 for it.
		if (!osName.startsWith("os/400")) {
			String cmds[] = new String[3];
			cmds[0] = "chmod";
			cmds[1] = "+x";
			cmds[2] = Utils.canonicalPathOf(installScript);
			pr = new ProcessRunner(cmds, encoding);
			pr.run();
			if (pr.getExitCode() != 0) {
				Object logParams[] = { installScript.toString() };
				logMessage("IdsInstallerChmodErr", logParams);
				return 1;
			}
		}
		if (!osName.startsWith("os/400")) {
			String cmds[] = new String[2];
			cmds[0] = Utils.canonicalPathOf(installScript);
			cmds[1] = Utils.canonicalPathOf(tempDir);
			pr = new ProcessRunner(cmds, encoding);
			pr.run();
			// The script's exit code becomes the installer's result; the permission steps below
			// run only when it is 0.
			int rc = pr.getExitCode();
			try {
				if (rc == 0) {
					String confDir = ConfigurationFolder.getConfigFolder();
					File conf = new File(confDir, "liveupdate.conf");
					// Reads the config from the config folder and, if it names a log file,
					// prepares that file's group and mode.
					if (conf.isFile()) {
						ConfigProperties config = new ConfigProperties(encoding);
						try (FileInputStream cfis = new FileInputStream(conf.getCanonicalPath())) {
							config.load(cfis);
						}
						String logName = config.getProperty("logfile");
						if (logName != null && logName.length() != 0) {
							File tmpFile1 = new File(logName);
							// Creates the log file with a single empty line when absent so chgrp
							// and chmod have a file to act on.
							if (!tmpFile1.isFile()) {
								PrintWriter pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tmpFile1),
										encoding));
								pw.println("");
								pw.flush();
								pw.close();
							}
							String cmds2[] = new String[3];
							cmds2[0] = "chgrp";
							cmds2[1] = "avdefs";
							cmds2[2] = tmpFile1.getCanonicalPath();
							pr = new ProcessRunner(cmds2, encoding);
							pr.run();
							// chmod is tried only after chgrp succeeds; a chmod failure is logged
							// but the install still succeeds, and a chgrp failure is passed over
							// without a message.
							if (pr.getExitCode() == 0) {
								cmds2[0] = "chmod";
								cmds2[1] = "g+rw";
								cmds2[2] = tmpFile1.getCanonicalPath();
								pr = new ProcessRunner(cmds2, encoding);
								pr.run();
								if (pr.getExitCode() != 0) {
									Object logParams[] = { tmpFile1.getCanonicalPath() };
									logMessage("IdsInstallerChmodErr2", logParams);
								}
							}
						}
					}
					// Applies the same group and mode change to this installer's own log file.
					File tmpFile2 = new File(logFile);
					if (tmpFile2.isFile()) {
						String cmds2[] = new String[3];
						cmds2[0] = "chgrp";
						cmds2[1] = "avdefs";
						cmds2[2] = tmpFile2.getCanonicalPath();
						pr = new ProcessRunner(cmds2, encoding);
						pr.run();
						if (pr.getExitCode() == 0) {
							cmds2[0] = "chmod";
							cmds2[1] = "g+rw";
							cmds2[2] = tmpFile2.getCanonicalPath();
							pr = new ProcessRunner(cmds2, encoding);
							pr.run();
							if (pr.getExitCode() != 0) {
								Object logParams[] = { tmpFile2.getCanonicalPath() };
								logMessage("IdsInstallerChmodErr2", logParams);
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception in the permission steps turns a successful script run into exit
				// code 1.
				logException(e);
				return 1;
			}
			return rc;
		} else {
			// Install on os/400 is not handled and returns 2.
			logMessage("IdsInstallerOs400Err", null);
			return 2;
		}
	}

	private void cleanupUnix() {
		deleteTempDir();
	}

	/**
	 * Uninstall is only implemented for Windows; other systems log an error and return 2.
	 */
	private int unixUninstall() {
		logMessage("IdsInstallerUnixUninstallErr", null);
		return 2;
	}

	/**
	 * Steps in order: version gate (4), free-space check, backup of an existing install,
	 * extraction of the uninstaller and config template, copying the jar and DLLs into the install
	 * dir, creating the config only if absent, then the uninstall registry entry. Any failure
	 * after installInProgress is set returns 1 and leaves rollback to cleanup.
	 */
	private int windowsInstall() {
		int exitCode = 0;
		if (!isUpgradeAllowed()) {
			logMessage("IdsInstallerExistingNewerVersionErr", null);
			return 4;
		}
		try {
			String instDir = ConfigurationFolder.getInstallDir(null);
			// The drive root is everything up to and including the first backslash: "C:\Apps\X"
			// gives "C:\"; a path without a backslash is rejected.
			int index = instDir.indexOf("\\");
			if (index == -1) {
				logMessage("IdsInstallerDiskCheckErr", null);
				return 1;
			}
			String root = instDir.substring(0, index + 1);
			long freeSpace = 0L;
			try {
				freeSpace = Utils.getFreeDiskSpace(root);
			} catch (Exception exception) {
				// If querying "C:\" throws, the same query is retried without the trailing
				// backslash, "C:".
				freeSpace = Utils.getFreeDiskSpace(instDir.substring(0, index));
			}
			// 10485760 bytes is 10 x 1024 x 1024, i.e. 10 MiB, hence the 10 passed to the message.
			if (freeSpace < 10485760L) {
				Object logParams[] = { new Long(10L) };
				logMessage("IdsInstallerInsufficientDiskSpace", logParams);
				return 1;
			}
		} catch (Exception e) {
			// Errors in the disk check are logged but do not stop the install.
			logMessage("IdsInstallerDiskCheckErr", null);
			logException(e);
		}
		installInProgress = true;
		// Only an existing install is backed up; for a fresh install rollbackSystem deletes the
		// folders instead.
		if (existingInstall && !backupSystem()) {
			logMessage("IdsInstallerBackupErr", null);
			return 1;
		}
		try {
			String instDir = ConfigurationFolder.getInstallDir(null);
			String confDir = ConfigurationFolder.getConfigFolder();
			if (!extractResource("jluuninst.exe", tempDir.toString(), false))
				return 1;
			if (!extractResource("liveupdate.conf", tempDir.toString(), true))
				return 1;
			String jlujarpath = Utils.findJluJarPath();
			if (jlujarpath == null) {
				logMessage("IdsInstallerJLUJarFindErr", null);
				return 1;
			}
			if (!copyRecursive(new File(jlujarpath), new File(instDir, "jlu.jar"), true))
				return 1;
			// The DLLs come from tempDir, where prepareInstall extracted and loaded them.
			if (!copyRecursive(new File(tempDir, "JLUJNI.dll"), new File(instDir, "JLUJNI.dll"), true))
				return 1;
			if (!copyRecursive(new File(tempDir, "jluuninst.exe"), new File(instDir, "jluuninst.exe"), true))
				return 1;
			if (!copyRecursive(new File(tempDir, "JWINUTIL.DLL"), new File(instDir, "JWINUTIL.DLL"), true))
				return 1;
			if (!copyRecursive(new File(tempDir, "JREGENT.DLL"), new File(instDir, "JREGENT.DLL"), true))
				return 1;
			File tmpF = new File(confDir, "liveupdate.conf");
			// An existing config file is kept as is; a new one gets workdir set to the downloads
			// folder and logfile to liveupdt.log in the config folder.
			if (!tmpF.isFile()) {
				if (!copyRecursive(new File(tempDir, "liveupdate.conf"), new File(confDir, "liveupdate.conf"), true))
					return 1;
				ConfigProperties config = new ConfigProperties(encoding);
				try (FileInputStream cfis = new FileInputStream(tmpF.getCanonicalPath())) {
					config.load(cfis);
				}
				config.put("workdir", ConfigurationFolder.getDownloadsFolder());
				config.put("logfile", confDir + "\\liveupdt.log");
				try (FileOutputStream cfos = new FileOutputStream(tmpF.getCanonicalPath())) {
					config.saveConfig(cfos, null);
				}
			}
		} catch (Exception e) {
			logException(e);
			return 1;
		}
		if (!writeUninstallEntry()) {
			logMessage("IdsInstallerUninstallRegAddErr", null);
			return 1;
		}
		installInProgress = false;
		return exitCode;
	}

	/**
	 * Sets existingInstall so a failed uninstall restores the backup taken first. Deletes the log
	 * file named in the config, then the listed files and folders; a file that cannot be deleted
	 * ends the uninstall with 1, while a folder that cannot be deleted is only logged. Finally
	 * removes the registry key and the provider.
	 */
	private int windowsUninstall() {
		installInProgress = true;
		existingInstall = true;
		if (!backupSystem()) {
			logMessage("IdsInstallerBackupErr", null);
			return 1;
		}
		try {
			String instDir = ConfigurationFolder.getInstallDir(null);
			String confDir = ConfigurationFolder.getConfigFolder();
			String downDir = ConfigurationFolder.getDownloadsFolder();
			File tmpFile1 = new File(confDir, "liveupdate.conf");
			if (tmpFile1.isFile()) {
				ConfigProperties config = new ConfigProperties(encoding);
				try (FileInputStream cfis = new FileInputStream(tmpFile1.getCanonicalPath())) {
					config.load(cfis);
				}
				String logName = config.getProperty("logfile");
				if (logName != null && logName.length() != 0) {
					tmpFile1 = new File(logName);
					// Only an existing log file is deleted; if deletion fails the uninstall stops
					// with 1 before any other file is touched.
					if (tmpFile1.isFile() && !tmpFile1.delete()) {
						Object logParams[] = { logName };
						logMessage("IdsInstallerUninstallDeleteErr", logParams);
						return 1;
					}
				}
			}
			// Files come before the folders that contain them because File.delete removes only
			// empty directories; jluuninst.exe is not listed here and is handed to jluinit.exe by
			// windowsUninstallCleanup instead.
			File bs[] = { new File(instDir, "jlu.jar"), new File(instDir, "JLUJNI.dll"), new File(instDir, "JWINUTIL.DLL"),
					new File(instDir, "JREGENT.DLL"), new File(confDir, "liveupdate.conf"), new File(downDir), new File(confDir) };
			int rc = 0;
			for (int i = 0; i < bs.length; i++) {
				if (bs[i].exists()) {
					Object logParams[] = { bs[i] };
					if (bs[i].isFile()) {
						logMessage("IdsInstallerDeleteFile", logParams);
					} else {
						logMessage("IdsInstallerDeleteDir", logParams);
					}
					boolean deleted = bs[i].delete();
					if (!deleted && !bs[i].isDirectory()) {
						Object logParams2[] = { bs[i] };
						logMessage("IdsInstallerUninstallDeleteErr", logParams2);
						return 1;
					}
					if (!deleted && bs[i].isDirectory()) {
						Object logParams2[] = { bs[i] };
						logMessage("IdsInstallerUninstallDeleteErr", logParams2);
					}
				}
			}
		} catch (Exception e) {
			logException(e);
			return 1;
		}
		// Registry and provider removal happen only after the file deletions, and their results
		// are not checked.
		Regentry.deleteKey(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate");
		(new JluToSesa()).uninstallProvider();
		installInProgress = false;
		return 0;
	}

	/**
	 * Rolls back an interrupted install, deletes the temp dir, then writes jluinit.ini naming the
	 * three DLLs and tempDir, extracts jluinit.exe to the configured temp folder and starts it at
	 * low priority with the INI path as its argument. jluinit.exe itself is then passed to
	 * delayDelete.
	 */
	private void windowsCleanup() {
		if (installInProgress) {
			rollbackSystem();
		}
		deleteTempDir();
		try {
			String tmpDir = ConfigurationFolder.getTempDir();
			File jluinitExe = new File(tmpDir, "jluinit.exe");
			File jluinitIni = new File(tmpDir, "jluinit.ini");
			File jlujniFile = new File(tempDir, "JLUJNI.dll");
			File jwinutilFile = new File(tempDir, "JWINUTIL.DLL");
			File jregentFile = new File(tempDir, "JREGENT.DLL");
			// A missing jluinit.exe resource becomes an exception so the catch logs a cleanup
			// error and the remaining steps are skipped.
			if (!extractResource("jluinit.exe", tmpDir, false)) {
				throw new FileNotFoundException();
			}
			// Example content: "[Files]" with 0=, 1= and 2= quoted DLL paths, a blank line, then
			// "[Folders]" with 0= the quoted tempDir, all with CRLF line ends.
			String configFile = "[Files]\r\n0=\"" + jlujniFile.toString() + "\"\r\n"
					+ "1=\"" + jwinutilFile.toString() + "\"\r\n" + "2=\""
					+ jregentFile.toString() + "\"\r\n" + "\r\n" + "[Folders]\r\n"
					+ "0=\"" + tempDir.toString() + "\"\r\n";
			FileOutputStream fs = new FileOutputStream(jluinitIni);
			// The INI is always written as UTF-8, whatever the encoding field holds.
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(fs, "UTF-8"));
			pw.print(configFile);
			pw.flush();
			pw.close();
			if (!Utils.lowPriorityCreateProcess(jluinitExe + " " + jluinitIni)) {
				Object logParams[] = { jluinitExe + " " + jluinitIni };
				logMessage("IdsInstallerJLUINITLaunchErr", logParams);
			}
			Utils.delayDelete(jluinitExe.toString());
		} catch (Exception e) {
			logException(e);
			logMessage("IdsInstallerCleanupErr", null);
		}
	}

	/**
	 * Same hand-off to jluinit.exe as windowsCleanup, but the file and folder list depends on how
	 * far the uninstall got.
	 */
	private void windowsUninstallCleanup() {
		if (installInProgress) {
			rollbackSystem();
		}
		deleteTempDir();
		try {
			String tmpDir = ConfigurationFolder.getTempDir();
			String instDir = ConfigurationFolder.getInstallDir(null);
			File jluinitExe = new File(tmpDir, "jluinit.exe");
			File jluinitIni = new File(tmpDir, "jluinit.ini");
			File jlujniFile = new File(tempDir, "JLUJNI.dll");
			File jwinutilFile = new File(tempDir, "JWINUTIL.DLL");
			File jregentFile = new File(tempDir, "JREGENT.DLL");
			File jluuninstFile = new File(instDir, "jluuninst.exe");
			String parDir = (new File(instDir)).getParent();
			if (!extractResource("jluinit.exe", tmpDir, false))
				throw new FileNotFoundException();
			String configFile;
			// installInProgress is still true here after a failed uninstall, and preparing after a
			// failed prepareInstall; in both cases only the temp-dir items are listed so the
			// installed product is left in place. After a completed uninstall the list adds
			// jluuninst.exe, the install dir and its parent.
			if (installInProgress || preparing) {
				configFile = "[Files]\r\n0=\"" + jlujniFile.toString() + "\"\r\n" + "1=\""
						+ jwinutilFile.toString() + "\"\r\n" + "2=\"" + jregentFile.toString()
						+ "\"\r\n" + "\r\n" + "[Folders]\r\n" + "0=\""
						+ tempDir.toString() + "\"\r\n";
			} else {
				configFile = "[Files]\r\n0=\"" + jlujniFile.toString() + "\"\r\n" + "1=\""
						+ jluuninstFile.toString() + "\"\r\n" + "2=\"" + jwinutilFile.toString()
						+ "\"\r\n" + "3=\"" + jregentFile.toString() + "\"\r\n" + "\r\n"
						+ "[Folders]\r\n" + "0=\"" + tempDir.toString() + "\"\r\n" + "1=\""
						+ instDir + "\"\r\n" + "2=\"" + parDir + "\"\r\n";
			}
			FileOutputStream fs = new FileOutputStream(jluinitIni);
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(fs, "UTF-8"));
			pw.print(configFile);
			pw.flush();
			pw.close();
			if (!Utils.lowPriorityCreateProcess(jluinitExe + " " + jluinitIni)) {
				Object logParams[] = { jluinitExe + " " + jluinitIni };
				logMessage("IdsInstallerJLUINITLaunchErr", logParams);
			}
			Utils.delayDelete(jluinitExe.toString());
		} catch (Exception e) {
			logException(e);
			logMessage("IdsInstallerCleanupErr", null);
		}
	}

	// Returns false if the registered installation is newer than 2.0.29.
	private boolean isUpgradeAllowed() {
		// A fresh machine has none of the three version values and may install; if any one exists,
		// existingInstall is set and all three are read.
		if (!Regentry.valueExists(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
				"VersionMajor")
				&& !Regentry.valueExists(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
						"VersionMinor")
				&& !Regentry.valueExists(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
						"VersionBuild"))
			return true;
		existingInstall = true;
		long existingVersionMajor = Regentry.getDwordData(1,
				"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate", "VersionMajor");
		long existingVersionMinor = Regentry.getDwordData(1,
				"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate", "VersionMinor");
		long existingVersionBuild = Regentry.getDwordData(1,
				"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate", "VersionBuild");
		// Compares (major, minor, build) as a tuple against the running version. If the current
		// version were 2.0.29: an existing 2.0.30 fails the build test and is refused; 1.9.99
		// passes because its major is smaller; 2.0.29 itself passes, so reinstalling the same
		// version is allowed.
		if (existingVersionMajor <= Version.major && (existingVersionMajor != Version.major || existingVersionMinor <= Version.minor)
				&& (existingVersionMajor != Version.major || existingVersionMinor != Version.minor || existingVersionBuild <= Version.buildNumber))
			return true;
		else
			return false;
	}

	/**
	 * Deletes and recreates the uninstall key so values from an older entry do not remain, then
	 * writes the version DWORDs that isUpgradeAllowed reads back, NoModify and NoRepair as 1, and
	 * display, location and uninstall strings. The first failed write returns false and
	 * windowsInstall returns 1 with installInProgress still set.
	 */
	private boolean writeUninstallEntry() {
		boolean rc = true;
		try {
			if (!Regentry.deleteKey(1,
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate"))
				return false;
			if (!Regentry.createKey(1,
					"SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate", false))
				return false;
			if (!Regentry.setDwordData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"VersionMajor", Version.major))
				return false;
			if (!Regentry.setDwordData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"VersionMinor", Version.minor))
				return false;
			if (!Regentry.setDwordData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"VersionBuild", Version.buildNumber))
				return false;
			if (!Regentry.setDwordData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"NoModify", 1L))
				return false;
			if (!Regentry.setDwordData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"NoRepair", 1L))
				return false;
			Object[] msgArgs = { Version.value };
			String disName = Logger.formatMessage("IdsWin32UninstallDisplayName", msgArgs);
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"DisplayName", disName))
				return false;
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"DisplayVersion", Version.fullValue))
				return false;
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"InstallLocation", ConfigurationFolder.getInstallDir(null)))
				return false;
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"Publisher", Logger.formatMessage("IdsWin32UninstallPublisher", null)))
				return false;
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"UninstallPath", ConfigurationFolder.getInstallDir(null)))
				return false;
			// Points the uninstall command at the jluuninst.exe that windowsInstall copied into
			// the install dir.
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"UninstallString", ConfigurationFolder.getInstallDir(null) + File.separator
					+ "jluuninst.exe"))
				return false;
			if (!Regentry.setStringData(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate",
					"URLInfoAbout", Logger.formatMessage("IdsWin32UninstallUrlInfoAbout", null)))
				return false;
		} catch (Exception e) {
			logException(e);
			return false;
		}
		return rc;
	}

	/**
	 * Copies the install dir to target.bak and the config folder to settings.bak inside tempDir,
	 * then exports the uninstall key to jlubak.reg with regedit /E. rollbackSystem reads these
	 * exact names back, so tempDir must still exist when a rollback runs.
	 */
	private boolean backupSystem() {
		logMessage("IdsInstallerBackupSystem", null);
		try {
			File ssrc = new File(ConfigurationFolder.getInstallDir(encoding));
			File csrc = new File(ConfigurationFolder.getConfigFolder());
			if (!copyRecursive(ssrc, new File(tempDir, "target.bak"), true)
					|| !copyRecursive(csrc, new File(tempDir, "settings.bak"), true))
				return false;
		} catch (Exception e) {
			logException(e);
			return false;
		}
		try {
			ProcessRunner pr = null;
			String cmds[] = new String[4];
			File regBackupName = new File(tempDir, "jlubak.reg");
			cmds[0] = "regedit.exe";
			cmds[1] = "/E";
			cmds[2] = regBackupName.getCanonicalPath();
			cmds[3] = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate";
			pr = new ProcessRunner(cmds, encoding);
			pr.run();
			return true;
		} catch (Exception e) {
			logException(e);
			logMessage("IdsInstallerBackupSystemErr", null);
		}
		return false;
	}

	/**
	 * For an existing install, copies both backups back over the folders (continuing past copy
	 * errors), restricts the install dir's permissions, then replaces the registry key from
	 * jlubak.reg. For a fresh install, deletes the config and install folders, the install dir's
	 * parent if it is now empty, and the key.
	 */
	private void rollbackSystem() {
		logMessage("IdsInstallerRollbackSystem", null);
		if (existingInstall) {
			try {
				File ssrc = new File(ConfigurationFolder.getInstallDir(encoding));
				File csrc = new File(ConfigurationFolder.getConfigFolder());
				copyRecursive(new File(tempDir, "target.bak"), ssrc, false);
				copyRecursive(new File(tempDir, "settings.bak"), csrc, false);
				Utils.restrictFileToAdminAndPowerUsers(ssrc.getCanonicalPath());
			} catch (Exception e) {
				logException(e);
				logMessage("IdsInstallerRollbackSystemErr", null);
			}
			try {
				ProcessRunner pr = null;
				String cmds[] = new String[4];
				File regBackupName = new File(tempDir, "jlubak.reg");
				// Without an exported file the registry is left unchanged.
				if (!regBackupName.isFile()) {
					return;
				}
				cmds[0] = "regedit.exe";
				cmds[1] = "/S";
				cmds[2] = "/C";
				cmds[3] = regBackupName.getCanonicalPath();
				// Deleting the key before the silent import leaves it holding only the values from
				// the export, without anything the failed run added.
				Regentry.deleteKey(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate");
				pr = new ProcessRunner(cmds, encoding);
				pr.run();
			} catch (Exception e) {
				logException(e);
				logMessage("IdsInstallerRollbackSystemRegErr", null);
			}
		} else {
			try {
				File csrc = new File(ConfigurationFolder.getConfigFolder());
				File ssrc = new File(ConfigurationFolder.getInstallDir(encoding));
				deleteRecursive(csrc);
				deleteRecursive(ssrc);
				File instParDir = new File(ssrc.getParent());
				// File.delete succeeds only on an empty directory, so a parent that holds other
				// content is kept.
				instParDir.delete();
				Regentry.deleteKey(1, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\Java LiveUpdate");
			} catch (Exception e) {
				logException(e);
				logMessage("IdsInstallerRollbackCleanupErr", null);
			}
		}
	}

	private void deleteTempDir() {
		// Skipped when -k was given or when tempDir was never created.
		if (!keepTempDir && tempDir != null)
			deleteRecursive(tempDir);
	}

	/**
	 * Deletes depth-first, children before their directory, and logs only deletions that succeed;
	 * failed deletions are passed over without error.
	 */
	private void deleteRecursive(File rFile) {
		Object[] info = { rFile.toString() };
		if (rFile.isDirectory()) {
			String files[] = rFile.list();
			for (int i = 0; i < files.length; i++)
				deleteRecursive(new File(rFile, files[i]));
			if (rFile.delete()) {
				logMessage("IdsInstallerDeleteDir", info);
			}
		} else {
			if (rFile.delete()) {
				logMessage("IdsInstallerDeleteFile", info);
			}
		}
	}

	/**
	 * Copies a class-path resource, resolved relative to this class's package, into targetFolder
	 * under the same name, overwriting any existing file. Text mode decodes the bytes as
	 * ISO-8859-1 and re-encodes them in the configured encoding, or in ISO-8859-1 on os/400 so the
	 * bytes stay unchanged; binary mode copies bytes as they are. Returns false, after logging, if
	 * the resource is missing or writing fails.
	 */
	private boolean extractResource(String resourceFileName, String targetFolder, boolean asText) {
		InputStream resourceStream = getClass().getResourceAsStream(resourceFileName);
		File resourceFile = new File(targetFolder, resourceFileName);
		if (resourceStream == null) {
			Object logParams[] = { resourceFile.toString() };
			logMessage("IdsInstallerResourceNotFoundErr", logParams);
			return false;
		}
		try {
			if (asText) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(resourceStream, "ISO-8859-1"));
				FileOutputStream fout = new FileOutputStream(resourceFile);
				BufferedWriter outputStreamWriter = null;
				if (osName.startsWith("os/400"))
					outputStreamWriter = new BufferedWriter(new OutputStreamWriter(fout, "ISO-8859-1"));
				else
					outputStreamWriter = new BufferedWriter(new OutputStreamWriter(fout, encoding));
				int bytesRead = -1;
				// Reads in chunks of up to 65535 characters; only the count actually read is
				// written each time.
				char[] data = new char[65535];
				while ((bytesRead = reader.read(data, 0, data.length)) != -1) {
					outputStreamWriter.write(data, 0, bytesRead);
				}
				reader.close();
				outputStreamWriter.flush();
				outputStreamWriter.close();
				fout.close();
			} else {
				FileOutputStream fout = new FileOutputStream(resourceFile);
				int bytesRead = -1;
				byte[] data = new byte[65535];
				while ((bytesRead = resourceStream.read(data)) != -1) {
					fout.write(data, 0, bytesRead);
				}
				fout.close();
			}
			Object logParams[] = { resourceFileName.toString(), resourceFile.toString() };
			logMessage("IdsInstallerExtractFile", logParams);
		} catch (Exception e) {
			Object logParams[] = { resourceFileName.toString(), resourceFile.toString() };
			logMessage("IdsInstallerExtractFileErr", logParams);
			logException(e);
			return false;
		}
		try {
			resourceStream.close();
		} catch (Exception ignored) {
		}
		return true;
	}

	/**
	 * Mirrors a file or directory tree from source to destination and returns false if the source
	 * does not exist. Directories are not created on their own, only as parents of copied files,
	 * so an empty source directory produces nothing. With stopErrors true the first failing child
	 * aborts the copy; with false (as rollbackSystem uses) failures are skipped and the directory
	 * still reports true.
	 */
	private boolean copyRecursive(File sourceFile, File destFile, boolean stopErrors) {
		if (!sourceFile.exists())
			return false;
		try {
			if (sourceFile.isDirectory()) {
				String subFiles[] = sourceFile.list();
				for (int i = 0; i < subFiles.length; i++) {
					if (!copyRecursive(new File(sourceFile, subFiles[i]), new File(destFile, subFiles[i]), stopErrors)
							&& stopErrors)
						return false;
				}
			} else {
				// Creates the destination's parent folders before opening the file for writing.
				File destDir = new File(destFile.getParent());
				if (!destDir.exists())
					destDir.mkdirs();
				try (FileInputStream finp = new FileInputStream(sourceFile);
						FileOutputStream fout = new FileOutputStream(destFile)) {
					int bytesRead = -1;
					byte[] data = new byte[65535];
					while ((bytesRead = finp.read(data)) != -1) {
						fout.write(data, 0, bytesRead);
					}
				}
				Object logParams[] = { sourceFile, destFile };
				logMessage("IdsInstallCopy", logParams);
			}
			return true;
		} catch (Exception e) {
			Object logParams[] = { sourceFile, destFile };
			logMessage("IdsInstallCopyError", logParams);
			logException(e);
			return false;
		}
	}

	/**
	 * Locks on the install directory through SyncLockFile; returns false if no install dir is
	 * known, the lock is already held or an exception occurs.
	 */
	private boolean acquireLock() {
		boolean lockacq = false;
		try {
			String ref = ConfigurationFolder.getInstallDir(encoding);
			if (ref != null) {
				instanceLock = new SyncLockFile(new File(ref));
				lockacq = instanceLock.tryLock();
			}
		} catch (Exception e) {
			logException(e);
		}
		return lockacq;
	}

	// Returns a not yet existing, timestamp named path inside baseDir.
	private String uniqueTempPath(File baseDir) {
		try {
			if (baseDir.isDirectory()) {
				int i = 0;
				long timestamp = System.currentTimeMillis();
				for (i = 0; i < 1000; i++) {
					String dName = String.valueOf(timestamp);
					File tFile = new File(baseDir, dName);
					if (tFile.exists()) {
						timestamp++;
					} else {
						return tFile.getCanonicalPath();
					}
				}
			} else {
				return baseDir.getCanonicalPath();
			}
		} catch (Exception e) {
			logException(e);
		}
		return null;
	}

	/**
	 * Writes the text as a plain log line.
	 */
	private static final void logInfo(String text) {
		Logger.logLine(text);
	}

	/**
	 * Logs a message looked up by key, with params inserted.
	 */
	private static final void logMessage(String msgKey, Object params[]) {
		Logger.logFormatted(msgKey, params);
	}

	private static final void logException(Throwable t) {
		Logger.logException(t);
	}

	private static final void printIfVerbose(String text) {
		// instance is assigned in main before parseArgs runs, so the null check only matters if
		// this is reached earlier.
		if (instance != null && !instance.silent)
			System.out.println(text);
	}
}
