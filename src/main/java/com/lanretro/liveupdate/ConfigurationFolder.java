/*
 * Resolves and caches the program's folder and file paths, picking per operating system. On
 * Windows the configuration, install, temp and Windows folders come from native methods, and the
 * config file and downloads folder are built by appending to the configuration folder. On other
 * systems the values are fixed strings, except the install folder, which is read from an INI file
 * under /etc. Each getter fills its static field on first use and returns the cached value
 * afterwards.
 */
package com.lanretro.liveupdate;

import java.io.File;
import java.io.IOException;

import unnamed.IniParser;

public class ConfigurationFolder
{
    /**
     * Lazily filled caches, one per getter; null means not yet resolved, and all are shared across
     * callers for the life of the class.
     */
    private static String configFolder;
    private static String downloadsFolder;
    private static String configFile;
    private static String installFolder;
    private static String tempFolder;
    private static String windowsFolder;
    
    /**
     * Native lookups used only on Windows; they need their native library loaded before the first
     * call.
     */
    private static native String getConfigurationFolder();
    
    private static native String getInstallFolder();
    
    private static native String getTempFolder();
    
    private static native String getWindowsFolder();
    
    public static String getConfigFolder() throws IOException {
        // The operating system is checked only while the field is null, so a non-null result is
        // fixed for later calls.
        if (ConfigurationFolder.configFolder == null) {
            final String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                ConfigurationFolder.configFolder = getConfigurationFolder();
            }
            else {
                ConfigurationFolder.configFolder = File.separator + "";
            }
        }
        // This check runs on every call, so a null or empty result throws IOException each time; a
        // null result is never cached and the lookup is retried on the next call.
        if (ConfigurationFolder.configFolder == null || ConfigurationFolder.configFolder.length() == 0) {
            throw new IOException();
        }
        return ConfigurationFolder.configFolder;
    }
    
    public static String getConfigFile() throws IOException {
        if (ConfigurationFolder.configFile == null) {
            final String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                final StringBuffer stringBuffer = new StringBuffer(getConfigFolder());
                // getConfigFolder guarantees a non-empty string, so reading the last character is
                // safe from index errors; the backslash is appended only when it is missing,
                // avoiding a doubled separator.
                if (stringBuffer.charAt(stringBuffer.length() - 1) != '\\') {
                    stringBuffer.append("\\");
                }
                stringBuffer.append("liveupdate.conf");
                ConfigurationFolder.configFile = stringBuffer.toString();
            }
            else {
                ConfigurationFolder.configFile = File.separator + "" + File.separator + "liveupdate.conf";
            }
        }
        return ConfigurationFolder.configFile;
    }
    
    public static String getDownloadsFolder() throws IOException {
        if (ConfigurationFolder.downloadsFolder == null) {
            final String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                final StringBuffer stringBuffer = new StringBuffer(getConfigFolder());
                if (stringBuffer.charAt(stringBuffer.length() - 1) != '\\') {
                    stringBuffer.append("\\");
                }
                stringBuffer.append("Downloads");
                ConfigurationFolder.downloadsFolder = stringBuffer.toString();
            }
            else {
                ConfigurationFolder.downloadsFolder = File.separator + "tmp";
            }
        }
        return ConfigurationFolder.downloadsFolder;
    }
    
    /**
     * The encoding is used only off Windows, where it is passed to the INI parser that reads the
     * base directory.
     */
    public static String getInstallDir(final String encoding) throws IOException {
        if (ConfigurationFolder.installFolder == null) {
            final String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                ConfigurationFolder.installFolder = getInstallFolder();
            }
            else {
                final String baseDir = getBaseDir(encoding);
                // A missing base directory leaves the field null, so the IOException below is
                // thrown and the file is read again on the next call.
                ConfigurationFolder.installFolder = (baseDir == null) ? null : baseDir + File.separator + "LiveUpdate";
            }
        }
        if (ConfigurationFolder.installFolder == null || ConfigurationFolder.installFolder.length() == 0) {
            throw new IOException();
        }
        return ConfigurationFolder.installFolder;
    }
    
    public static String getTempDir() throws IOException {
        if (ConfigurationFolder.tempFolder == null) {
            final String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                ConfigurationFolder.tempFolder = getTempFolder();
            }
            else {
                ConfigurationFolder.tempFolder = File.separator + "tmp";
            }
        }
        if (ConfigurationFolder.tempFolder == null || ConfigurationFolder.tempFolder.length() == 0) {
            throw new IOException();
        }
        return ConfigurationFolder.tempFolder;
    }
    
    public static String getWindowsDir() throws IOException {
        if (ConfigurationFolder.windowsFolder == null) {
            final String osName = System.getProperty("os.name").toLowerCase();
            if (osName.startsWith("windows")) {
                ConfigurationFolder.windowsFolder = getWindowsFolder();
            }
            else {
                ConfigurationFolder.windowsFolder = "";
            }
        }
        // As in the other getters, a null or empty cached value makes this call throw IOException.
        if (ConfigurationFolder.windowsFolder == null || ConfigurationFolder.windowsFolder.length() == 0) {
            throw new IOException();
        }
        return ConfigurationFolder.windowsFolder;
    }
    
    /**
     * Returns null when the /etc file is not a regular file; otherwise returns whatever the parsed
     * sections give for the named section and key, which may also be null.
     */
    public static String getBaseDir(final String encoding) {
        final File file = new File("/etc/Symantec.conf");
        String value = null;
        if (file.isFile()) {
            final IniParser ini = new IniParser(file, encoding);
            ini.parse();
            value = ini.getSections().getValue("Symantec Shared", "BaseDir");
        }
        return value;
    }
}
