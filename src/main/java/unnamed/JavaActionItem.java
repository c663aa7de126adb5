/*
 * Runs a Java installer packaged in jar files. The value has the form "jar1:jar2 arg1 arg2".
 * findMainClass maps each jar name into the target directory and reads Main-Class from the
 * manifest of the last jar. execute then loads that class through a JarClassLoader over all the
 * jars, instantiates it as a PackageInstaller and calls install with the arguments, the target
 * directory and a progress callback. The result is install's return value, -1 on any failure, or
 * 242 when install throws AbortException.
 */
package unnamed;

import com.lanretro.liveupdate.AbortException;
import com.lanretro.liveupdate.Logger;
import com.lanretro.liveupdate.PackageInstaller;
import com.lanretro.liveupdate.PackageInstallerProgress;
import com.lanretro.liveupdate.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JavaActionItem extends ActionHandler
{
	/**
	 * When this is null, execute substitutes a callback that writes progress to a logger prefixed
	 * with the class name.
	 */
	private PackageInstallerProgress progress;


	/**
	 *  Constructs the action for the given value.
	 */
	public JavaActionItem(LiveUpdateSession config, String value)
	{
		super(config, value);
	}


	/**
	 *  Checks if the URL ends with ".jar".
	 */
	public static boolean isJarFile(String url)
	{
		boolean bJarFile = false;
		// Examples: "setup.JAR" and "pkg.jar -v" are jar files, the second through the ".jar "
		// test; "pkg.jars" is not.
		String lowercaseUrl = url.toLowerCase();
		if ( lowercaseUrl.endsWith( ".jar" ) )
		{
			bJarFile = true;
		}
		else if ( lowercaseUrl.indexOf( ".jar " ) != -1 )
		{
			// included a parameter list after the .jar file
			bJarFile = true;
		}
		return bJarFile;
	}


	/**
	 *  Executes the entry.
	 */
	public int execute(ItemEntry e, File targetDir)
	{
		int exitCode = -1;
		Vector jarList = new Vector();
		Vector argList = new Vector();

		// Fills jarList and argList as side effects; a null result means the error has already
		// been logged.
		String className = findMainClass(value, jarList, argList, targetDir);
		if (className == null)
		{
			return exitCode;
		}

		try
		{
			JarClassLoader jcl = new JarClassLoader();

			for (int i=0; i < jarList.size(); i++)
			{
				String jarPath = (String)jarList.elementAt(i);

				logMessage("IdsJarClasspathAdd",
					new Object[] { jarPath });
				// Jars are added in the order they appear in the value.
				jcl.addPath(jarPath);
			}

			Class mainClass = jcl.loadClass(className, true);
			// The class needs a public no-argument constructor; a class that is not a
			// PackageInstaller throws here and ends in the generic handler below with -1.
			PackageInstaller installer = (PackageInstaller)mainClass.newInstance();
			Logger pkgLog = new Logger(mainClass.getName() + ": ");
			PackageInstallerProgress installerProgress = progress;
			if (installerProgress == null)
			{
				installerProgress = new PackageInstallerProgress()
				{
					@Override
					public void progress(float percentage) throws AbortException
					{
						// pkgLog is captured by the anonymous callback, so the messages carry the
						// installer's class-name prefix.
						pkgLog.println ("IdsJavaActionItemStatus",
							new Object[] { new Float(percentage) });
					}


					@Override
					public void updateDescription(String desc) throws AbortException
					{
						pkgLog.println ("IdsJavaActionItemDesc",
							new Object[] { desc });
					}

				};
			}

			String[] args = new String[argList.size()];
			for (int i=0; i<args.length; i++)
			{
				args[i] = (String)argList.elementAt(i);
			}
			// The logger is set before install runs, so the package logs through the prefixed
			// logger from its first step.
			installer.setLogger(pkgLog);
			exitCode = installer.install(args, targetDir, installerProgress);
		}
		catch (AbortException ae)
		{
			logException( ae );
			 logMessage("IdsJavaActionItemPackageAbortError", null);
			// special exit code indicating that the package's install() method
			// threw an AbortException
			exitCode = 242;
		}
		catch (Exception ex)
		{
			// Other exceptions and Errors, such as a failed class load or cast, are only logged
			// and leave the exit code at -1.
			logException( ex );
		}
		catch (Error er)
		{
			logException( er );
		}

		return exitCode;
	}


	/**
	 *  Parses the given string into jar paths and the class containing the main
	 *  method, and populates the given Vectors.
	 */
	private static String findMainClass(String value, Vector jarList, Vector argList, File targetLocation)
	{
		// The first whitespace-separated token is the colon-separated jar list and the rest are
		// arguments. Example: "lib/a.jar:b.jar -q x" gives the jars <target>/a.jar and
		// <target>/b.jar and the arguments "-q" and "x".
		StringTokenizer st = new StringTokenizer(value);
		String jarPaths = null;
		if (st.hasMoreTokens())
			jarPaths = st.nextToken();
		while (st.hasMoreTokens())
		{
			String arg = st.nextToken();
			argList.addElement(arg);
		}

		StringTokenizer st2 = new StringTokenizer(jarPaths, ":");
		while (st2.hasMoreTokens())
		{
			String jarPath = st2.nextToken();
			File targetFile = new File(jarPath);
			// Any directory in the jar path is dropped; only the file name is joined to the
			// canonical target directory.
			jarPath = Utils.canonicalPathOf(targetLocation) + File.separator + targetFile.getName();
			jarList.addElement(jarPath);
		}

		String mainClass = null;
		ZipFile jar = null;
		try
		{
			if (jarList.size() > 0)
			{
				// Main-Class is read only from the last jar in the list.
				jar = new ZipFile((String)jarList.lastElement());
				ZipEntry ze = jar.getEntry("META-INF/MANIFEST.MF");
				if (ze != null)
				{
					InputStream in = jar.getInputStream(ze);
					BufferedReader reader = new BufferedReader( new InputStreamReader(in, "ISO-8859-1") );
					String line = null;
					int iIndex = 0;
					while ((line = reader.readLine()) != null)
					{
						if ((iIndex = line.indexOf("Main-Class:")) != -1)
						{
							// 11 is the length of "Main-Class:", so the rest of the line, trimmed,
							// is taken as the class name.
							mainClass = line.substring(iIndex + 11).trim();
							break;
						}
					}
					reader.close();
				}
			}
		}
		catch (Exception e)
		{
			// A failure anywhere while reading discards a class name that may already have been
			// found.
			mainClass = null;
			logException( e );
		}
		finally
		{
			// Errors on close are ignored so that they cannot replace the result.
			try { if (jar != null) jar.close(); } catch (Exception e) { }
		}

		if (mainClass == null)
		{
			logMessage("IdsJavaActionNoClassSpecifiedError",
				new Object[] { value } );
			return null;
		}
		return mainClass;
	}


	/**
	 *  Logs a formatted message.
	 */
	private static void logMessage(String tag, Object[] params)
	{
		Logger.logFormatted(tag, params);
	}


	/**
	 *  Displays an exception
	 */
	private static void logException(Throwable e)
	{
		Logger.logException(e);
	}


}


// end class JavaActionItem
