package com.lanretro.liveupdate;

import java.io.File;

/**
 * Base for package installers. setLogger must be called before either log method, which otherwise
 * throws NullPointerException.
 */
public abstract class PackageInstaller
{

    private Logger logger;

    /**
     * Messages go through this logger, so its prefix is applied to every line.
     */
    public void setLogger(Logger logger)
    {
        this.logger = logger;
    }

    public Logger getLogger()
    {
        return logger;
    }

    /**
     * This method is called to install the packages. Augmentations should
     * implement this method to provide the custom functionality to install the
     * package.
     * 
     * @param packages
     *            The paths to the package files.
     * @param tempDir
     *            The directory holding the packages.
     * @param dialog
     *            Receives progress information.
     * @throws AbortException
     *             When the installation is aborted.
     */
    public abstract int install(String[] packages, File tempDir,
            PackageInstallerProgress dialog) throws AbortException;

    /**
     * Use this method to print a message to the log file.
     * 
     * @param msg
     *            The message to print.
     */
    public void log(String msg)
    {
        logger.println(msg);
    }

    /**
     * Use this method to log the stack trace of a throwable object.
     * 
     * @param t
     *            The object to log.
     */
    public void log(Throwable t)
    {
        logger.println(t);
    }

}
