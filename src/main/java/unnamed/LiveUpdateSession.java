package unnamed;

import com.lanretro.liveupdate.ConfigurationFolder;
import com.lanretro.liveupdate.JluToSesa;
import com.lanretro.liveupdate.Logger;
import com.lanretro.liveupdate.Utils;
import com.lanretro.liveupdate.Version;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>Update a system from a live-update server.  Configuration data comes
 * from a configuration file and, if available, from SESA.</p>
 */

public class LiveUpdateSession implements LiveUpdateTask, LiveUpdateHandler
{
    private boolean verbose;
    private boolean keepFiles;
    private boolean encryptCredentials;
    private boolean listAvailableOnly;        // If True do not download, just list all available updates
    private String availableListFile;         // Where to list the available updates found
    
    private String configFile;		      // Name of config file, e.g. "c:\jlu\liveupdate.conf"
    private boolean useCommandLineConfig;	      // Set when a config file was given on the command line
    private String configEncoding;	      // Character encoding of config file
    
    private HostList hostList;
    private RemoteAccessEntry currentHost;    // Set to value from "hostList" for each host tried
    private String workDirPath;		      // Path to working directory
    private File workDir;	              // Full path to working directory
    private File sessionDir;	              // Sub-directory of "workDir" for each session
    private File catalogFile;		      // Full path to liveupdt.tri in "sessionDir"
    private ItemList catalog;		      // Parsed catalog
    private Vector pvlEntries;                // Vector of PVL entries specified on command line
    private ConfigProperties settings;	      // Property loaded from config file
    private SecurityGuard securityVerifier;   // Object that encapsulates security checks
    private SyncLockFile installDirLock; // Lock file associated with the installation directory
    private File jarFile;		      // jlu.jar file
    private String platformName;	      // E.g. "JLU Windows"
    private JluToSesaHolder sesaProvider; // Used to get the services provided by SESA (jlu2sesa)
    private int totalProducts;              // Number of products considered in this update session.
    private int remainingProducts;          // Number of products unprocessed in this session.

    private String  proxyHost;		    // Proxy server, format:  <hostname>[:<port>]
    private String  proxyUser;		    // Proxy username, are stored encrypted in config file
    private String  proxyPassword;	    // Proxy password, are stored encrypted in config file
    private int     proxyPort = 80;
    private int     connectTimeout = 60000;    // Time in milliseconds to give up on a connection attempt
    private int     readTimeout = 30000;       // Time in milliseconds to give up while awaiting operating system input 
    private int     maxLogSize = 1024;         // Maximum size of the log file.


    /* ----------------------------------------------------------------------
     * LiveUpdateSession
     * ----------------------------------------------------------------------
     * Standard constructor.
     */
    public LiveUpdateSession ()
    {
        verbose = false;
        keepFiles = false;
        encryptCredentials = false;
        listAvailableOnly = false;
        useCommandLineConfig = false;
        configEncoding = "UTF-8";
        pvlEntries = new Vector ();
        securityVerifier = new SecurityGuard ();

        String osname = System.getProperty ("os.name").toLowerCase ();

        if (osname.startsWith("windows"))
            platformName = "JLU Windows";
        else if (osname.startsWith ("mac"))
            platformName = "JLU Macintosh";
        else if (osname.startsWith("os/400"))
            platformName = "JLU AS400";
        else if (osname.startsWith ("aix"))
            platformName = "JLU AIX";
        else if (osname.startsWith("linux"))
            platformName = "JLU Linux";
        else if (osname.startsWith ("sunos") || osname.startsWith ("solaris"))
            platformName = "JLU Solaris";
        else if (osname.startsWith("os/390"))
            platformName = "JLU S390";
        else
            platformName = "JLU OSUnknown";

        try {
            configFile = ConfigurationFolder.getConfigFile ();
        }
        catch (Throwable t) {
            logException (t);
        }

    } // LiveUpdateSession()


    
    
    /* ----------------------------------------------------------------------
     * lockInstallDir
     * ----------------------------------------------------------------------
     * Acquires the lock on the installation directory.
     */
    public boolean lockInstallDir ()
    {
	boolean isSuccess = false;
        try
        {
        	String installDir = ConfigurationFolder.getInstallDir (configEncoding);
        	if (installDir != null)
        	{
        	    installDirLock = new SyncLockFile (new File (installDir));
       	    isSuccess = installDirLock.tryLock();
    	    }
	   }
      catch (Exception e)
      {
         logException (e);
      }
      
 	   return isSuccess;
   } // lockInstallDir



    /* ----------------------------------------------------------------------
     * parseCommandLine
     * ----------------------------------------------------------------------
     * Parse command line switches.
     */
    public boolean parseCommandLine(String [] argv)
    {
        int i;
        
        for (i = 0; i < argv.length; ++i)
        {
            String s = argv [i];

            if (s.equals("-version")) {
                System.out.println (platformName + " " + Version.value + " " + Version.buildNumber);
                System.exit (0);
            }

            if (s.equals("--available-list")) {
                if ((i + 1) < argv.length) { 
                    // Make sure None of this will be on the command line during parsing.
                    argv[i] = "";
                    listAvailableOnly = true;
                    availableListFile = argv[i + 1];
                    argv[i + 1] = "";
                }
                else {
                    debugPrint ("No file name was specified for the --available-list switch, LiveUpdate will not be able to write out the list of available updates.");
                }
            }

            if (s.equals("--abort-on-file-exists")) {
                if ((i + 1) < argv.length) { 
                    // Make sure None of this will be on the command line during parsing.
                    argv[i] = "";
                    AbortChecker.setAbortFile (new File (argv[i + 1]));
                    argv[i + 1] = "";
                }
                else {
                    debugPrint ("No file name was specified for the --abort-on-file-exists switch.");
                }
            }

            if (s.startsWith("[") || s.startsWith("<"))
                // Get out of this parsing loop, another one will parse PVL switches.
                break;

            if (s.length() >= 2 && s.charAt(0) == '-')
                switch (Character.toLowerCase(s.charAt(1)))
                {
                    
                case 'c':
                    // Path to configuration file.
                    if (s.length() > 2) {
                        // Read file name from lastpart of current string
                        configFile = s.substring(2);
                        // Make sure this will not be parsed again
                        argv[i] = "";
                        useCommandLineConfig = true;
                    }
                    else if (i + 1 < argv.length) { 
                        // Read file name from next argument
                        // Make sure wne of this will be on the command line during parsing.
                        argv[i] = "";
                        configFile = argv[i + 1];
                        argv[i + 1] = "";
                        useCommandLineConfig = true;
                    }
                    else {
                        debugPrint ("No file name was specified for the -c switch, LiveUpdate will default to /etc/liveupdate.conf file.");
                    }
                    break;

                case 'd':
                    // Debug, print lots of messages
                    verbose = true;
                    Logger.setVerbose (true);
                    // Make sure wne of this will be on the command line during parsing.
                    argv[i] = "";
                    break;

                case 'e':
                    // Character encoding of the config file
                    if (s.length() > 2) {
                        // Read encoding from lastpart of current string
                        configEncoding = s.substring(2);
                        // Make sure this will not be parsed again
                        argv[i] = "";
                    }
                    else if (i + 1 < argv.length) { 
                        // Read encoding from next argument
                        // Make sure wne of this will be on the command line during parsing.
                        argv[i] = "";
                        configEncoding = argv[i + 1];
                        argv[i + 1] = "";
                    }
                    else {
                        debugPrint ("No character encoding was specified for the -e switch, LiveUpdate will default to UTF-8.");
                    }
                    break;

                case 'k':
                    // Keep temporary files
                    keepFiles = true;
                    // Make sure wne of this will be on the command line during parsing.
                    argv[i] = "";
                    break;

                case 'r':
                    // Encrypt the credentials in the config file
                    encryptCredentials = true;
                    // Make sure wne of this will be on the command line during parsing.
                    argv[i] = "";
                    break;

                }
                // Otherwise skip over unknown switches.
        }

        
        if (! verbose)
            System.out.close();	// force dropping of all messages to console
        
        try { debugPrint("Using configuration file " + new File(configFile).getCanonicalPath());
        } catch (Exception e) { logThrowable(e);
        }
        debugPrint ("Using configuration file character set " + configEncoding);
        logFormatted ("IdsPVLListing1", null);
        logFormatted ("IdsPVLListing2", null);

        for(i=0; i<argv.length; ++i)
        {
            String s = argv [ i ];

            if(s.startsWith("[") || s.startsWith("<"))
            {
                Vector v = new Vector();
                ++i;
                while(i<argv.length)
                {
                    s = argv [ i ];
                    if(s.startsWith("]") || s.startsWith(">"))
                        break;
                    v.addElement(s);
                    ++i;
                }

                // we expect to be at the end of the PVL now
                if(!parsePvlEntry(v))
                {
                    logFormatted ("IdsCommandLineParseError", null);
                    System.exit(-1);
                }
            }
        }

        // Add the platform information for this client.  This will
        // make sure there is a row with a target specifically for
        // this client.

        // First create a command-line vector with the platform
        // information.
        String osname = System.getProperty ("os.name").toLowerCase ();
        String locale = Logger.formatMessage ("IdsLanguage", null);

        if (osname.startsWith("windows"))
        {
            // We're on windows, no need to run an id command.
            Vector v = new Vector();
            v.addElement("-p");
            v.addElement (platformName);
            v.addElement("-v");
            v.addElement(Version.value);
            v.addElement("-l");
            v.addElement(locale);
            v.addElement("-t");
            v.addElement("LiveUpdateSeq");
            v.addElement("-z");
            v.addElement (String.valueOf (Version.buildNumber));
            // Now parse the vector and add the entry to the PVL list.
            // This call also outputs the new platform row in the PVL
            // listing in the log file.
            parsePvlEntry(v);
        }
        else
        {
            // We're on some other platform.  Run an id command to
            // check whether we're running as root.
            try
            {
                Process p = Runtime.getRuntime().exec("id");
                InputStreamReader isr = new InputStreamReader (p.getInputStream(), configEncoding);
                BufferedReader br = new BufferedReader(isr);
                String line = null;

                while((line = br.readLine()) != null)
                {
                    if(line.toLowerCase().indexOf("uid=0") == -1)
                        continue;

                    // Create a vector with the platform info so we
                    // can parse the vector and build a platform row
                    // for a target specific to this client.
                    Vector v = new Vector();
                    v.addElement("-p");
                    v.addElement (platformName);
                    v.addElement("-v");
                    v.addElement(Version.value);
                    v.addElement("-l");
                    v.addElement(locale);
                    v.addElement("-t");
                    v.addElement("LiveUpdateSeq");
                    v.addElement("-z");
                    v.addElement (String.valueOf (Version.buildNumber));
                    // Now parse the vector and add the entry to the PVL list.
                    // This call also outputs the new platform row in the PVL
                    // listing in the log file.
                    parsePvlEntry(v);
                    break;
                }

                br.close();
                isr.close();
            }
            catch(Exception e)
            {
                logException (e);
            }
        }
        return true;
    }


    /* ----------------------------------------------------------------------
     * encryptCredentials
     * ----------------------------------------------------------------------
     * Moves the credentials to their ":ENC" keys and then saves them to the
     * settings file, then exits.
     * Does nothing if "encryptCredentials" flag is false.
     */
    public void encryptCredentials()
    {
	if(!encryptCredentials)
	    return;

	debugPrint("Encrypting username/password settings found in config file " + configFile);

	try
	{
            // Load config file into "settings" object
	    settings = new ConfigProperties(configEncoding);
	    FileInputStream fis = new FileInputStream (configFile);
	    settings.load(fis);
	    fis.close();

            // Store the plain settings under their ":ENC"
            // version, and then delete the original one
	    String [] pnames = {"login", "password","proxyusername", "proxypassword"};
	    String s = null;
            int i;
	    for(i=0;i<pnames.length;++i)
	    {
		if((s = settings.getProperty(pnames[i])) != null)
		{
		    settings.put(pnames[i] + ":ENC", s);
		    settings.remove(pnames[i]);
		}
	    }

            // Drop out our changed settings to the config file
	    FileOutputStream fos = new FileOutputStream (configFile);
	    settings.saveConfig (fos, null);
            fos.close();
	}
	catch(Exception e)
	{
	    debugPrint ("There was an error during config file encryption");
	    logException (e);
	    System.exit (-1);
	}

	System.exit (0);

    } // encryptCredentials



    /* ----------------------------------------------------------------------
     * loadSettings
     * ----------------------------------------------------------------------
     * Load settings from the config file.
     */
    public boolean loadSettings()
    {
        int configNotFound = 0;
        /* Open settings file. */
        settings = new ConfigProperties(configEncoding);
        
        try {
            File configFileObj = new File (configFile);
            if (configFileObj.isFile()) {
                try (FileInputStream fis = new FileInputStream (configFile)) {
                    settings.load (fis);
                }
            }
            else {
                configNotFound = 1;
                debugPrint("The liveupdate settings file " + Utils.canonicalPathOf(configFileObj) + " was not found.");
                debugPrint("JLU will revert to use default settings values");
            }

            if (useCommandLineConfig) {
                // We are using the configuration file given on the command line,
                // but the possibility exists that the settings it contains will not be used and the default
                // configuration file will be used instead.
                if (isConfigSwappingAllowed ()) {
                    // Clear useCommandLineConfig so that cleanup keeps the AllowConfigurationOverride setting.
                    settings.put ("AllowConfigurationOverride", "false");
                    useCommandLineConfig = false;
                    configFile = ConfigurationFolder.getConfigFile ();
                    configFileObj = new File (configFile);
                    if (configFileObj.isFile()) {
                        try (FileInputStream fis = new FileInputStream (configFile)) {
                            settings = new ConfigProperties (configEncoding);
                            settings.load (fis);
                        }
                    }
                    else {
                        configNotFound = 1;
                        debugPrint("The liveupdate settings file " + Utils.canonicalPathOf(configFileObj) + " was not found.");
                        debugPrint("JLU will revert to use default settings values");
                    }
                    loadSesaOverrides (); // override fields with the ones provided by SESA.
                }
                else {
                    // Read the default config file to find out if the override is allowed.
                    String remoteConfigFile = null;
                    
                    try {
                        remoteConfigFile = ConfigurationFolder.getConfigFile ();
                    }
                    catch (Exception e) {
                        logThrowable (e);
                        debugPrint ("There were problems getting path to shared liveupdate.conf file");
                    }
                    
                    if (remoteConfigFile != null) {
                        configFileObj = new File (remoteConfigFile);
                        if (configFileObj.isFile()) {
                            // OK load in the settings temporarily so we can see what the value of "AllowConfigurationOverride" is set to
                            ConfigProperties tempSettings = new ConfigProperties (configEncoding);
                            try (FileInputStream fis = new FileInputStream (remoteConfigFile)) {
                                tempSettings.load (fis);
                            }
                            String allowSwap = tempSettings.getProperty ("AllowConfigurationOverride");
                            
                            if (allowSwap != null) {
                                settings.put ("AllowConfigurationOverride", allowSwap);
                                if (! allowSwap.equalsIgnoreCase ("true")) {
                                    // The override is not allowed: use the default config file instead.
                                    useCommandLineConfig = false;
                                    try (FileInputStream fis = new FileInputStream (remoteConfigFile)) {
                                        settings = new ConfigProperties (configEncoding);
                                        settings.load (fis);
                                    }
                                    configFile = remoteConfigFile;
                                    loadSesaOverrides ();
                                }
                            }
                        }
                        else {
                            configNotFound = 1;
                            debugPrint("The liveupdate settings file " + Utils.canonicalPathOf(configFileObj) + " was not found.");
                            debugPrint("JLU will revert to use default settings values");
                        }
                    }
                }
            }
            else
                // What SESA provides overrides whatever is set in liveupdate.conf
                loadSesaOverrides ();
        }
        catch (Exception e) {
            logThrowable (e);
            debugPrint("An error was encountered when reading in the liveupdate.conf file");
            settings = null;
            return false;
        }

        String log = settings.getProperty ("logfile");
        if ((log == null || log.length() == 0) && configNotFound == 1) {
            // set it to the default for whatever platform we are on
            String osname = System.getProperty ("os.name").toLowerCase ();
            try {
                if (osname.startsWith ("windows")) {
                    // configs go to the common data directory
                    String configFolder = ConfigurationFolder.getConfigFolder ();
                    settings.put ("logfile", configFolder + File.separator + "liveupdt.log" );
                }
                else {
                    String installFolder = ConfigurationFolder.getInstallDir (configEncoding);
                    settings.put ("logfile", installFolder + File.separator + "liveupdt.log" );
                }
            }
            catch (Exception e) {
                debugPrint ("Unable to determine default logfile setting.");
                logThrowable (e);
            }
        }

        Logger.initialize (settings.getProperty ("logfile"), configEncoding, verbose);
        logFormatted ("IdsJavaVersion", new Object[] { System.getProperty ("java.version") });
        logLine (System.getProperty ("os.name") + " " + System.getProperty ("os.version"));
        logFormatted ("IdsJavaLiveUpdateVersion", new Object [] { Version.value, new Integer (Version.buildNumber) });
        
        /*
         * Locate jlu.jar, the java client driver.
         */
        if(!findJluJar()) 
        {
            logFormatted ("IdsJluJarNotFoundError", null);
            return false;
        }
        
        /*
         * Login settings
         */
	this.hostList = new HostList(settings);
	this.hostList.loadHosts();
        
        proxyHost = settings.getProperty ("proxy");
        proxyUser = settings.getProperty ("proxyusername:ENC");
        if(proxyUser == null || proxyUser.length() == 0)
            proxyUser = settings.getProperty ("proxyusername");
        proxyPassword = settings.getProperty ("proxypassword:ENC");
        if(proxyPassword == null || proxyPassword.length() == 0)
            proxyPassword = settings.getProperty ("proxypassword");
        
        if(proxyHost != null)
        {
            /* Parse proxy URL in format "host[:port]" */
            int colonIndex = proxyHost.indexOf (':');
            if(colonIndex >= 0)
            {
                String portnum = proxyHost.substring (colonIndex + 1); proxyHost = proxyHost.substring (0, colonIndex);
                try
                {
                    proxyPort = Integer.parseInt (portnum);
                }
                catch (NumberFormatException nfe)
                {
                    logFormatted ("IdsInvalidProxyPortValueError", new Object[] { portnum });
                    logException (nfe);
                    return false;
                }
            }
            
            /* Display proxy server to be used */
            debugPrint("Using proxy " + proxyHost + " (port " + proxyPort + ")");
        }
        
        /*
         * Working directories
         */
        workDirPath = settings.getProperty ("workdir");
        if(workDirPath == null || workDirPath.length() == 0)
        {
            try
            {
               workDirPath = ConfigurationFolder.getDownloadsFolder ();
               settings.put ("workdir", workDirPath);
               logFormatted ("IdsNoWorkingDirSpecifiedError2", new Object [] { workDirPath } );
            }
            catch (Exception e)
            {
                logException (e);
                logFormatted ("IdsNoWorkingDirSpecifiedError", null);
                return false;
            }
        }
        workDir = new File (workDirPath);
        if(!workDir.exists())
        {
            workDir.mkdirs();
            sessionDir = workDir;
        }
        if(!workDir.isDirectory())
        {
            logFormatted ("IdsInvalidWorkingDir", new Object[] { workDirPath });
            return false;
        }
        if(sessionDir == null)
        {
            sessionDir = new File (uniqueChildPath (workDir));
            if(! sessionDir.mkdir())
            {
                logFormatted ("IdsWorkingDirCreationError", new Object [] { Utils.canonicalPathOf(sessionDir) });
                return false;
            }
        }
        
        //--------------------------------------------------------------------
        // JIT.
        
        // S390 OS/390 specific code.
        String osprop = System.getProperty("os.name");
        if((osprop != null) && (osprop.startsWith("OS/390")))
        {
            String jit = System.getProperty("java.compiler");
            if (jit != null) {
            	jit = jit.trim().toLowerCase();
            }
            if ((jit != null) && (jit.startsWith("none") != true) &&  (jit.compareTo("") != 0)) {
            	// A JIT is in place, so authentication is switched off.
            	logFormatted ("IdsJitDetected", null);
            	logFormatted ("IdsS390NoAuth", null);
            	securityVerifier.applyAuthSwitch (false);
            }
        }
        
        /*
         * Connection timeout
         */
        String connectionTimeout = settings.getProperty("connectionTimeout");
        if (connectionTimeout != null && connectionTimeout.length() != 0)
        {
            try
            {
                // Value is used in milliseconds
                connectTimeout = Integer.parseInt(connectionTimeout);
            } catch(NumberFormatException nfe)
            {
                logFormatted ("IdsInvalidSocketConnectValue", new Object[] { connectionTimeout });
                logException(nfe);
            }
        }
        
        /*
         * Connection read timeout
         */
        String connectReadTimeout = settings.getProperty("connectionReadTimeout");
        if(connectReadTimeout != null && connectReadTimeout.length() != 0)
        {
            try
            {
                // Value is used in milliseconds
                readTimeout = Integer.parseInt(connectReadTimeout);
                // A zero timeout is replaced by one second.
                if(readTimeout == 0)
                {
                    readTimeout += 1000;
                }
            }
            catch(NumberFormatException nfe)
            {
                logFormatted ("IdsInvalidSocketConnectReadValue", new Object[] { connectReadTimeout });
                logException(nfe);
            }
        }

        /*
         * Maximum Log size
         */
        String maxLogSizeStr = settings.getProperty("maximumLogFileSize");
        if(maxLogSizeStr != null && maxLogSizeStr.length() != 0)
        {
            try
            {
		        maxLogSize = Integer.parseInt(maxLogSizeStr);
            }
            catch(NumberFormatException nfe)
            {
                logFormatted ("IdsInvalidMaxLogFileValue", new Object[] { maxLogSizeStr });
                logException(nfe);
            }
        }     
        
        return true;

    } // loadSettings


    /* ----------------------------------------------------------------------
     * verifySecurityJar
     * ----------------------------------------------------------------------
     * If the "disableSecurityJar" setting names a security jar
     * (lusecurity.jar), extracts and authenticates it and checks the
     * lusecurity.conf file it contains:
     *
     *   security   = only "0" goes on with the checks below
     *   expiresUTC = expiration time in milliseconds since January 1, 1970 GMT,
     *                at most six months after the catalog dates
     *   system/<n>/requiredClientMachineName = machine name that we can run on
     *   system/<n>/requiredClientIP = <address>/<mask> ("\" may replace "/"),
     *                the mask must be at least 24
     *
     * If this machine matches one of the "system" entries, authentication
     * is disabled.  Returns 0 on success, otherwise an error code.
     */     
    public int verifySecurityJar ()
    {
        int returnValue = 0;
        
        String securityJarPath = settings.getProperty ("disableSecurityJar");
        
        securityVerifier.setAuthEnabled (verbose);
        
        if ((securityJarPath != null) && (securityJarPath.length() != 0)) {
            debugPrint ("Processing the Security Jar file " + securityJarPath);
            File tempDir = new File (uniqueChildPath (getSessionDir ()));
            //Get the name of the provided lusecurity.jar
            File securityJar = new File (securityJarPath);
            Object[] msgArgs = new Object[1];
            msgArgs[0] = Utils.canonicalPathOf (tempDir);
            if (! tempDir.mkdir ()) {
                logFormatted ("IdsNoSecurityTempCreationError", msgArgs);
                return -1;
            }
            //Uncompress the lusecurity.jar file into its temp directory
            if (! unzip (securityJar, tempDir)) {
                logFormatted ("IdsNoSecurityJarExtractError", null);  
                return -1;
            }
            // OK we have the jar unzipped, now it's time to validate it
            debugPrint ("Authenticating lusecurity.conf file");
            returnValue = securityVerifier.loadGuards (tempDir);
            if (returnValue != 0) {
                return returnValue;
            }
            String [] fileArray = tempDir.list ();
            File personalFileToVerify = null;
            for (int j = 0; j < fileArray.length; j++) {
                // get the lusecurity package
                if (fileArray[j].equalsIgnoreCase ("lusecurity.conf")) {
                    // This is the lusecurity.conf file that we'll analyse
                    personalFileToVerify = new File (tempDir, fileArray[j]);
                }
            }
            if (personalFileToVerify == null) {
                return -1;
            }
            returnValue = securityVerifier.verifyPackage (personalFileToVerify);
            if (returnValue != 0) {
                return returnValue;
            }
            // OK, we can now process the individual lusecurity.conf fields
            ConfigProperties security = new ConfigProperties ("UTF-8");
            try {
                if (! personalFileToVerify.isFile()) {
                    // This is serious, it means we couldn't process the lusecurity package
                    msgArgs = new Object [1];
                    msgArgs[0] = "lusecurity.conf";
                    logFormatted ("IdsNoSecurityLuSecurityParseError", msgArgs);  
                    return -1;
                }
                FileInputStream fis = new FileInputStream (personalFileToVerify);
                security.load (fis);
                fis.close ();
            }
            catch (Exception e) {
                logException (e);
                // This is serious, it means we couldn't process the lusecurity package
                msgArgs = new Object [1];
                msgArgs[0] = "lusecurity.conf";
                logFormatted ("IdsNoSecurityLuSecurityParseError", msgArgs); 
                return -1;
            }
            // 1. Process the security field
            String securityEnabled = security.getProperty ("security");
            // 2. Process the expiresUTC field
            String lastDate = security.getProperty ("expiresUTC");
            if ((securityEnabled != null) && (lastDate != null)) {
                //Trim values
                securityEnabled = securityEnabled.trim ();
                lastDate = lastDate.trim ();
                if (securityEnabled.compareTo ("0") != 0) {
                    // The feature is disabled so return OK 
                    msgArgs = new Object [1];
                    msgArgs[0] = "lusecurity.conf";
                    logFormatted ("IdsNoSecurityEnabled", msgArgs); 
                    return 0;
                }
                try {
                    Date todayDate = new Date ();
                    Date expiresDate = new Date ();
                    // Six months of 30 days in milliseconds; the expiration date may not be more
                    // than this after any of the catalog dates.
                    long maxDiff = 15552000000L; 
                    expiresDate.setTime (Long.parseLong (lastDate));
                    if (todayDate.after (expiresDate)) {
                        // The expiration date has passed
                        msgArgs = new Object [1];
                        msgArgs[0] = "lusecurity.conf";
                        logFormatted ("IdsNoSecurityExpiredError", msgArgs); 
                        return -1;
                    }
                    // 2.1 Now extract the date fields from all the catalogs and see if the date in lusecurity.conf
                    // is not more than six months after them
                    Vector v = securityVerifier.collectEntries(tempDir);
                    for(int i=0;i<v.size();++i) {
                        Date entryDate = (Date) v.elementAt(i);
                        if ((expiresDate.getTime() - entryDate.getTime()) > maxDiff) {
                            logFormatted ("IdsNoSecurityInvalidExpirationValue", null); 
                            return -1;
                        }
                    }
                }
                catch (Exception e) {
                    logException (e);
                    return -1;
                }
                // 3. Check that the security fields apply to this machine ( [system] - requiredClientMachineName and requiredClientIP  )
                try {
                    // 3.1 Get the name of the local host
                    String hostname = InetAddress.getLocalHost().getHostName();
                    msgArgs =  new Object [1];
                    msgArgs[0] = hostname;
                    logFormatted ("IdsNoSecurityHostName", msgArgs);
                    // 3.2 Query for all the system entry fields, based on the hostname and IP address
                    for(int index=0;index<20;++index) {
                        String requiredClientMachineName = security.getProperty ("system/" + index + "/requiredClientMachineName");
                        String requiredClientIP = security.getProperty ("system/" + index + "/requiredClientIP");
                        if ((requiredClientMachineName != null) && (requiredClientIP != null) && requiredClientMachineName.equalsIgnoreCase (hostname)) {
                            // ok, we're on the list but is it for the right IP address as well
                            byte[] requiredAddress = new byte[4];
                            int slashIndex = 0;
                            if (((slashIndex = requiredClientIP.indexOf ("/")) != -1) || ((slashIndex = requiredClientIP.indexOf ("\\")) != -1)) {
                                int mask = Integer.valueOf (requiredClientIP.substring (slashIndex + 1)).intValue ();
                                if (mask >= 24) {
                                    String requiredClientIPPart = requiredClientIP.substring (0, slashIndex);
                                    // Get the four bytes from the String
                                    StringTokenizer stb = new StringTokenizer (requiredClientIPPart, ".");
                                    for (int i = 0; i < 4; ++i) {
                                        if (stb.hasMoreTokens())
                                            requiredAddress[i] = Integer.valueOf (stb.nextToken()).byteValue();
                                    }
                                    InetAddress[] inetAddressArray = InetAddress.getAllByName (hostname);                                                     
                                    //Print out all possible values
                                    for (int i = 0; i < inetAddressArray.length; ++i) {
                                        msgArgs =  new Object [1];
                                        msgArgs[0] = inetAddressArray[i].toString();
                                        logFormatted ("IdsNoSecurityIPName", msgArgs);
                                    }
                                    // Compare the network part of every IP of the hostname with the required one
                                    for (int i = 0; i < inetAddressArray.length; ++i) {
                                        byte[] hostAddress = inetAddressArray[i].getAddress ();
                                        int cidrFromInput =  (  0x000000ff & (int)requiredAddress[3] |
                                                                ( 0x000000ff & (int)requiredAddress[2] ) << 8  |
                                                                ( 0x000000ff & (int)requiredAddress[1] ) << 16 |
                                                                ( 0x000000ff & (int)requiredAddress[0] ) << 24);
                                        cidrFromInput = cidrFromInput >> (32-mask);   
                                        int cidrFromHostname =  (   0x000000ff & (int)hostAddress[3] |
                                                                    ( 0x000000ff & (int)hostAddress[2] ) << 8  |
                                                                    ( 0x000000ff & (int)hostAddress[1] ) << 16 |
                                                                    ( 0x000000ff & (int)hostAddress[0] ) << 24);
                                        cidrFromHostname = cidrFromHostname >> (32-mask);
                                        if (cidrFromInput == cidrFromHostname) {
                                            // This IP meets the CIDR requirement
                                            securityVerifier.disable ();                         
                                            logFormatted ("IdsNoSecurityCheckPassWarning1", null); 
                                            logFormatted ("IdsNoSecurityCheckPassWarning1", null); 
                                            logFormatted ("IdsNoSecurityCheckPassWarning2", null);
                                            logFormatted ("IdsNoSecurityCheckPassWarning1", null); 
                                            logFormatted ("IdsNoSecurityCheckPassWarning1", null); 
                                            logFormatted ("IdsNoSecurityCheckPassWarning3", null); 
                                            return 0;
                                        }
                                    } // for inetAddressArray.length
                                } // if mask
                                else {
                                    msgArgs = new Object [1];
                                    msgArgs[0] = requiredClientMachineName;
                                    logFormatted ("IdsNoSecurityInvalidIPRange", msgArgs);  
                                }
                            } // if slash index
                        } // if hostnames are the same
                    }
                    // No entry matches this host
                    logFormatted ("IdsNoSecurityHostAndIPCheckErr", msgArgs);  
                    return -1;
                }
                catch (Exception e) {
                    logException (e);
                    return -1;
                }
            } // if one of the mandatory values is not present (cannot be null)
            logFormatted ("IdsNoSecurityPropMissing", null);  
            return -1;
        } // if config says we should process the security jar file
        
        return returnValue;
    }
    
    /* ----------------------------------------------------------------------
     * downloadTriArchive
     * ----------------------------------------------------------------------
     * Download the liveupdt.tri file from server.  Tries each host entry
     * until one works.
     */
    public boolean downloadTriArchive()
    {
        sendSessionStart ();

	File archiveFile = new File(getSessionDir(), "livetri.zip");

        RemoteAccessEntry host;

	for( host = hostList.firstHost(); host != null; host = hostList.nextHost() )
	{
	    setCurrentHost(host);
            
	    if(downloadResource("livetri.zip", archiveFile))
            {
                sendServerSelection (true, host.host);
                return true;
            }
            else
            {
                sendServerSelection (false, host.host);
            }
	}

        sendSessionEnd (false, -2001);
	return false;

    } // downloadTriArchive



    /* ----------------------------------------------------------------------
     * extractTriArchive
     * ----------------------------------------------------------------------
     * Extract liveupdt.tri from archive.
     */
    public int extractTriArchive()
    {
	File archiveFile = new File(getSessionDir(), "livetri.zip");
	if(!unzip(archiveFile, getSessionDir()))
	    return -1;


        String [] fileList = getSessionDir().list();
        int i;
        for(i = 0; i < fileList.length; ++i)
            if (fileList[i].equalsIgnoreCase ("liveupdt.tri"))
            {
                catalogFile = new File (getSessionDir(), fileList[i]);
                securityVerifier.unloadGuards();
                return securityVerifier.loadGuards (getSessionDir());
            }

	return -1;

    } // extractTriArchive



    /* ----------------------------------------------------------------------
     * parseCatalog
     * ----------------------------------------------------------------------
     * Parse the catalog.
     */
    public boolean parseCatalog()
    {
	if(catalogFile == null)
        {
            sendSessionEnd (false, -2002);
	    return false;
        }

	if(!catalogFile.isFile())
        {
            sendSessionEnd (false, -2002);
	    return false;
        }

	debugPrint("Parsing catalog file ...");

	catalog = new ItemList (); // reset structure

	ItemListLoader loader = new ItemListLoader (catalog, pvlEntries, catalogFile);
	loader.parse();

	return true;

    } // parseCatalog



    /* ----------------------------------------------------------------------
     * processCatalogItems
     * ----------------------------------------------------------------------
     * Downloads and performs all updates in the catalog, or writes the list
     * of available updates if "listAvailableOnly" is set.
     */
    public int processCatalogItems()
    {
        int ret = 0;

	if(catalog != null)
	{
	    Vector items = catalog.getItems();

            if (listAvailableOnly) {
                try (FileOutputStream fos = new FileOutputStream (availableListFile);
                     BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (fos, "UTF-8"))) {
                    String  newline = System.getProperty ("line.separator");

                    for (int i = 0; i < items.size (); i++) {
                        ItemEntry entry = (ItemEntry)items.elementAt (i);
                        StringBuffer buffer = new StringBuffer (1000);

                        buffer.append ("[" + entry.name + "]" + newline);
                        buffer.append ("ProductName=" + Utils.reencode (entry.getValue ("ProductName"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("Version=" + Utils.reencode (entry.getValue ("Version"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("Language=" + Utils.reencode (entry.getValue ("Language"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("TypeName=" + Utils.reencode (entry.getValue ("TypeName"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("ItemName=" + Utils.reencode (entry.getValue ("ItemName"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("ItemDetails=" + Utils.reencode (entry.getValue ("ItemDetails"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("FileName=" + Utils.reencode (entry.getValue ("FileName"), "ISO-8859-1", "UTF-8") + newline);
                        buffer.append ("Size=" + Utils.reencode (entry.getValue ("Size"), "ISO-8859-1", "UTF-8") + newline);
                        // Write it out.
                        char[] tmp = new String (buffer).toCharArray ();
                        bw.write (tmp, 0, tmp.length);
                        bw.newLine ();
                    }

                    bw.flush ();
                    bw.close ();
                    fos.close ();
                    ret = 0;
                }
                catch (Exception e) {
                    ret = -1;
                    logFormatted ("IdsAvailListError", new Object [] { availableListFile, e.getMessage () });
                }
            }
            else {
                int j;
                totalProducts = items.size ();
                remainingProducts = totalProducts;
                for (j = 0; j < items.size(); ++j)
                {
                    ItemEntry item = (ItemEntry)items.elementAt (j);
                    String productName = item.getValue ("ProductName");
                    try {
                        if (productName != null)
                            productName = Utils.reencode (productName, "ISO-8859-1", "UTF-8");
                    }
                    catch (Exception e) {
                        logException (e);
                    }
                    // We process all updates except for the platform first
                    if ((productName != null) && (productName.equals(platformName) == true))
                        continue;

                    int itemResult = processItem(item);

                    if(itemResult != 0)
                    {
                        ret = itemResult;
                        if (itemResult == 100) {
                            remainingProducts--;
                            sendProductUpdate (true, item.getValue("ProductName"), item.getValue("Version"), item.getValue("Language"), 
                                                 item.getValue("ItemSeqName"), item.getValue("FileName"), getPvlItemId (item), 
                                                 item.getValue("SequenceNumber"), itemResult, toEventCode (itemResult), currentHost.host);
                        }
                        else {
                            sendProductUpdate (false, item.getValue("ProductName"), item.getValue("Version"), item.getValue("Language"),
                                                 item.getValue("ItemSeqName"), item.getValue("FileName"), getPvlItemId (item),
                                                 item.getValue("SequenceNumber"), itemResult, toEventCode (itemResult), currentHost.host);
                            break;
                        }
                    }
                    else {
                        remainingProducts--;
                        sendProductUpdate (true, item.getValue("ProductName"), item.getValue("Version"), item.getValue("Language"),
                                                 item.getValue("ItemSeqName"), item.getValue("FileName"), getPvlItemId (item),
                                                 item.getValue("SequenceNumber"), itemResult, toEventCode (itemResult), currentHost.host);
                    }
                }

                for (j = 0; j < items.size(); ++j)
                {
                    ItemEntry item = (ItemEntry)items.elementAt (j);
                    String productName = item.getValue ("ProductName");
                    try {
                        if (productName != null)
                            productName = Utils.reencode (productName, "ISO-8859-1", "UTF-8");
                    }
                    catch (Exception e) {
                        logException (e);
                    }
                    // We process the platform last
                    if ((productName == null) || (productName.equals(platformName) != true))
                        continue;

                    int itemResult = processItem(item);
                    if ((itemResult != 0) && (itemResult != 100)) {
                        // Report the platform error unless an earlier item already failed
                        if ((ret == 0) || (ret == 100))
                            ret = itemResult;
                        sendProductUpdate (false, item.getValue("ProductName"), item.getValue("Version"), item.getValue("Language"),
                                                 item.getValue("ItemSeqName"), item.getValue("FileName"), getPvlItemId (item),
                                                 item.getValue("SequenceNumber"), itemResult, toEventCode (itemResult), currentHost.host);
                        break;
                    }
                    remainingProducts--;
                    sendProductUpdate (true, item.getValue("ProductName"), item.getValue("Version"), item.getValue("Language"),
                                             item.getValue("ItemSeqName"), item.getValue("FileName"), getPvlItemId (item), item.getValue("SequenceNumber"),
                                             itemResult, toEventCode (itemResult), currentHost.host);
                    break;
                }
            }
	}

	return ret;

    } // processCatalogItems



    /* ----------------------------------------------------------------------
     * cleanUp
     * ----------------------------------------------------------------------
     * Cleanup.
     */
    public void cleanUp()
    {
        if(sessionDir != null)
        {
	    Logger.truncateLog (maxLogSize, sessionDir);
            deleteRecursively(sessionDir);
        }
        if(settings != null)
        {
            if (useCommandLineConfig) {
                settings.remove ("AllowConfigurationOverride");
            }
            try {
                if(settings != null)
                {
                    try (FileOutputStream fos = new FileOutputStream(configFile)) {
                        settings.saveConfig(fos, null);
                    }
                }
            }
            catch(Exception e)
            {
                logException(e);
            }
        }
      
        if (installDirLock != null) {
            installDirLock.releaseLock();
            installDirLock = null;
        }

    } // cleanUp


    /*************************************************************************
     *************************************************************************
     ***  Private methods (file I/O)
     *************************************************************************
     *************************************************************************/



    /* ----------------------------------------------------------------------
     * downloadResource
     * ----------------------------------------------------------------------
     * Download the resource named by "resourcePath" to the file
     * named by "outputFile" using protocol specified in "currentHost"
     * attribute.
     *    Returns
     *		true  if download succeeds
     *		false otherwise; failure has been traced to log file
     */
    private boolean downloadResource(String resourcePath, File outputFile)
    {
	if(resourcePath == null || resourcePath.length() == 0)
	{
	    logFormatted ("IdsDownloadNoResourceError", null);
	    return false;
	}

	if(outputFile == null)
	{
	    logFormatted ("IdsDownloadNoOuputFileError", null);
	    return false;
	}

	try
	{
	    logFormatted ("IdsDownloadMsg", new Object[] { resourcePath, outputFile.getCanonicalPath() });
	}
	catch(Exception e)
	{
	    logException(e);
	}
        
        // Check to see if we are supposed to abort.
        if (AbortChecker.isAbortRequested()) {
            // Abort was requested, return that the download was not successful.  The caller is responsible
            // for checking if an abort was signaled for the *correct* error code.
            return false;
        }

	if(currentHost.scheme.equalsIgnoreCase("ftp"))
	    return downloadFtp(resourcePath, outputFile);
	else
	    return downloadHttp(resourcePath, outputFile);

    } // downloadResource



    /* ----------------------------------------------------------------------
     * downloadFtp
     * ----------------------------------------------------------------------
     * Helper method for "downloadResource" method.
     */
    private boolean downloadFtp(String resourcePath, File outputFile)
    {
	/* Concatenate path names, if necessary */
	if(resourcePath.charAt(0) != '/')
	{
	    String resolvedPath = null;
	    if(currentHost.path != null && currentHost.path.length() > 0)
	    {
		resolvedPath = currentHost.path;
		if(resolvedPath.charAt(0) != '/')
		    resolvedPath = "/" + resolvedPath;
		if(resolvedPath.charAt(resolvedPath.length() - 1) != '/')
		    resolvedPath += "/";
		resourcePath = resolvedPath + resourcePath;
	    }
	}

	FtpDownloader ftp = new FtpDownloader (currentHost, resourcePath, outputFile, connectTimeout, readTimeout);
	ftp.download();
	return ftp.isComplete();
        
    } // downloadFtp



    /* ----------------------------------------------------------------------
     * downloadHttp
     * ----------------------------------------------------------------------
     * Helper method for "downloadResource" method.
     * If the proxy values are set it will first try to connect without the
     * proxy credentials and in case that is not successful then it will
     * retry with them.
     */
    private boolean downloadHttp(String resourcePath, File outputFile)
    {
        HttpDownloader http = null;

        //
        // Concatenate path names, if necessary, same as what we do for FTP
        //
	if(resourcePath.charAt(0) != '/' && ! resourcePath.startsWith("http://"))
	{
	    String resolvedPath = null;
	    if(currentHost.path != null && currentHost.path.length() > 0)
	    {
		resolvedPath = currentHost.path;
		if(resolvedPath.charAt(0) != '/')
		    resolvedPath = "/" + resolvedPath;
		if(resolvedPath.charAt(resolvedPath.length() - 1) != '/')
		    resolvedPath += "/";
		resourcePath = resolvedPath + resourcePath;
	    }
	}

        if (proxyHost != null && proxyUser != null && proxyPassword != null) {
            logFormatted ("IdsSessionNoProxyAuth", null);
            //
            // First try to download without the proxy credentials
            //
            http = new HttpDownloader (currentHost, resourcePath, outputFile, proxyHost, proxyPort, null, null, connectTimeout, readTimeout);
            http.download();
            if ( http.isDone () == true)
                return true;
        }
        //
        // If that fails or the proxy credentials are not set, then use the ones from the liveupdate.conf file
        //
	http = new HttpDownloader (currentHost, resourcePath, outputFile, proxyHost, proxyPort, proxyUser, proxyPassword, connectTimeout, readTimeout);
	http.download();
        return http.isDone();
     } // downloadHttp



    /* ----------------------------------------------------------------------
     * unzip
     * ----------------------------------------------------------------------
     * Extract all entries of "zipFile" into "destinationPath".
     */
    private boolean unzip(File zipFile, File destinationPath)
    {
	try
	{
            logFormatted ("IdsUnzipMsg", new Object[] { zipFile.getName(), destinationPath.getCanonicalPath() } );

	    int filesExtracted = 0;

	    String destinationCanonical = destinationPath.getCanonicalPath();
	    String destinationPrefix = destinationCanonical.endsWith(File.separator)
	        ? destinationCanonical : destinationCanonical + File.separator;

	    ZipInputStream zis = new ZipInputStream (new FileInputStream (zipFile));

	    ZipEntry entry;
	    while( (entry = zis.getNextEntry()) != null )
	    {
                logFormatted ("IdsUnzipExtract", new Object[] { entry.getName() });

		File entryFile = new File (destinationPath, entry.getName());
                String entryCanonical = entryFile.getCanonicalPath();
                if (! entryCanonical.equals(destinationCanonical) && ! entryCanonical.startsWith(destinationPrefix))
                {
                    zis.close();
                    throw new IOException ("Zip entry is outside of the destination directory: " + entry.getName());
                }
                                
                // If we are not a directory, just create the file but if we *are* a directory, then
                // just create the directory.  The parent of a file entry may not have been created
                // yet, so it is created here if it doesn't exist.
                if(!entry.isDirectory())
                {
                    // Create the parent, if necessary
                    String parentEntry = entryFile.getParent();
                    if (parentEntry != null)
                    {
                        File parentDir = new File (parentEntry);
                        if (! parentDir.isDirectory())
                            parentDir.mkdirs();
                    }
                    // Create the new file name we are extracting to.
                    FileOutputStream fos = new FileOutputStream (entryFile);
                    byte [] inBuf = new byte [4096];
                    int    n;

                    while ((n = zis.read (inBuf)) > 0)
                        fos.write (inBuf, 0, n);

                    fos.flush();
                    fos.close();
                }
                else
                {
                    entryFile.mkdirs();
                }

		zis.closeEntry();

		++filesExtracted;
	    }

	    zis.close();

	    if(filesExtracted == 0)
            {
                logFormatted ("IdsUnzipEmptyZipError", null);
		return false;
            }
	}
	catch(Exception e)
	{
	    logException(e);
	    return false;
	}

	logFormatted ("IdsUnzipComplete", null);
	return true;

    } // unzip



    /* ----------------------------------------------------------------------
     * processItem
     * ----------------------------------------------------------------------
     * Process the catalog item described by "item".
     * Returns
     *    0 for success
     *   -1 for a general error
     *   otherwise, an error code from the package verification or the
     *   action item.
     */
    private int processItem(ItemEntry item)
    {
	int returnValue = -1;

	String fileName = item.getValue ("FileName");
	File updateFile = new File (getSessionDir(), fileName);
        String  urls = null;
        
        if (currentHost.scheme.equalsIgnoreCase("http")) {
            // "URLs" will only be asked for when we are using the http protocol.
            String  urlsParam = settings.getProperty ("urls");
            if (urlsParam != null) {
                // Make the local comparison easier.
                urlsParam = urlsParam.trim();
                if (urlsParam.equals ("1") || urlsParam.equalsIgnoreCase ("true")) {
                    // Download from the URL given by the catalog item.
                    urls = item.getValue ("URL");
                }
            }
        }

        if (urls != null) {
            if (! downloadResource(urls, updateFile))
                return returnValue;
        }
        else {
            if(! downloadResource(fileName, updateFile))
                return returnValue;
        }

        if ((returnValue = securityVerifier.verifyPackage (updateFile)) != 0) {
            return returnValue;
        }

	// Extract and intall update package.

        int ret = -1;

	File unzipPath = new File (uniqueChildPath(getSessionDir()));
        // Check to see if we are supposed to abort.
        if (AbortChecker.isAbortRequested()) {
            // Abort was requested, return that the update was not successful.  The caller is responsible
            // for checking if an abort was signaled for the *correct* error code.
            return ret;
        }

        try
        {
            if (unzipPath.mkdir ())
            {
                if (unzip (updateFile, unzipPath))
                {
                    String actionItem = item.getValue ("ActionItem");
                    if (actionItem != null) {
                        ActionHandler aHandler = null;
                        if (JavaActionItem.isJarFile (actionItem)) {
                            aHandler = new JavaActionItem (this, actionItem);
                        }
                        else {
                            aHandler = new ExecutableActionItem (this, actionItem);
                        }
                        ret = aHandler.execute (item, unzipPath);
                    }
                }
            }
	    }
        catch (Exception e) {
            logException (e);
        }
        deleteRecursively (unzipPath);

        // Check to see if we are supposed to abort.
        if (AbortChecker.isAbortRequested()) {
            // Abort was requested, return that the update was not successful.  The caller is responsible
            // for checking if an abort was signaled for the *correct* error code.
            return -1;
        }

	return ret;

    } // processItem



    /*----------------------------------------------------------------------
     * deleteRecursively
     * ----------------------------------------------------------------------
     * Delete everything under "f", unless "keepFiles" flag is true.
     */
    private void deleteRecursively(File f)
    {
        if (keepFiles)
            return;

        if (f == null)
            return;
	if (! f.isDirectory())
	    return;	// may not be there
	
	String [] paths = f.list();
	int i;
	for(i=0;i<paths.length;++i)
	{
	    File file = new File (f, paths[i]);
	    if (file.isDirectory())
		deleteRecursively(file);

	    debugPrint ("Deleting " + Utils.canonicalPathOf(file));
	    if (! file.delete())
		debugPrint ("Failed to delete " + Utils.canonicalPathOf(file));
	}
	
	debugPrint ("Removing directory " + Utils.canonicalPathOf(f));
	
	f.delete();
    }

    /* ----------------------------------------------------------------------
     * uniqueChildPath
     * ----------------------------------------------------------------------
     * Returns the local path for an unused subdirectory of "parentDir".
     */
    private static String uniqueChildPath(File parentDir)
    {
        try
        {
	    long timestamp = System.currentTimeMillis();	// ms since midnight GMT, January 1, 1970

	    int counter;
	    for (counter=0; counter<1000; ++counter)
	    {
                String fileName = String.valueOf(timestamp);
		File f = new File (parentDir, fileName);
		if (!f.exists())
		{
		    return f.getCanonicalPath();
		}
		else
		{
		    timestamp += 1;
		}
	    }
        }
        catch (Exception e)
        {
            logException(e);
        }

        // No unique path found.  Returning null.
        return null;

    } // uniqueChildPath



    /*************************************************************************
     *************************************************************************
     ***  Private methods (non-I/O)
     *************************************************************************
     *************************************************************************/



    /* ----------------------------------------------------------------------
     * findJluJar
     * ----------------------------------------------------------------------
     * Locate "jlu.jar".
     *    Returns
     *		true if jlu.jar was found, or returned false otherwise
     */
    private boolean findJluJar()
    {
	debugPrint("Checking location of jlu.jar ...");

	if(settings != null)
	{
	    String jarDirectory = settings.getProperty ("jar");

	    if(jarDirectory != null)
	    {
		jarFile = new File (jarDirectory);
		if(jarFile.isFile())
		{
		    debugPrint ("Found " + Utils.canonicalPathOf(jarFile));
		    return true;
		}
	    }
	}

        try
        {
            // Get the installation directory.
            String installDirStr = ConfigurationFolder.getInstallDir (configEncoding); 
            if (installDirStr != null) {
                debugPrint ("Java LiveUpdate directory is " + installDirStr);
    	        File installDir = new File (installDirStr);
    	        if(installDir.isDirectory())
    	        {
    	            jarFile = new File (installDir,"jlu.jar");
    	            if(jarFile.isFile())
    	            {
                        debugPrint ("Found " + Utils.canonicalPathOf(jarFile));
    	                return true;
    	            }
    	            else {
                        debugPrint ("File not found " + Utils.canonicalPathOf(jarFile));
                    }
    	        }
                else {
                    debugPrint ("Directory not found " + Utils.canonicalPathOf(installDir));
                }
            }
	}
        catch (Exception e)
        {
            logThrowable (e);
        }

	jarFile = null;
	return false;

    } // findJluJar



    /*************************************************************************
     *************************************************************************
     ***  Static Private methods (parsing command line)
     *************************************************************************
     *************************************************************************/



    /* ----------------------------------------------------------------------
     * findOptionEnd
     * ----------------------------------------------------------------------
     * Return index of first element that starts with '-', starting
     * at index "start".
     */
    private static int findOptionEnd(Vector v, int start)
    {
        int i = start;
        while (i < v.size() && !((String)v.elementAt(i)).startsWith ("-"))
            ++i;

        return i;

    } // findOptionEnd



    /* ----------------------------------------------------------------------
     * joinValues
     * ----------------------------------------------------------------------
     * Joins the elements from "start" to "end" separated by spaces.
     */
    private static String joinValues(Vector v, int start, int end)
    {
        StringBuffer sb = new StringBuffer();

        int i;
        for(i=start; i<=end; ++i)
        {
            if (i != start)
                sb.append (' ');
            sb.append ((String)v.elementAt(i));
        }

        return sb.toString();

    } // joinValues



    /* ----------------------------------------------------------------------
     * parsePvlEntry
     * ----------------------------------------------------------------------
     * Creates a new ProductIdentity(...) object based on this PVL entry.
     */
    private boolean parsePvlEntry(Vector v)
    {
	String productName = null;
	String language = null;
	String version = null;
	String typeName = null;
	int sequenceNumber = 0;

        int i = 0;

        while(i<v.size())
        {
            String s = (String)v.elementAt(i);

            if(s.length() > 0 && s.charAt(0) == '-')
            {
                char ch = 0;
                if(s.length() > 1)
                    ch = Character.toLowerCase (s.charAt(1));
                
                if(ch == 0)
                {
                    debugPrint ("Unspecified field. \"-\" by itself is illegal.");
                    return false;
                }
                
                if(ch != 'p' && ch != 'l' && ch != 'v' && ch != 't' && ch != 'z')
                {
                    debugPrint ("Unknown field -" + ch);
                    return false;
                }
                
                
                // find end of option arguments
                
                int valueStart = i + 1;
                int valueEnd = findOptionEnd(v, valueStart);
                
                String optionValue = joinValues(v, valueStart, valueEnd - 1);
                
                if(optionValue.equals(""))
                {
                    debugPrint ("error: -" + ch + " missing a required parameter.");
                    return false;
                }
                
                switch(ch)
                {
                    case 'p':
                        productName = optionValue;
                        break;
                        
                    case 'l':
                        language = optionValue;
                        break;
                        
                    case 'v':
                        version = optionValue;
                        break;
                        
                    case 't':
                        typeName = optionValue;
                        break;
                        
                    case 'z':
                        try
                        {
                            sequenceNumber = Integer.parseInt (optionValue);
                        }
                        catch(NumberFormatException nfe)
                        {
                            debugPrint ("Number format exception: \"" + optionValue + "\"");
                            return false;
                        }
                        break;
                        
                    default:
                        debugPrint ("Unknown field -" + ch);
                        return false;
                }

                i = valueEnd;
            }
            else
            {
                debugPrint ("Unexpected value in PVL, skipping...");
                return false;
            }
        }

        logLine("  " +
              productName + ", " +
              version + ", " +
              language + ", " +
              typeName + ", " +
              sequenceNumber);

	if(productName == null || language == null || version == null)
            return false;

        pvlEntries.addElement(new ProductIdentity(productName, language, version, typeName, sequenceNumber));

	return true;

    } // parsePvlEntry




    /*************************************************************************
     *************************************************************************
     ***  Private Trivial methods
     *************************************************************************
     *************************************************************************/



    private final File getSessionDir()
    {
	return sessionDir;
    }

    private final void setCurrentHost(RemoteAccessEntry host)
    {
        currentHost = host;
    }

    private static final void logFormatted(String key, Object[] varargs)
    {
        Logger.logFormatted (key, varargs);
    }

    private static final void logLine(String text)
    {
        Logger.logLine (text);
    }

    private static final void logException(Throwable exception)
    {
        Logger.logException (exception);
    }

    private final void debugPrint(String text)
    {
	if(verbose)
	    System.out.println(text);
    }

    private final void logThrowable(Throwable exception)
    {
        Logger.printExceptionToConsole (exception);
    }

    public File getJarFile ()
    {
        return jarFile;
    }

    public String getPlatformName ()
    {
        return platformName;
    }

    public String getEncoding ()
    {
        return configEncoding;
    }

   /* ----------------------------------------------------------------------
     * sendSessionStart
     * ----------------------------------------------------------------------
     * Sends "Sesa session start" event to SESA notifying them of the initiation
     * of this JLU session to download updates starting from this point on.
     */
    public void sendSessionStart ()
    {
        try
        {
           if (sesaProvider == null)
           {
              if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported())
              {
                 sesaProvider = new JluToSesaHolder();
              }
              if (sesaProvider == null)
              {
                 return;
              }
           }
   
           JluToSesa jluToSesa = sesaProvider.getJluToSesa ();
           if (jluToSesa == null) {
              return;
           }
           
           jluToSesa.sendSessionStartEvent (267021);
        }
        catch (Exception e) {
            // If we encounter a problem, its ok.  We don't use it in that case.  Just
            // bail and continue processing.
        }
    }
    
    /* ----------------------------------------------------------------------
     * sendSessionEnd
     * ----------------------------------------------------------------------
     * Sends "Sesa session end" event to SESA signifying the end of
     * this JLU session.  Parameter "success" is true if this JLU
     * session was completely successful, false otherwise.
     */
    public void sendSessionEnd (boolean success, int errorCode)
    {
        try
        {
           if (sesaProvider == null)
           {
              if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported())
              {
                 sesaProvider = new JluToSesaHolder();
              }
              if (sesaProvider == null)
              {
                 return;
              }
           }
   
           JluToSesa jluToSesa = sesaProvider.getJluToSesa ();
           if (jluToSesa == null) {
              return;
           }
           
           jluToSesa.sendSessionEndEvent (!success, errorCode, toEventCode (errorCode), totalProducts, totalProducts - remainingProducts, remainingProducts);
        }
        catch (Exception e) {
            // If we encounter a problem, its ok.  We don't use it in that case.  Just
            // bail and continue processing.
        }
    }
    
    /* ----------------------------------------------------------------------
     * sendServerSelection
     * ----------------------------------------------------------------------
     * Sends "Sesa server selection" event to SESA, reports the result
     * of JLU's attempt to choose a working server.
     */
    public void sendServerSelection (boolean success, String serverName)
    {
        try
        {
           if (sesaProvider == null)
           {
              if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported())
              {
                 sesaProvider = new JluToSesaHolder();
              }
              if (sesaProvider == null)
              {
                 return;
              }
           }
   
           JluToSesa jluToSesa = sesaProvider.getJluToSesa ();
           if (jluToSesa == null) {
              return;
           }

           jluToSesa.sendServerSelectionEvent (!success, serverName);
        }
        catch (Exception e) {
            // If we encounter a problem, its ok.  We don't use it in that case.  Just
            // bail and continue processing.
        }
    }

   /* ----------------------------------------------------------------------
     * sendProductUpdate
     * ----------------------------------------------------------------------
     * Sends "Sesa product update" event to SESA for the specified
     * product and with the provided results.
     */
    public void sendProductUpdate (boolean success, String productName, String version, String language, 
                                             String seqName, String filename, String pvlid, 
                                             String seqNumber, int result, int eventCode, String hostName)
    {
        try
        {
           if (sesaProvider == null)
           {
              if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported())
              {
                 sesaProvider = new JluToSesaHolder();
              }
              if (sesaProvider == null)
              {
                 return;
              }
           }
   
           JluToSesa jluToSesa = sesaProvider.getJluToSesa ();
           if (jluToSesa == null) {
              return;
           }

           jluToSesa.sendProductUpdateEvent (!success, productName, version, language, seqName, filename, pvlid, seqNumber, result, eventCode, hostName);
        }
        catch (Exception e) {
            // If we encounter a problem, its ok.  We don't use it in that case.  Just
            // bail and continue processing.
        }
    }


    /* ----------------------------------------------------------------------
     * getPvlItemId
     * ----------------------------------------------------------------------
     * Returns the sequence number of the last PVL entry that matches the
     * item's product name, version, language and (if the entry has one)
     * type name, or an empty string if none matches.
     */    
    public String getPvlItemId (ItemEntry item)
    {
        String  result = "";

        for (int i = 0; i < pvlEntries.size(); i++) {
            ProductIdentity pvl = (ProductIdentity)(pvlEntries.elementAt (i));
            try {
                String ipn = Utils.reencode (item.getValue ("ProductName"), "ISO-8859-1", "UTF-8");
                if (pvl.getProductName ().equalsIgnoreCase (ipn) == true) {
                    String v = Utils.reencode (item.getValue ("Version"), "ISO-8859-1", "UTF-8");
                    if (pvl.getVersion ().equalsIgnoreCase (v) == true) {
                        String l = Utils.reencode (item.getValue ("Language"), "ISO-8859-1", "UTF-8");
                        if (pvl.getLanguage ().equalsIgnoreCase (l) == true) {
                            String seq = Utils.reencode (item.getValue ("ItemSeqName"), "ISO-8859-1", "UTF-8");
                            String type = pvl.getTypeName ();
                            if ((type == null) || type.equalsIgnoreCase (seq) == true) {
                                Long  lSeqNumber = new Long (pvl.getSequenceNumber ());
                                result = lSeqNumber.toString();
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
            }
        }

        return result;
    }

    
    /* Maps a JLU result code to the SESA event code. */
    private int toEventCode (int res)
    {
        int ret;


        if (res == 0)
            ret = 267023;
        else if (res == -2001)
            ret = 267024;
        else if (res == 100)
            ret = 267025;
        else if (res == 232)
            ret = 267026;
        else if (res == 233)
            ret = 267027;
        else if (res == 234)
            ret = 267034;
        else if (res == 235)
            ret = 267028;
        else if (res == 236)
            ret = 267029;
        else if (res == 237)
            ret = 267030;
        else if (res == 242)
            ret = 267031;
        else if (res == 243)
            ret = 267032;                        
        else if (res == -2002)
            ret = 267035;
        else
            ret = 267033;

        return ret;
    }

    
    /* ----------------------------------------------------------------------
     * isConfigSwappingAllowed
     * ----------------------------------------------------------------------
     * Returns true if SESA sets AllowConfigSwapping to 0, in which case the
     * default liveupdate.conf is used instead of the one given on the
     * command line.  Returns false if the property is missing, SESA is not
     * available or an error occurs.
     */
    public boolean isConfigSwappingAllowed ()
    {
        try
        {
           if (sesaProvider == null)
           {
              if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported())
              {
                 sesaProvider = new JluToSesaHolder();
              }
              if (sesaProvider == null)
              {
                  // We're not using SESA at all.
                 return false;
              }
           }
   
           JluToSesa jluToSesa = sesaProvider.getJluToSesa ();
           if (jluToSesa == null) {
              // We're not using SESA at all.
              return false;
           }
           
           String  result = jluToSesa.getConfigurationProperty ("AllowConfigSwapping");
           
           if (result != null && result.length() > 0) {
               if (result.equalsIgnoreCase ("0") == true) {
                   return true;
               }
           }
        }
        catch (Exception e) {
            // If we encounter a problem, its ok.  We don't use it in that case.  Just
            // bail and continue processing,
        }

        return false;
    }
   
   /* ----------------------------------------------------------------------
     * loadSesaOverrides
     * ----------------------------------------------------------------------
     * Replaces settings with the ones configured in SESA, if any.  If there
     * is nothing in SESA we continue with whatever is in the config file.
     */
    public void loadSesaOverrides ()
    {
        try
        {
           if (sesaProvider == null)
           {
              if (SesaInstallChecker.isInstalled() && SesaInstallChecker.isSupported())
              {
                 sesaProvider = new JluToSesaHolder();
              }
              if (sesaProvider == null)
              {
                 return;
              }
           }
   
           JluToSesa jluToSesa = sesaProvider.getJluToSesa ();
           if (jluToSesa == null) {
              return;
           }
           
           String  raw_result = jluToSesa.getConfigurationProperty ("OverrideExistingConfig");

           if ((raw_result != null) && (! raw_result.equalsIgnoreCase ("0") )) {
                clearOverrides ();
           }
           
           raw_result = jluToSesa.getConfigurationProperty ("ProxyServer");
           
           if (raw_result != null && raw_result.length() > 0) {
                String  port_only = jluToSesa.getConfigurationProperty ("ProxyServerPort");
                String  setting = (port_only == null || port_only.length() == 0) ? raw_result : raw_result + ":" + port_only;

                settings.put ("proxy", setting);

                // If we got the proxy then we might want the username and password
                raw_result = jluToSesa.getConfigurationProperty ("ProxyUsername:ENC");
                if (raw_result != null && raw_result.length() > 0) {
                    settings.put ("proxyusername:ENC", raw_result);
                    raw_result = jluToSesa.getConfigurationProperty ("ProxyPassword:ENC");
                    if (raw_result != null && raw_result.length() > 0) {
                        settings.put ("proxypassword:ENC", raw_result);
                    }
                }
           }
           raw_result = jluToSesa.getConfigurationProperty ("AllowConfigSwapping");

           if (raw_result != null && raw_result.length() > 0) {
               // AllowConfigSwapping of 0 disables the configuration override, anything else allows it.
               String  forUs = "true";
               if (raw_result.equalsIgnoreCase ("0") == true) {
                   forUs = "false";
               }
               settings.put ("AllowConfigurationOverride", forUs);
           }

           raw_result = jluToSesa.getConfigurationProperty ("MaxLogFileSize");
           if (raw_result != null && raw_result.length() > 0) {
	       int	tmpMax = 0;
	       try {
		   tmpMax = Integer.parseInt (raw_result);
		   if (tmpMax > 0) {        
                	   settings.put ("maximumLogFileSize", raw_result);
		   }
	       } 
	       catch (NumberFormatException nfe) { }
           }
           String  host = null;
           String  username = null;
           String  password = null;
           for (int i = 0; i < 10; i++) {
               raw_result = jluToSesa.getConfigurationProperty ("Host" + (i + 1) + "URL");
               if (raw_result != null && raw_result.length() > 0) {
                   try {
                       URL u = new URL (raw_result);
                       if (u != null && u.getProtocol ().equalsIgnoreCase ("http") == false && u.getProtocol ().equalsIgnoreCase ("ftp") == false) {
                           // Any protocol other than http or ftp gets an "http://" prefix.
                           raw_result = "http://" + raw_result;
                       }
                       else if (u == null) {
                           logFormatted ("IdsSesaInvalidHostUrl", new Object [] { raw_result, Integer.valueOf (i) });
                           return;
                       }
                   }
                   catch (Exception e) {
                       logFormatted ("IdsSesaInvalidHostUrl", new Object [] { raw_result, Integer.valueOf (i) });
                       return;
                   }
                   host = "hosts/" + i + "/url";
                   settings.put (host, raw_result);
                   username = jluToSesa.getConfigurationProperty ("Host" + (i + 1) + "Username:ENC");
                   if (username != null && username.length() > 0) {
                       host = "hosts/" + i + "/login:ENC";
                       settings.put (host, username);
                       password = jluToSesa.getConfigurationProperty ("Host" + (i + 1) + "Password:ENC");
                       if (password != null && password.length() > 0) {
                           host = "hosts/" + i + "/password:ENC";
                           settings.put (host, password);
                       }
                   }
               }
           }
        }
        catch (Exception e) {
            // If we encounter a problem, its ok.  We don't use it in that case.  Just
            // bail and continue processing,
        }
    }
    public void clearOverrides ()
    {
        settings.remove ("proxy");
        settings.remove ("proxyusername:ENC");
        settings.remove ("proxypassword:ENC");
        settings.remove ("maximumLogFileSize");
        settings.remove ("hosts/0/url");
        settings.remove ("hosts/0/login:ENC");
        settings.remove ("hosts/0/password:ENC");
        settings.remove ("hosts/1/url");
        settings.remove ("hosts/1/login:ENC");
        settings.remove ("hosts/1/password:ENC");
        settings.remove ("hosts/2/url");
        settings.remove ("hosts/2/login:ENC");
        settings.remove ("hosts/2/password:ENC");
        settings.remove ("hosts/3/url");
        settings.remove ("hosts/3/login:ENC");
        settings.remove ("hosts/3/password:ENC");
        settings.remove ("hosts/4/url");
        settings.remove ("hosts/4/login:ENC");
        settings.remove ("hosts/4/password:ENC");
        settings.remove ("hosts/5/url");
        settings.remove ("hosts/5/login:ENC");
        settings.remove ("hosts/5/password:ENC");
        settings.remove ("hosts/6/url");
        settings.remove ("hosts/6/login:ENC");
        settings.remove ("hosts/6/password:ENC");
        settings.remove ("hosts/7/url");
        settings.remove ("hosts/7/login:ENC");
        settings.remove ("hosts/7/password:ENC");
        settings.remove ("hosts/8/url");
        settings.remove ("hosts/8/login:ENC");
        settings.remove ("hosts/8/password:ENC");
        settings.remove ("hosts/9/url");
        settings.remove ("hosts/9/login:ENC");
        settings.remove ("hosts/9/password:ENC");
    }
}
