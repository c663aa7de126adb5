/*
 * Checks packages against signed guard files. The embedded root certificate is loaded once, each
 * guard file in a folder that has a matching signature file is added to a CertPathVerifier, and
 * verifyPackage asks that verifier to accept a package. Most methods return 0 for success and
 * fixed numeric codes for failures instead of throwing. The order is loadGuards, then
 * verifyPackage: until a guard loads, verifyPackage returns 232, and unloadGuards resets that
 * state. disable() turns loadGuards and verifyPackage into no-ops that report success.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.File;
import java.util.Vector;

public final class SecurityGuard
{
    /**
     * Stays null when the constructor could not build the verifier. Callers of loadRootCert check
     * it first, and verifyPackage reaches it only once guardLoaded is true, which needs a non-null
     * verifier.
     */
    private CertPathVerifier securityLib;
    private boolean disabled;
    /**
     * Set after the root certificate and product restriction were applied. Nothing clears it, so
     * after one success the certificate is not added again by this instance.
     */
    private boolean rootCertLoaded;
    /**
     * Set true once any guard was added without error; only unloadGuards clears it.
     */
    private boolean guardLoaded;
    private boolean authEnabled;

    /**
     * Building the verifier is the only work done here. A failure is logged and leaves securityLib
     * null instead of throwing.
     */
    public SecurityGuard()
    {
        this.disabled = false;
        this.rootCertLoaded = false;
        this.guardLoaded = false;
        this.authEnabled = false;
        try
        {
            this.securityLib = new CertPathVerifier();
        }
        catch (Exception e)
        {
            Logger.logFormatted("IdsSecurityLibError", null);
            Logger.logException(e);
            this.securityLib = null;
        }
    }

    public void setAuthEnabled(boolean enabled)
    {
        this.authEnabled = enabled;
    }

    /**
     * Loads the root certificate if needed, then adds each guard/signature pair found in
     * trustPath. It returns 0 if at least one guard is loaded, counting earlier calls, 232 if none
     * is, 233 with no verifier, or the root certificate error.
     */
    public int loadGuards(File trustPath)
    {
        if (this.disabled)
        {
            return 0;
        }
        if (this.securityLib == null)
        {
            Logger.logFormatted("IdsSecurityLibError2", null);
            return 233;
        }
        if (!this.rootCertLoaded)
        {
            int error = loadRootCert();
            if (error != 0)
            {
                return error;
            }
            this.rootCertLoaded = true;
        }
        String[] list = trustPath.list();
        if (list == null)
        {
            // A missing or unreadable folder holds no guard
            list = new String[0];
        }
        for (int j = 0; j < list.length; ++j)
        {
            // Names are compared in lower case. "Main.GRD" gives the root "main" and pairs with
            // any entry equal to "main.sig" ignoring case, such as "MAIN.SIG"; the original
            // spellings are used to build the File objects.
            String fileName = list[j].toLowerCase();
            if (fileName.endsWith(".grd"))
            {
                String guardRoot = fileName.substring(0, fileName.lastIndexOf(".grd"));
                String sigFileName = guardRoot.concat(".sig");
                for (int k = 0; k < list.length; ++k)
                {
                    if (list[k].equalsIgnoreCase(sigFileName))
                    {
                        File guardFile = new File(trustPath, list[j]);
                        File sigFile = new File(trustPath, list[k]);
                        // The int result is ignored; loadGuard records success in guardLoaded,
                        // which the check below reads, so one bad pair does not stop the others.
                        this.loadGuard(guardFile, sigFile);
                    }
                }
            }
        }
        if (!this.guardLoaded)
        {
            Logger.logFormatted("IdsNoValidGuardFileError", null);
            return 232;
        }
        return 0;
    }

    /**
     * Gathers the certificates of every guard/signature pair in trustPath without loading any
     * guard or checking disabled. It returns null when the verifier is missing, the root
     * certificate fails or no certificate was found, and never returns an empty Vector.
     */
    public Vector collectEntries(File trustPath)
    {
        Vector certVector = new Vector();
        if (this.securityLib == null)
        {
            Logger.logFormatted("IdsSecurityLibError2", null);
            return null;
        }
        if (!this.rootCertLoaded)
        {
            int err = loadRootCert();
            if (err != 0)
            {
                return null;
            }
            this.rootCertLoaded = true;
        }
        String[] list = trustPath.list();
        for (int j = 0; j < list.length; ++j)
        {
            String fileName = list[j].toLowerCase();
            if (fileName.endsWith(".grd"))
            {
                File guardFile = null;
                File sigFile = null;
                String guardRoot = fileName.substring(0, fileName.lastIndexOf(".grd"));
                String sigFileName = guardRoot.concat(".sig");
                for (int k = 0; k < list.length; ++k)
                {
                    if (list[k].equalsIgnoreCase(sigFileName))
                    {
                        guardFile = new File(trustPath, list[j]);
                        sigFile = new File(trustPath, list[k]);
                        Vector certs = null;
                        try
                        {
                            certs = this.securityLib.getCertificates(guardFile.toString(), sigFile.toString());
                        }
                        catch (Exception e)
                        {
                            Logger.logException(e);
                            // A pair whose certificates cannot be read is logged and skipped, and
                            // the inner loop moves on to the next entry.
                            continue;
                        }
                        if (certs != null)
                        {
                            for (int l = 0; l < certs.size(); ++l)
                            {
                                certVector.addElement(certs.elementAt(l));
                            }
                        }
                    }
                }
            }
        }
        if (certVector.size() == 0)
        {
            return null;
        }
        return certVector;
    }

    /**
     * Returns 0 when the verifier accepts the package. Otherwise it returns 235 for an untrusted
     * or unreadable package, 236 for an expired one, and 233 for verifier or other errors.
     */
    public int verifyPackage(File packageFile)
    {
        if (this.disabled)
        {
            return 0;
        }
        int result = 0;
        // This check also covers securityLib, because guardLoaded becomes true only after
        // addPackage succeeded on a non-null verifier.
        if (!this.guardLoaded)
        {
            Logger.logFormatted("IdsNoValidGuardFilesLoadedError", new Object[]
            { packageFile });
            return 232;
        }
        try
        {
            Logger.logFormatted("IdsSecurityPackageCheck", new Object[]
            { packageFile.getAbsolutePath() });
            this.securityLib.loadPackage(packageFile.getAbsolutePath());
        }
        catch (PackageNotTrustedException e)
        {
            Logger.logFormatted("IdsSecurityPackageNotTrusted", new Object[]
            { packageFile, e.getMessage() });
            result = 235;
        }
        catch (PackageExpiredException e2)
        {
            Logger.logFormatted("IdsSecurityPackageExpired", new Object[]
            { packageFile, e2.getMessage() });
            result = 236;
        }
        catch (FileReadException e3)
        {
            Logger.logFormatted("IdsSecurityPackageIOError", new Object[]
            { packageFile.getAbsolutePath() });
            Logger.logException(e3);
            result = 235;
        }
        catch (NameUnmangleException e4)
        {
            Logger.logFormatted("IdsSecurityPackageSecurityLibError", new Object[]
            { packageFile.getAbsolutePath() });
            Logger.logException(e4);
            result = 233;
        }
        catch (Exception e4a)
        {
            Logger.logFormatted("IdsSecurityPackageGeneralError", new Object[]
            { packageFile });
            Logger.logException(e4a);
            result = 233;
        }
        return result;
    }

    public void disable()
    {
        this.disabled = true;
    }

    /**
     * Passes value straight to the verifier; it returns false only when no verifier exists.
     */
    public boolean applyAuthSwitch(boolean value)
    {
        if (this.securityLib == null)
        {
            Logger.logFormatted("IdsSecurityGuardAuthSwitchError", null);
            return false;
        }
        this.securityLib.setEnabled(value);
        return true;
    }

    /**
     * Clears the verifier's packages and guardLoaded but keeps rootCertLoaded, so the next
     * loadGuards reloads only the guards. With no verifier it does nothing.
     */
    public void unloadGuards()
    {
        if (this.securityLib != null)
        {
            this.securityLib.clearPackages();
            this.guardLoaded = false;
        }
    }

    /**
     * Adds one guard with its signature to the verifier and sets guardLoaded only when addPackage
     * returns normally. Failures map to 233 for a NameUnmangleException, 234 for a
     * CachedStackException and 233 for anything else.
     */
    private int loadGuard(File guardFile, File sigFile)
    {
        if (this.disabled)
        {
            return 0;
        }
        if (this.securityLib == null)
        {
            return 233;
        }
        int returnCode = 0;
        try
        {
            Logger.logFormatted("IdsSecurityGuardLoad", new Object[]
            { guardFile.getAbsolutePath() });
            this.securityLib.addPackage(guardFile.getAbsolutePath(), sigFile.getAbsolutePath());
            this.guardLoaded = true;
        }
        catch (NameUnmangleException e)
        {
            Logger.logFormatted("IdsSecurityGuardSecurityLibError", new Object[]
            { guardFile.getAbsolutePath(), sigFile.getAbsolutePath() });
            Logger.logException(e);
            returnCode = 233;
        }
        catch (CachedStackException e2)
        {
            Logger.logFormatted("IdsSecurityGuardLoadAuthFailure", new Object[]
            { guardFile.getAbsolutePath(), sigFile.getAbsolutePath() });
            Logger.logException(e2);
            returnCode = 234;
        }
        catch (Exception e3)
        {
            Logger.logFormatted("IdsSecurityGuardLoadUnknownFailure", new Object[]
            { guardFile.getAbsolutePath() });
            Logger.logException(e3);
            returnCode = 233;
        }
        return returnCode;
    }

    /**
     * Adds the embedded root certificate, then applies a CertRestrictions holding the fixed
     * product-group string. An exception in either step gives 237 and leaves rootCertLoaded false,
     * so the next call tries both steps again.
     */
    private int loadRootCert()
    {
        int returnCode = 0;
        try
        {
            Logger.logFormatted("IdsSecurityLoadingRootCert", null);
            this.securityLib.addCertificate(CertificateData.certificateBytes);
            Logger.logFormatted("IdsSecuritySetCertRestrictions", null);
            CertRestrictions productRestriction = new CertRestrictions();
            productRestriction.addRestriction("Product Group - LiveUpdate");
            this.securityLib.setSettings(productRestriction);
            this.rootCertLoaded = true;
        }
        catch (Exception e)
        {
            Logger.logFormatted("IdsSecurityCertLoadError", null);
            Logger.logException(e);
            returnCode = 237;
        }
        return returnCode;
    }
}
