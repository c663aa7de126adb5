/*
 * Calls methods on one provider instance through a CIM object manager on the loopback address and
 * returns their string results. Each public getter first calls ensureProviderPath, which connects
 * on first use and builds the instance path. It then invokes one provider method and casts the
 * returned value to String. The client connection is kept for the life of the object, but
 * providerPath is cleared in every finally block, so the path is rebuilt on each call.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;
import com.lanretro.management.util.WorkingFolder;

import java.util.Vector;

import org.ralraria.wbem.cim.CIMException;
import org.ralraria.wbem.cim.CIMNameSpace;
import org.ralraria.wbem.cim.CIMObjectPath;
import org.ralraria.wbem.cim.CIMProperty;
import org.ralraria.wbem.cim.CIMValue;
import org.ralraria.wbem.client.CIMClient;

public class CimProviderClient implements JluComponent {

    private String cimUrl;
    private CIMClient cimClient;
    /**
     * Instance path of the provider, built by ensureProviderPath and reset to null after each
     * public call.
     */
    private CIMObjectPath providerPath;

    public CimProviderClient() {

        String cimOmPortStr = null;
        try {
            int cimOmPort = WorkingFolder.getCIMOMPort();
            cimOmPortStr = (new Integer(cimOmPort)).toString();
        } catch (Exception e) {
            cimOmPortStr = "5998";
        }
        cimUrl = "http://127.0.0.1:" + cimOmPortStr;
    }

    public String getProviderVersion() throws CIMException {
        String retVal = null;

        try {
            // Connects on first use and sets providerPath; a CIMException from either step is
            // handled by the catch below like a failed invocation.
            ensureProviderPath();

            if (providerPath != null) {
                // prepare
                Vector vInParams = new Vector();
                Vector vOutParams = new Vector();

                // get and log
                Logger.logFormatted("IdsJluSesaGettingProviderVersion", null);
                // If the returned value is not a String the cast fails, the generic catch logs it
                // and null is returned.
                retVal = (String)cimClient.invokeMethod(providerPath, "getProviderVersionNumber", vInParams, vOutParams).getValue();

                String[] logParams = { retVal };
                Logger.logFormatted("IdsJluSesaGotProviderVersion", logParams);
            }
        } catch (CIMException ce) {
            // Every CIMException is passed up after this optional log, while any other exception
            // is only logged and turns into a null result.
            if (!"CIM_ERR_NOT_FOUND".equals(ce.getID())) {
                String[] logParams = { ce.toString() };
                Logger.logFormatted("IdsJluSesaGetProviderVersionException", logParams);
            }

            throw ce; // passing up to parent

        } catch (Exception e) {
            String[] logParams = { e.toString() };
            Logger.logFormatted("IdsJluSesaGetProviderVersionException", logParams);
        } finally {
            providerPath = null;
        }

        return retVal;
    }

    public String getConfigurationProperty(String propName) {
        String retVal = null;

        try {
            ensureProviderPath();

            if (providerPath != null) {
                // prepare
                Vector vInParams = new Vector();
                Vector vOutParams = new Vector();

                // The property name is sent as the only input parameter, named propName.
                CIMValue vPropName = new CIMValue(propName);
                CIMProperty inParamPropName = new CIMProperty("propName", vPropName);
                vInParams.addElement(inParamPropName);

                // get and log
                String[] logParams = { propName };
                Logger.logFormatted("IdsJluSesaGettingConfigurationProperty", logParams);

                retVal = (String)cimClient.invokeMethod(providerPath, "getConfigProperty", vInParams, vOutParams).getValue();

                // Logs the requested name again, not the returned value.
                Logger.logFormatted("IdsJluSesaGotConfigurationProperty", logParams);
            }
        } catch (CIMException ce) {
            String[] logParams = { ce.toString() };
            Logger.logFormatted("IdsJluSesaGetConfigurationPropertyException", logParams);
        } catch (Exception e) {
            String[] logParams = { e.toString() };
            Logger.logFormatted("IdsJluSesaGetConfigurationPropertyException", logParams);
        } finally {
            providerPath = null;
        }

        return retVal;
    }

    public String getConfigurationData() {
        String retVal = null;

        try {
            ensureProviderPath();

            if (providerPath != null) {
                Vector vInParams = new Vector();
                Vector vOutParams = new Vector();

                Logger.logFormatted("IdsJluSesaGettingConfigurationData", null);
                // Same pattern as the version call, but a CIMException is logged and null is
                // returned instead of being rethrown.
                retVal = (String)cimClient.invokeMethod(providerPath, "getConfigData", vInParams, vOutParams).getValue();

                String[] logParams = { retVal };
                Logger.logFormatted("IdsJluSesaGotConfigurationData", logParams);
            }
        } catch (CIMException ce) {
            String[] logParams = { ce.toString() };
            Logger.logFormatted("IdsJluSesaGetConfigurationDataException", logParams);
        } catch (Exception e) {
            String[] logParams = { e.toString() };
            Logger.logFormatted("IdsJluSesaGetConfigurationDataException", logParams);
        } finally {
            providerPath = null;
        }

        return retVal;
    }

    private void connect() throws CIMException {
        // Guarded so that repeated calls keep the first client; the namespace is root on the
        // configured URL.
        if (cimClient == null) {
            CIMNameSpace cimNs = new CIMNameSpace(cimUrl, "root");
            cimClient = new CIMClient(cimNs, null, null, 2);
        }
    }

    private void ensureProviderPath() throws CIMException {
        if (cimClient == null) {
            connect();
        }

        // Rebuilt whenever it is null, which is after every public call because each one clears it
        // in finally; the four keys identify one fixed instance.
        if (providerPath == null) {
           // Build the object path
           providerPath = new CIMObjectPath("Symc_JluProvider");

           // Put in key binding information
           providerPath.addKey("CreationClassName", new CIMValue("Symc_Service"));
           providerPath.addKey("Name", new CIMValue("30140102.jluprovider"));
           providerPath.addKey ("SystemCreationClassName", new CIMValue ("Symc_ComputerSystem"));
           providerPath.addKey ("SystemName", new CIMValue ("localhost"));
       }
   }
}
