/*
 * Holds an in-memory update context, a list of verified signer certificates and a list of package
 * entries, and checks files against those entries. addCertificate loads and verifies a certificate
 * into the list; addPackage, when verification is enabled, checks a package handle against those
 * certificates before recording an entry; loadPackage accepts a file as soon as any recorded entry
 * verifies it. Certificates therefore need adding before the packages that rely on them. reset
 * empties every list, restores the defaults and builds a fresh context.
 */
package unnamed;

import java.util.Vector;

/**
 * Entry point for verifying package files against registered
 * certificates.
 *
 */
public class CertPathVerifier {


    private UpdateContext database;
    private boolean enabled;
    private Vector certificates;
    private Vector packages;
    private CertRestrictions settings;

    
    public CertPathVerifier()
	throws NameUnmangleException, HexConversionException
    {
	enabled = true;
	packages = new Vector();
	certificates = new Vector();
	settings = new CertRestrictions();
	// reset clears the vectors and settings created just above, so they must exist first; it also
	// creates database, which is assigned nowhere else.
	reset();
    }



    public void addCertificate(byte[] certificate)
	throws
	NameUnmangleException, HexConversionException,
	ConfigurationException, StorageException
    {
	DatabaseCertificate cert;
	cert = new DatabaseCertificate();
	// The certificate is checked with its own credentials before being kept; if loading or
	// checking throws, the list is unchanged.
	cert.load(database, certificate);
	Credentials genericKey = cert.getCredentials();
	cert.verify(database, genericKey);
	certificates.addElement(cert);
    }


    public void setSettings(CertRestrictions      certRestrictions  ) 
    {
	settings = certRestrictions;
    }

    /**
     * Enable or disable verification.
     */
    public void setEnabled(boolean state)
    {
	enabled = state;
    }


    /**
     * Registers a package source. When verification is enabled the
     * package handle is first verified against the registered
     * certificates.
     */
    public void addPackage(String databaseVendor,
			   String package_) 
	throws NameUnmangleException, InvalidPackageException, StorageException,
	       HexConversionException, FileReadException, 
	       ConfigurationException, PackageLoadException
    {
	PackageEntry pe;

	pe = new PackageEntry(databaseVendor);
	PackageHandle adbHandle;
	adbHandle = new PackageHandle(package_);

	if (enabled) {
	    adbHandle.setGuardPath(databaseVendor);
	    adbHandle.verify(database, settings, certificates);
	} 	
	// The entry is built from the vendor name alone; package_ feeds only the handle check, and
	// with verification disabled the entry is added unchecked.
	packages.addElement(pe);
    }


    /**
     * Returns the package's certificates, or null when verification
     * is disabled.
     */
    public Vector getCertificates(String databaseVendor, String package_)
	throws NameUnmangleException, HexConversionException,
	       FileReadException, PackageLoadException, InvalidPackageException
    {
	PackageEntry pe;

	pe = new PackageEntry(databaseVendor);
	PackageHandle adbHandle;
	adbHandle = new PackageHandle(package_);


	if (enabled) {
	    adbHandle.setGuardPath(databaseVendor);
	    return adbHandle.getGuardDates(database, certificates);
	} 
	return null;
    }

    public void loadPackage(String fileName)
	throws FileReadException, NameUnmangleException, FileVerificationException,
                                                   PackageExpiredException
    {
	GuardedFile authenticFile;

	authenticFile = new GuardedFile(fileName);

	StringBuffer builder;
	boolean expired = false;
	builder = new StringBuffer("PackageFile:  " 
				      + authenticFile.getFileName() + "\n");
	// Entries are tried in insertion order and the first success returns; each failure message is
	// collected so the final exception lists every entry's reason.
	for (int i = 0 ; i < packages.size() ; i++) {
	    PackageEntry pe;
	    pe = (PackageEntry)packages.elementAt(i);
	    try {
		pe.verifyFile(authenticFile);
		return;
	    }
	    catch (FileVerificationException AVE) {
	        builder.append(AVE.getMessage() + "\n");
	    }

	    catch (PackageExpiredException PEE) {
	        builder.append(PEE.getMessage() + "\n");
	        expired = true;
	    }
	}
	// Expiry outranks other failures: if any entry reported expiry, that exception is thrown even
	// when others failed verification; with no entries the message holds only the file name line.
	if (expired == true) {
	    throw new PackageExpiredException( builder.toString() );
	}
	throw new FileVerificationException( builder.toString() );
    }


    /**
     * Clear the list of database packages.
     */
    public void clearPackages()
    {
	packages.removeAllElements();
    }

    public void reset()
 	throws NameUnmangleException, HexConversionException
    {
	enabled = true;
	packages.removeAllElements();
	certificates.removeAllElements();
	settings.clear();
	settings.setIdentifier("");
	initializeDatabase2();
    }


    private void initializeDatabase2()
	throws NameUnmangleException
    {
	String implementation = "GfsVerify::initializeDatabase()";
        try {
            MemoryDatabaseProvider dbp;
            CertPathVerifierProvider adb;
	    CertStatusProvider cs;

	    // The fresh context is built from three providers: an in-memory database, a path verifier
	    // and a status checker.
	    dbp = new MemoryDatabaseProvider("Memory Database");
            adb = new CertPathVerifierProvider("PKIX Cert Path Verifier");
	    cs = new CertStatusProvider("Cert Status Provider");

            ServiceProvider [] vDatabases = 
          {dbp, adb, cs};
                    
            database = new UpdateContext(vDatabases);

        } catch (Exception e) {
            // Any failure while building the providers is rethrown as NameUnmangleException
            // carrying the stack trace text.
            throw new NameUnmangleException(implementation,
			    "", 
                            Utils.getStackTraceString(e));
        }
    }
}
