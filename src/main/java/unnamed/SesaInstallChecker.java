package unnamed;

import com.lanretro.liveupdate.Logger;
import com.lanretro.liveupdate.Regentry;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/*
 * Checks whether the SESA agent is installed on this host and whether
 * the running Java version is compatible with it. The result of the
 * installation check is computed once and cached.
 */

public class SesaInstallChecker {	
    /**
     * Both flags are static, so one result serves the whole process.
     */
    private static boolean installed = false;
    private static boolean checked = false;

    /**
     * Returns true only when every check passes. Every failure logs why and returns false.
     */
    public static boolean isInstalled () {
        if (checked) 
            return installed;
        // Set before any work is done, so a false result, including a Java version rejection, is
        // cached too and never retried.
        checked = true;

        if (!isJavaVersionCompatible())
        	return false;

        try {
        // Retrieve SES directory
        File sesWorkDir = null;
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
            // On Windows, look for it under the common files directory
            sesWorkDir = findSharedSesDir();

            if (sesWorkDir == null) {
                Logger.logFormatted("IdsJluToSesaAgentNotInstalled", null);
                return false;
            }
        } else {
           // On systems other than Windows the SES directory is a fixed path.
           sesWorkDir = new File("/etc/symantec/ses");
        }

        // Make sure its actually a directory that exists
        if (!sesWorkDir.isDirectory()) {
            Logger.logFormatted("IdsJluToSesaAgentNotInstalled", null);
            return false;
        }

        // If the ses_work.properties file does not exist then SESA is not installed
        File pathFile = new File(sesWorkDir, "ses_work.properties");
        if (pathFile == null || !pathFile.exists()) {
            Logger.logFormatted("IdsJluToSesaAgentNotInstalled", null);
            return false;
        }

        // Read the path of the folder in which sesa is installed
        // from that properties file
        String path = readAgentPath(pathFile);
        if (path == null) {
            Logger.logFormatted("IdsJluToSesaAgentNotInstalled", null);
            return false;
        }

        // If the path is not a directory then SESA is not installed
        File sesHomeDir = new File(path);
        if (sesHomeDir == null || !sesHomeDir.isDirectory()) {
            Logger.logFormatted("IdsJluToSesaAgentNotInstalled", null);
            return false;
        }
        } catch (Exception e) {
            Logger.logFormatted("IdsJluToSesaAgentCheckException", new Object[] {
                    e.toString()
                    });
            return false;
        }
        
        // Reached only when every check above passed.
        installed = true;
        Logger.logFormatted("IdsJluToSesaAgentInstalled", null);

        return true;
    }

    public static boolean isSupported() {
    	return true;
    }
    
    /**
     * Returns the System.AgentPath value. Any failure, including a missing key, yields an empty
     * string instead of null. The stream is closed in every case.
     */
    private static String readAgentPath(File sesWorkProperties) {
        FileInputStream inStream = null;
        try {
            Properties prop = new Properties();
            inStream = new FileInputStream(sesWorkProperties);
            prop.load(inStream);
            return new String(prop.getProperty("System.AgentPath"));
        } catch(Exception e) {
            return new String();
        } finally {
            try {
                if (inStream != null)
                    inStream.close();
            } catch (Exception ex) {
            }
            inStream = null; 
        } 
    }

    /**
     * Returns the SES directory under the registry's CommonFilesDir, or null if either directory
     * is missing.
     */
    private static File findSharedSesDir() {
        File sesDir = null;
        try {
            String path = "SOFTWARE\\Microsoft\\Windows\\CurrentVersion";
            String key = "CommonFilesDir";
            sesDir = new File(Regentry.getStringData(1, path, key));
            if (!sesDir.isDirectory()) {
                // Not a directory
                sesDir = null;
            }
            
            if (sesDir == null) {
                return null;
            }
            sesDir = new File(sesDir, "Symantec Shared\\SES");

            // Make sure its actually a directory that exists
            if (!sesDir.isDirectory()) {
                return null;
            }
            return sesDir;
        } finally {
            sesDir = null;
        }
    }

    /**
     * Accepts major above 1, or 1 with minor above 2. On 1.2 it also needs an update part not
     * starting with 0 or 1. A string with no dot leaves major at 0 and is rejected.
     */
    public static boolean isJavaVersionCompatible() {
    	String fullVersion = System.getProperty("java.version");
    	int major = 0;
    	int minor = 0;
    	String update = null;
    	
    	// Split the version string into major, minor and the rest
    	// after the second dot
    	int firstDotPos = fullVersion.indexOf('.');
    	if (firstDotPos != -1) {
    		int secondDotPos = fullVersion.indexOf('.', firstDotPos + 1);
    		try {
    			major = Integer.valueOf(fullVersion.substring(0, firstDotPos));
    		} catch (NumberFormatException e) {
    			major = 1;
    		}
        	if (secondDotPos != -1) {
        		try {
        			minor = Integer.valueOf(fullVersion.substring(firstDotPos+1, secondDotPos));
        		} catch (NumberFormatException e) {
        			major = 2;
        		}
        		// update is set only when a second dot exists, which the minor == 2 branch
        		// requires.
        		update = fullVersion.substring(secondDotPos+1);
        	}
    	}
        
    	if (major < 1) {
        	Logger.logFormatted("IdsJluSesaIncompatibleVersion", new Object[] {fullVersion});
        	return false;
    	} else if (major > 1) {
    		Logger.logFormatted("IdsJluSesaVersionCompatible", null);
    		return true;
    	} else {
    		// major == 1
    		if (minor < 2) {
    	    	Logger.logFormatted("IdsJluSesaIncompatibleVersion", new Object[] {fullVersion});
    			return false;
    		} else if (minor > 2) {
    			Logger.logFormatted("IdsJluSesaVersionCompatible", null);
        		return true;
    		} else {
    			// minor == 2, prevent 1.2.0_xx or 1.2.1_xx
    			if (update.indexOf("0")==0 || update.indexOf("1")==0) {
    		    	Logger.logFormatted("IdsJluSesaIncompatibleVersion", new Object[] {fullVersion});
    				return false;
    			} else {
    				Logger.logFormatted("IdsJluSesaVersionCompatible", null);
    				return true;
    			}
    		}
    	}
    }

}
