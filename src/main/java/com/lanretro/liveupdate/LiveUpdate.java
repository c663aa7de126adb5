package com.lanretro.liveupdate;

import java.io.File;

import unnamed.AbortChecker;
import unnamed.LiveUpdateSession;

/**
 * LiveUpdate This class is the public entry point for use of LiveUpdate.
 */
public class LiveUpdate
{

	/**
	 * Default constructor.
	 */
	public LiveUpdate()
	{}// ctor

	/**
	 * @param argv
	 *            the command line arguments
	 */
	public static void main(java.lang.String[] argv)
	{

		int ret = -1;
		// Attempt to load the JNI libraries on Windows
		try
		{
			if (System.getProperty("os.name").toLowerCase().startsWith("windows"))
			{
				String jarFile = Utils.findJluJarPath();
				if (jarFile == null)
				{
					System.loadLibrary("JLUJNI");
				} else
				{
					File file = new File(jarFile);
					File jniFile = new File(file.getParent(), "JLUJNI.dll");
					File winUtilFile = new File(file.getParent(), "JWINUTIL.DLL");
					File regentFile = new File(file.getParent(), "JREGENT.DLL");
					System.load(jniFile.getCanonicalPath());
					System.load(winUtilFile.getCanonicalPath());
					System.load(regentFile.getCanonicalPath());
				}
			}
		} catch (Throwable e)
		{
			Logger.logFormatted("IdsJNILinkError", null);
		}

		LiveUpdateSession jLiveUpdate = new LiveUpdateSession();

		if (jLiveUpdate.parseCommandLine(argv))
		{
			// Lock the installation directory. Fail the session if that doesn't work
			if (!jLiveUpdate.lockInstallDir())
			{
				ret = 243;
			} else
			{
				jLiveUpdate.encryptCredentials();
				if (jLiveUpdate.loadSettings())
				{
					int secCheckStatus = jLiveUpdate.verifySecurityJar();

					if (secCheckStatus != 0)
					{
						logMessage("IdsNoSecurityCheckFailedError", null);
					}
					if (jLiveUpdate.downloadTriArchive())
					{
						ret = jLiveUpdate.extractTriArchive();
						if (ret != 0)
							jLiveUpdate.sendSessionEnd(false, ret);
						else
						{
							ret = -1;
							if (jLiveUpdate.parseCatalog())
							{
								ret = jLiveUpdate.processCatalogItems();

								if (ret == 0 || ret == 100)
								{
									jLiveUpdate.sendSessionEnd(true, ret);
								} else
								{
									jLiveUpdate.sendSessionEnd(false, ret);
								}
							}

						}
					}
				}
			}
		}

		jLiveUpdate.cleanUp();

		if (true == AbortChecker.isAbortRequested())
		{
			ret = 242;
		}

		if (ret == 0)
			logMessage("IdsJavaSessionSuccess", null);
		else
			logMessage("IdsJavaSessionFailure", null);

		logMessage("IdsJavaSessionReturnCode", new Object[] { new Integer(ret) });
		logMessage("");
		logMessage("");

		Logger.close();

		System.exit(ret);

	}

	/*
	 * Logs a message with the supplied identifier. If arguments is not null, placeholder arguments in the format string will be
	 * substituted with the supplied parameters.
	 * 
	 * @param strMessageId The message identifier.
	 * 
	 * @param arguments Parameters to the format string.
	 */
	private static final void logMessage(final String strId)
	{
		Logger.logLine(strId);
	}

	private static final void logMessage(final String strMessageId, final Object[] arguments)
	{
		Logger.logFormatted(strMessageId, arguments);
	}

}
