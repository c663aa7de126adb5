package com.lanretro.liveupdate;

import com.lanretro.management.applib.SESEvent;
import com.lanretro.management.applib.SESException;
import com.lanretro.management.util.OS_Info;
import com.lanretro.management.util.WorkingFolder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.ralraria.wbem.cim.CIMDateTime;
import org.ralraria.wbem.cim.CIMException;

import unnamed.SesaInstallChecker;
import unnamed.CimProviderClient;
import unnamed.StreamLogger;
import unnamed.ProcessRunner;
import unnamed.SesClient;
import unnamed.SesEventFactory;

public class JluToSesa
{
	private boolean		initialized		= false;
	private boolean		initializing	= false;
	private SesClient		agentConnection;

	private SesEventFactory						eventFactory;

	@SuppressWarnings("unused")
	private final long	buildDate			= 20030111L;

	private final String	agentServiceName	= "AgentStart";
	private final String	agentDaemonName		= "agentd";

	/**
	 * The finalize method will clean up the JluToSesa object.
	 */
	public void finalize()
	{
		this.shutdown();
	}

	/**
	 * uninstallProvider forcibly uninstalls the provider and the MOF.
	 */
	public void uninstallProvider()
	{
		// If SESA isn't installed on the system, we have nothing to do..
		if (!SesaInstallChecker.isInstalled())
		{
			return;
		}

		String agentDirName = null; 

		// Get the SESA agent's installation directory.
		try
		{
			File agentDirectory = new File(WorkingFolder.getAgentLocation().toString());
			
			if (agentDirectory == null)
			{
				// We couldn't get the agent's installation folder. Let's bail out.
				Logger.logFormatted("IdsJluSesaCouldNotGetAgentDirectory", null);
				return;
			}

			agentDirName = agentDirectory.toString();
		} catch (Exception e)
		{
			// We couldn't get the agent's installation folder. Let's bail out.
			Logger.logFormatted("IdsJluSesaCouldNotGetAgentDirectory", null);
			Logger.logException(e);

			return;
		}

		// Find out whether the agent can be reached.

		boolean agentUnreachable = true;
		
		SesClient agentClient = new SesClient(null, 0);

		try
		{
			Logger.logFormatted("IdsJluSesaUninstallConnectingToAgent", null);
			agentClient.initClient();
			Logger.logFormatted("IdsJluSesaUninstallConnectedToAgent", null);
			agentUnreachable = false;
		} catch (SESException e)
		{
			Logger.logFormatted("IdsJluSesaUninstallFailedToConnectToAgent", null);
			agentUnreachable = true;
		}

		// To make sure no more events are generated, let's shut down a reachable agent for the moment.
		if (!agentUnreachable && !startStopAgent(false, new File(agentDirName)))
		{
			// We couldn't shut down the agent. Let's bail out.
			return;
		}

		deleteMofFile(new File(agentDirName));

		deleteProviderFiles(new File(agentDirName));

		if (!agentUnreachable)
		{
			// Now lets re start the agent.
			for (int retryCount = 0; retryCount < 5; retryCount++)
			{
				if (startStopAgent(true, new File(agentDirName)))
				{
					return;
				}
			}
		}
	}

	/**
	 * The sendSessionStartEvent method is called by LiveUpdate when a new LiveUpdate session is started. The method fires a
	 * session start event.
	 * 
	 * @param sessionType
	 *            int -- indicates which kind of a session we're running
	 * @return boolean -- true for success
	 */
	public boolean sendSessionStartEvent(int sessionType)
	{
		if (!initialized)
		{
			if (!initialize())
			{
				return false;
			}
		}

		SESEvent sessionStart = eventFactory.startSessionEvent(sessionType);

		if (sessionStart == null)
		{
			return false;
		}

		try
		{
			agentConnection.sendEvent(sessionStart);
		} catch (SESException e)
		{
			Logger.logFormatted("IdsJluSesaStartEventSendError", null);

			Logger.logException(e);

			return false;
		}

		return true;
	}

	/**
	 * The sendSessionEndEvent method is called by LiveUpdate when LiveUpdate is about to shut down. This method is where we
	 * pass the session summary information to the provider.
	 * 
	 * @param isFailed
	 *            boolean -- if true, the session was interrupted abnormally.
	 * @param resultCode
	 *            int -- if an abnormal termination, hold the code here, otherwise, 0
	 * @param resultDescriptionId
	 *            int -- event code describing the result
	 * @param updatesAvailable
	 *            int -- number of updates in this session
	 * @param updatesInstalled
	 *            int -- number of updates installed in this session
	 * @param updatesFailed
	 *            int -- number of updates that weren't installed
	 * @return boolean -- true for success
	 */
	public boolean sendSessionEndEvent(boolean isFailed, int resultCode, int resultDescriptionId, int updatesAvailable, int updatesInstalled, int updatesFailed)
	{
		if (!initialized)
		{
			return false;
		}

		SESEvent sessionEnd = eventFactory.endSessionEvent(isFailed, resultCode, resultDescriptionId, updatesAvailable, updatesInstalled, updatesFailed);

		if (sessionEnd == null)
		{
			return false;
		}

		try
		{
			agentConnection.sendEvent(sessionEnd);
		} catch (SESException e)
		{
			Logger.logFormatted("IdsJluSesaEndEventSendError", null);
			Logger.logException(e);

			return false;
		}

		return true;
	}

	/**
	 * The sendServerSelectionEvent method is called by LiveUpdate when a server is selected.
	 * 
	 * @param isFailed
	 *            boolean -- if true, no working server could be selected
	 * @param serverName
	 *            java.lang.String -- name of the server being currently accessed
	 * @return boolean -- true for success
	 */
	public boolean sendServerSelectionEvent(boolean isFailed, String serverName)
	{
		if (!initialized)
		{
			return false;
		}

		SESEvent serverEvent = eventFactory.serverSelectionEvent(isFailed, serverName);

		if (serverEvent == null)
		{
			return false;
		}

		try
		{
			agentConnection.sendEvent(serverEvent);
		} catch (SESException e)
		{
			Logger.logFormatted("IdsJluSesaServerEventSendError", null);
			Logger.logException(e);

			return false;
		}

		return true;
	}

	/**
	 * The sendProductUpdateEvent method is called by LiveUpdate when a new product update is detected.
	 * 
	 * @param isFailed
	 *            boolean -- if true, the update failed
	 * @param product
	 *            java.lang.String -- product name
	 * @param version
	 *            java.lang.String -- product version
	 * @param language
	 *            java.lang.String -- product language code
	 * @param productType
	 *            java.lang.String -- product type
	 * @param updateName
	 *            java.lang.String -- file name of the update
	 * @param prevSeqNum
	 *            java.lang.String -- sequence number before the update
	 * @param currSeqNum
	 *            java.lang.String -- sequence number of the update
	 * @param resultCode
	 *            int -- result of the update
	 * @param resultDescriptionId
	 *            int -- event code describing the result
	 * @param serverName
	 *            java.lang.String -- name of the server the update came from
	 * @return bool true for success
	 */
	public boolean sendProductUpdateEvent(	boolean isFailed, String product, String version, String language, String productType, String updateName,
											String prevSeqNum, String currSeqNum, int resultCode, int resultDescriptionId, String serverName)
	{
		if (!initialized)
		{
			return false;
		}

		SESEvent productEvent = eventFactory.productUpdateEvent(isFailed, product, version, language, productType, updateName, prevSeqNum,
																currSeqNum, resultCode, resultDescriptionId, serverName);

		if (productEvent == null)
		{
			return false;
		}

		try
		{
			agentConnection.sendEvent(productEvent);
		} catch (SESException e)
		{
			Logger.logFormatted("IdsJluSesaProductEventSendError", null);
			Logger.logException(e);

			return false;
		}

		return true;
	}

	/**
	 * The getConfigurationProperty method takes a property name as an argument and returns a single value for that property.
	 * 
	 * @param property
	 *            java.lang.String -- property name
	 * @return java.lang.String -- property value
	 */
	public String getConfigurationProperty(String property)
	{
		if (!initialized)
		{
			if (!initialize())
			{
				return null;
			}
		}

		CimProviderClient providerClient = new CimProviderClient();

		return providerClient.getConfigurationProperty(property);
	}

	/**
	 * The getConfigurationData method extracts the entire configuration file as cooked by the providerclient.
	 * 
	 * @return java.lang.String -- the contents of the configuration file
	 */
	public String getConfigurationData()
	{
		if (!initialized)
		{
			if (!initialize())
			{
				return null;
			}
		}

		CimProviderClient providerClient = new CimProviderClient();

		return providerClient.getConfigurationData();
	}

	/**
	 * The shutdown method is called by LiveUpdate to do cleanup and to shut down the SESA client.
	 */
	public void shutdown()
	{
		if (agentConnection != null)
		{
			agentConnection.closeClient();
			Logger.logFormatted("IdsJluSesaShutdown", null);
		}

		eventFactory = null;
		agentConnection = null;
		initialized = false;
	}

	/**
	 * The initialize method is called when we know we're going to be using the CIM Provider. It verifies that the CIM provider is
	 * installed. It connects to the agent. It initializes the instance of SesEventFactory.
	 */
	public boolean initialize()
	{
		if (initializing)
		{
			return false;
		}

		initializing = true;

		try
		{
			if (!verifyProvider())
			{
				Logger.logFormatted("IdsJluSesaInitializeProviderFailed", null);
			}
		} catch (CIMException e)
		{
			Logger.logFormatted("IdsJluSesaInitializeProviderFailed", null);
			Logger.logException(e);
		}

		agentConnection = new SesClient(null, 0);

		int retryCount = 0;

		while (retryCount < 5)
		{
			try
			{
				Logger.logFormatted("IdsJluSesaConnectingToAgent", null);
				agentConnection.initClient();
				Logger.logFormatted("IdsJluSesaConnectedToAgent", null);
				break;
			} catch (SESException e)
			{
				Logger.logFormatted("IdsJluSesaFailedAttemptToConnectToAgent", new Object[] { new Integer(retryCount) });

				if (retryCount >= 4)
				{
					Logger.logFormatted("IdsJluSesaFailedToConnectToAgent", null);
					initializing = false;
					return false;
				}

				retryCount++;

				continue;
			}
		}

		eventFactory = new SesEventFactory(agentConnection);

		initialized = true;
		initializing = false;

		return true;
	}

	/**
	 * The verifyProvider method checks whether the Java provider is installed in this image.
	 * 
	 * @return bool true for success
	 * @throws CIMException
	 */
	public boolean verifyProvider() throws CIMException
	{
		try
		{
			CimProviderClient providerClient = new CimProviderClient();
			String providerVersion = providerClient.getProviderVersion();

			// If this version of the provider is older than what we are expecting, we'll
			// reinstall it.
			if (needsUpgrade(providerVersion))
			{
				Logger.logFormatted("IdsJluSesaNewerProvider", new Object[] { providerVersion,
																				"2.0.29" });
				installProvider();
			}

			Logger.logFormatted("IdsJluSesaProviderInstalled", null);
		} catch (CIMException e)
		{
			if (!"CIM_ERR_NOT_FOUND".equals(e.getID()))
			{
				throw e;
			}

			Logger.logFormatted("IdsJluSesaNoProvider", null);

			// If the CIM error is "not found", the provider is not available.
			// If this happens, let's reinstall it.
			installProvider();
		}

		return true;
	}

	/**
	 * The installProvider method stops the agent, copies the provider files to the agent directory, removes and compiles
	 * the MOF, and restarts the agent.
	 */
	public boolean installProvider()
	{
		File agentDirectory = null;

		// Bring the agent down.
		try
		{
			agentDirectory = new File(WorkingFolder.getAgentLocation().toString());
			
			if (agentDirectory == null)
			{
				// We couldn't get the agent's installation folder. Let's bail out.
				Logger.logFormatted("IdsJluSesaCouldNotGetAgentDirectory", null);
				return false;
			}
		} catch (Exception e)
		{
			// We couldn't get the agent's installation folder. Let's bail out.
			Logger.logFormatted("IdsJluSesaCouldNotGetAgentDirectory", null);
			Logger.logException(e);

			return false;
		}

		if (!startStopAgent(false, agentDirectory))
		{
			return false;
		}

		try
		{
			// Copy the provider files.

			Logger.logFormatted("IdsJluSesaCopyingProviderFiles", null);

			if (!copyProviderFiles(agentDirectory))
			{
				throw new Exception("Failed to copy the Java LiveUpdate's provider's files to the agent directory.");
			}

			// Delete the old MOF file, if one exists. This is necessary for the new MOF to replace the old one.
			Logger.logFormatted("IdsJluSesaDeletingExistingMofFile", null);

			deleteMofFile(agentDirectory);

			// Drop the install date in the provider's svc, soft and feat files

			writeInstallDate(agentDirectory);

			// Compile the new MOF, if any. This operation brings down CIMOM as a side effect, so it must be the
			// last one performed in this method

			compileMof(agentDirectory);
		} catch (Exception e)
		{
			Logger.logFormatted("IdsJluSesaProviderInstallFailed", null);
			Logger.logException(e);
		}

		// Now lets re start the agent.
		for (int retryCount = 0; retryCount < 5; retryCount++)
		{
			if (startStopAgent(true, agentDirectory))
			{
				return true;
			}
		}

		Logger.logFormatted("IdsJluSesaAgentStartFailed", null);
		return false;
	}

	/**
	 * The startStopAgent method runs the agent's start or stop command and waits for it.
	 * 
	 * @param startup
	 *            boolean -- Start or Stop flag
	 * @param agentDirectory
	 *            File -- the agent's installation directory
	 */
	public boolean startStopAgent(boolean startup, File agentDirectory)
	{
		String agentName = null;

		try
		{
			StringBuffer buffer = new StringBuffer(agentDirectory.toString() + File.separator);

			if (OS_Info.isWindows())
			{
				buffer.append(agentServiceName);
			} else
			{
				if (OS_Info.isUnix())
				{
					buffer.append(agentDaemonName);
				} else
				{
					throw new Exception("Unsupported OS: " + OS_Info.getString());
				}
			}

			agentName = buffer.toString();
		} catch (Exception e)
		{
			return false;
		}

		String startPar = new String();

		if (startup)
		{
			startPar = "-start";
			Logger.logFormatted("IdsJluSesaStartingAgent", new Object[] { agentName });
		} else
		{
			startPar = "-stop";
			Logger.logFormatted("IdsJluSesaStoppingAgent", new Object[] { agentName });
		}
		try
		{
			String cmdArray[] = new String[2];
			cmdArray[0] = agentName.toString();
			cmdArray[1] = startPar;

			Runtime.getRuntime().exec(cmdArray);// give the agent time to start or stop
			try
			{
				Thread.sleep(30 * 1000);
			} catch (Exception e)
			{}
		} catch (Exception e)
		{
			Logger.logFormatted("IdsJluSesaAgentStartStopExecption", new Object[] { e.toString() });
			return false;
		}

		return true;
	}

	/**
	 * The copyProviderFiles method extracts the provider's files into the agent directory.
	 * 
	 * @return boolean -- true if copy succesfull
	 */
	public boolean copyProviderFiles(File agentDirectory)
	{
		try
		{
			File installDirectory = new File(ConfigurationFolder.getInstallDir("UTF-8"));

			if (installDirectory == null)
			{
				return false;
			}

			if (!(extractResource("jlu.prod", agentDirectory.toString())))
			{
				return false;
			}

			if (!(extractResource("jlu.soft", agentDirectory.toString())))
			{
				return false;
			}

			if (!(extractResource("jlu.feat", agentDirectory.toString())))
			{
				return false;
			}

			if (!(extractResource("jluprovider.svc", agentDirectory.toString())))
			{
				return false;
			}

			if (!(extractResource("jluprovider.jar", agentDirectory.toString())))
			{
				return false;
			}

			if (!(extractResource("jluprovider.mof", agentDirectory.toString())))
			{
				return false;
			}

			if (!(extractResource("mofcomp.jar", agentDirectory.toString())))
			{
				return false;
			}
		} catch (Exception e)
		{
			Logger.logFormatted("IdsJluSesaCopyProviderFiles", new Object[] { e.toString() });
			return false;
		}

		return true;
	}

	/**
	 * The extractResource method takes a resource of this class and copies it to the disk.
	 * 
	 * @param resourceToExtract
	 *            java.lang.String -- name of the resource
	 * @param targetDirectoryPath
	 *            java.lang.String -- where to copy the file
	 * @return bool true for success
	 */
	public boolean extractResource(String resourceToExtract, String targetDirectoryPath)
	{
		InputStream resourceStream = this.getClass().getResourceAsStream(resourceToExtract);
		File targetFile = new File(targetDirectoryPath, resourceToExtract);

		if (resourceStream == null)
		{
			Logger.logFormatted("IdsInstallerResourceNotFoundErr", new Object[] { resourceToExtract.toString() });
			return false;
		}

		try (FileOutputStream targetStream = new FileOutputStream(targetFile))
		{
			int bytesRead = -1;
			byte buffer[] = new byte[65535];

			while ((bytesRead = resourceStream.read(buffer)) != -1)
			{
				targetStream.write(buffer, 0, bytesRead);
			}

			Logger.logFormatted("IdsInstallerExtractFile", new Object[] { resourceToExtract.toString(), targetFile.toString() });
		} catch (Exception e)
		{
			Logger.logFormatted("IdsInstallerExtractFileErr", new Object[] { resourceToExtract.toString(), targetFile.toString() });
			Logger.logException(e);

			return false;
		} finally
		{
			try
			{
				resourceStream.close();
			} catch (Exception e)
			{}
		}

		return true;
	}

	/**
	 * The deleteMofFile method deletes the provider's compiled MOF class from the agent's persistence folder.
	 */
	public void deleteMofFile(File agentDirectory)
	{
		File mofDirectory = new File(agentDirectory.toString() + File.separator + "persistence" + File.separator + "classes" + File.separator
										+ "root" + File.separator + "symc_jluprovider");

		try
		{
			mofDirectory.delete();
		} catch (Exception e)
		{}
	}

	public void writeInstallDate(File agentDirectory)
	{
		try
		{
			CIMDateTime cimDate = new CIMDateTime();

			String dateString = "installdate=" + cimDate.toMOF();

			char val[] = dateString.toCharArray();

			File svcFile = new File(agentDirectory, "jluprovider.svc");
			File softFile = new File(agentDirectory, "jlu.soft");
			File featFile = new File(agentDirectory, "jlu.feat");

			if (svcFile.isFile() && svcFile.canWrite())
			{
				FileOutputStream outs = new FileOutputStream(svcFile.toString(), true);
				BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(outs, "UTF-8"));

				buffer.newLine();
				buffer.write(val, 0, val.length);

				buffer.flush();
				buffer.close();
				outs.close();
			}

			if (softFile.isFile() && softFile.canWrite())
			{

				FileOutputStream outs = new FileOutputStream(softFile.toString(), true);
				BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(outs, "UTF-8"));

				buffer.newLine();
				buffer.write(val, 0, val.length);

				buffer.flush();
				buffer.close();
				outs.close();
			}

			if (featFile.isFile() && featFile.canWrite())
			{

				FileOutputStream outs = new FileOutputStream(featFile.toString(), true);
				BufferedWriter buffer = new BufferedWriter(new OutputStreamWriter(outs, "UTF-8"));

				buffer.newLine();
				buffer.write(val, 0, val.length);

				buffer.flush();
				buffer.close();
				outs.close();
			}
		} catch (Exception e)
		{
			System.out.println("Got exception trying to write out the Install date to the file");
			System.out.println(e.toString());
		}
	}

	/**
	 * The compileMof method actual uses the JAR file to do the compilation of the MOF to set it into the CIMOM.
	 * 
	 * @return boolean -- true
	 */
	public boolean compileMof(File agentDirectory)
	{
		String cimomPort = null;

		try
		{
			cimomPort = (new Integer(WorkingFolder.getCIMOMPort())).toString();
		} catch (Exception e)
		{
			cimomPort = "5998";
		}

		// Let's fire up the CIMOM
		try
		{
			Logger.logFormatted("IdsJluSesaStartingCimom", null);

			String cimomLauncher = new String(createCimomLauncher(agentDirectory.toString(), cimomPort));

			File launcher = new File(cimomLauncher);

			if (OS_Info.isUnix())
			{
				// Let's make sure we can execute the CIMOM launcher by setting the execute bit
				String chmodCommand[] = new String[3];
				chmodCommand[0] = "chmod";
				chmodCommand[1] = "+x";
				chmodCommand[2] = cimomLauncher;

				Process chmodProcess = Runtime.getRuntime().exec(chmodCommand);

				if (chmodProcess.waitFor() != 0)
				{
					Logger.logFormatted("IdsFileActionItemMakeExecutableError", new Object[] { cimomLauncher });
				}
			}

			// Let's start CIMOM
			Process process = Runtime.getRuntime().exec(cimomLauncher);

			if (process == null)
			{
				throw new Exception("Failed to start CIMOM.");
			}

			StreamLogger errConsumer = new StreamLogger(process.getErrorStream(), 0, "UTF-8");
			StreamLogger outputConsumer = new StreamLogger(process.getInputStream(), 1, "UTF-8");

			errConsumer.start();
			outputConsumer.start();

			// Wait until CIMOM is properly initialized before running mofcomp.jar
			Thread.sleep(5 * 1000);

			// Compile LiveUpdate's MOF file
			try
			{
				String mofCompPath = agentDirectory.toString() + File.separator + "mofcomp.jar";
				String mofFile = agentDirectory.toString() + File.separator + "jluprovider.mof";

				File javaHome = new File(System.getProperty("java.home"), "bin");
				File javaVm = new File(javaHome, "java");
				StringBuffer buffer = new StringBuffer();
				buffer.append(javaVm.toString());

				String[] mofCompCmd = { buffer.toString(), "-jar", mofCompPath, "-h", "localhost", "-n", "root", "-p", cimomPort, "-u", "-v", mofFile };

				Logger.logFormatted("IdsJluSesaCompilingMofFile", null);

				ProcessRunner mofCompProcess = new ProcessRunner(mofCompCmd, "UTF-8");

				mofCompProcess.run();
				Logger.logFormatted("IdsJluSesaMofFileCompiled", null);

			} catch (Exception e)
			{
				Logger.logFormatted("IdsJluSesaMofFileCompilerException", new Object[] { e.toString() });
			}

			Logger.logFormatted("IdsJluSesaTerminatingCimom", null);

			terminateCimom(agentDirectory);

			launcher.delete();

			// Now wait for CIMOM to finish and return
			process.waitFor();
		} catch (Exception e)
		{
			Logger.logFormatted("IdsJluSesaCimomStartException", new Object[] { e.toString() });
			e.printStackTrace();
		}

		try
		{
			File mofCompFile = new File(agentDirectory, "mofcomp.jar");

			if (mofCompFile != null)
			{
				mofCompFile.delete();
			}
		} catch (Exception e)
		{}

		return true;
	}

	/**
	 * The terminateCimom method uses a internal Cimom control file to shutdown the CIM server
	 * 
	 * @param agentDirectory
	 *            File -- the directory CIMOM runs in
	 */
	public boolean terminateCimom(File agentDirectory)
	{
		try
		{
			File termFile = new File(agentDirectory.toString(), "cimom.term");

			FileOutputStream termFileStream = new FileOutputStream(termFile);

			termFileStream.write(99);

			termFileStream.close();

			Thread.sleep(5 * 1000);// wait 5 seconds
		} catch (Exception e)
		{
			Logger.logFormatted("IdsJluSesaCimomTerminateException", new Object[] { e.toString() });
			return false;
		}

		return true;
	}

	/**
	 * The deleteProviderFiles method removes all files put on disk for the provider.
	 */
	public void deleteProviderFiles(File agentDirectory)
	{
		try
		{
			// Delete jlu.prod
			new File(agentDirectory.toString(), "jlu.prod").delete();

			// Delete jlu.soft
			new File(agentDirectory.toString(), "jlu.soft").delete();

			// Delete jlu.feat
			new File(agentDirectory.toString(), "jlu.feat").delete();

			// Delete jluprovider.svc
			new File(agentDirectory.toString(), "jluprovider.svc").delete();

			// Delete jluprovider.jar
			new File(agentDirectory.toString(), "jluprovider.jar").delete();

			// Delete jluprovider.mof
			new File(agentDirectory.toString(), "jluprovider.mof").delete();

			// Delete jluprovider.cfg
			new File(agentDirectory.toString(), "jluprovider.cfg").delete();
		} catch (Exception e)
		{}
	}

	public String createCimomLauncher(String cimomDirectory, String cimomPort)
	{
		File shellFile = null;
		PrintWriter writer = null;

		try
		{
			if (OS_Info.isWindows())
			{
				// Windows-based launchers
				shellFile = new File(".", "cimom.bat");

				writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(shellFile)));

				int pos = cimomDirectory.indexOf(File.separator);

				if (pos != -1)
				{
					writer.println(cimomDirectory.substring(0, pos));
				}

				writer.println("cd " + cimomDirectory);

				File javaHome = new File(System.getProperty("java.home"), "bin");
				File javaVm = new File(javaHome, "java");

				StringBuffer buffer = new StringBuffer();

				// Quote the java path, it may contain spaces
				buffer.append("\"");
				buffer.append(javaVm.toString());
				buffer.append("\"");
				buffer.append(" -jar cimom.jar -p " + cimomPort);
				writer.println(buffer.toString());
				writer.close();
			} else if (OS_Info.isUnix())
			{
				// UNIX-based launchers
				shellFile = new File(".", "cimom.sh");

				writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(shellFile)));

				writer.println("#!/bin/sh");
				writer.println("cd " + cimomDirectory);

				File javaHome = new File(System.getProperty("java.home"), "bin");
				File javaVm = new File(javaHome, "java");

				StringBuffer buffer = new StringBuffer();

				// Quote the java path, it may contain spaces
				buffer.append("\"");
				buffer.append(javaVm.toString());
				buffer.append("\"");
				buffer.append(" -jar cimom.jar -p " + cimomPort);
				writer.println(buffer.toString());
				writer.close();
			} else
			{
				return null;
			}
		} catch (Exception e)
		{
			shellFile = null;
		}

		return shellFile.toString();
	}

	public boolean needsUpgrade(String version)
	{
		if (version == null)
		{
			return true;
		}

		int major = 0;
		int minor = 0;
		int subminor = 0;

		int pos1 = version.indexOf('.');

		if (pos1 != -1)
		{
			int pos2 = version.indexOf('.', pos1 + 1);

			major = Integer.valueOf(version.substring(0, pos1)).intValue();

			if (pos2 != -1)
			{
				minor = Integer.valueOf(version.substring(pos1 + 1, pos2)).intValue();
				subminor = Integer.valueOf(version.substring(pos2 + 1)).intValue();
			}
		}

		// Compare against provider version 2.0.29
		if (major < 2)
		{
			return true;
		} else if (major > 2)
		{
			return false;
		}

		if (minor < 0)
		{
			return true;
		} else if (minor > 0)
		{
			return false;
		}

		if (subminor < 29)
		{
			return true;
		} else
		{
			return false;
		}
	}
}
