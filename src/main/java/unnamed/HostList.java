/*
 * Builds the ordered list of remote update hosts from configuration properties and lets callers
 * walk it from first to last. loadHosts reads either a host file, or up to ten indexed URL entries
 * plus one single-host entry. It falls back to built-in defaults when nothing usable is found,
 * then rewrites the indexed properties to mirror the final list. firstHost and nextHost share
 * currentIndex with loadHosts, which resets it, and all three are synchronized on the instance.
 * loadHosts needs the properties object; with the no-argument constructor it fails with a
 * NullPointerException.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.File;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;

public class HostList {
    public Properties properties;

    /**
     * Holds RemoteAccessEntry objects in priority order; index 0 is tried first.
     */
    public Vector hosts = new Vector();

    /**
     * Position of the last entry handed out by firstHost or nextHost.
     */
    public int currentIndex;

    public HostList(Properties props) {
        properties = props;
    }

    public HostList() {
    }

    public synchronized void loadHosts() {
        currentIndex = 0;
        hosts.removeAllElements();

        int i;
        RemoteAccessEntry access;
        URL url;

        String hostFileName = properties.getProperty("hostfile");
        if (hostFileName != null) {
            String allowOverride = properties.getProperty("AllowConfigurationOverride");

            // A missing flag or true in any case allows the host file; any other value ignores it
            // and uses the properties only.
            if ((allowOverride == null) ||
                ((allowOverride != null) && (allowOverride.equalsIgnoreCase("true")))) {
                File f = new File(hostFileName);
                if (f.isFile()) {
                    // The reader fills hosts directly, and the early return skips the indexed
                    // entries, the single host, the defaults and the property rewrite.
                    HostFileReader reader = new HostFileReader(hosts, f);
                    reader.parse();
                    return;
                } else {
                    try {
                        String[] params = {f.getCanonicalPath()};
                        logMessage("IdsHostFileNotFoundError", params);
                    } catch (Exception e) {
                        logException(e);
                    }
                }
            }
        }

        // Indexes 0 to 9 are checked independently, so gaps are allowed: with only hosts/3/url
        // set, that one entry is still read.
        for (i=0; i<10; i++) {
            String urlStr = properties.getProperty("hosts/"+i+"/url");
            if (urlStr == null) continue; /* no hosts[i].url entry in properties */

            int pos = urlStr.indexOf("://");
            // A result of -1 means no separator and 0 means an empty scheme; both are logged by
            // key name and skipped.
            if (pos <= 0) { /* invalid entry, skip it */
                String nm = "hosts/" + i + "/url";
                String[] ss = {nm};
                logMessage( "IdsHostListInvalidURL", ss );
                continue;
            }

            String s = urlStr.substring(0, pos);
            urlStr = s.toLowerCase() + urlStr.substring(pos, urlStr.length());
            try {
                access = new RemoteAccessEntry();
                url = new URL(urlStr);
                access.scheme = url.getProtocol();
                if (access.scheme.equalsIgnoreCase("http")) {
                    access.host = url.getHost();
                    access.port = url.getPort();
                    access.path = url.getFile();
                    if (access.path == null || access.path.length() == 0)
                    {
                        access.path = "";
                    }
                    // URL reports -1 when no port is written, which becomes 80 without a log; an
                    // out-of-range port such as 70000 is logged and also replaced by 80.
                    if (access.port < 1 || access.port > 65535) {
                        if (access.port != -1) {
                            logMessage("IdsInvalidHttpPortValueError", null);
                        }

                        access.port = 80;
                    }

                    if (access.port == -1) access.port = 80;
                } /* done with HTTP */

                else if (access.scheme.equalsIgnoreCase("ftp")) {
                    access.host = url.getHost();
                    access.path = url.getFile();

                    if (access.path == null || access.path.length() == 0)
                    {
                        access.path = "";
                    }

                    // Credentials prefer the :ENC keys; the user falls back when that value is
                    // null or empty, the password only when it is null, so an empty encoded
                    // password is kept.
                    access.user = properties.getProperty("hosts/" + i + "/login:ENC");

                    if (access.user == null || access.user.length() == 0)
                    {
                        access.user = properties.getProperty("hosts/" + i + "/login");
                    }

                    access.password = properties.getProperty("hosts/" + i + "/password:ENC");

                    if (access.password == null)
                    {
                        access.password = properties.getProperty("hosts/" + i + "/password");
                    }

                    if (access.user == null || access.user.length() == 0)
                    {
                        access.user = "anonymous";
                    }

                    if (access.password == null)
                    {
                        access.password = "";
                    }

                } /* done with FTP */
                else {
                    // Schemes other than http and ftp are dropped without a log entry.
                    continue; // other protocols are skipped
                }

                hosts.addElement(access);
            } /* done with try block */
            catch (Exception ex) { //skip to next host
                // A malformed URL only costs this entry; the remaining indexes are still read.
                logException(ex);
                continue;
            }
        } /* done with [0..9] */

        access = readPropertyHost();

        // The single-host entry goes to the front so it is tried first, unless some existing entry
        // matches it.
        if (access != null) {
            // test for duplicate
            boolean unique = true;
            int j;

            for (j=0; j<hosts.size(); j++) {
                RemoteAccessEntry n = (RemoteAccessEntry)hosts.elementAt(j);

                if (n.matches(access)) {
                    unique = false;
                    break;
                }
            }

            if (unique) {
                hosts.insertElementAt(access, 0);
            }
        }

        if (hosts.size() == 0) {
            addDefaultHosts();
        }

        // quick and dirty to clean up
        for (i=0; i<10; i++) {
            properties.remove("hosts/" + i + "/url");
            properties.remove("hosts/" + i + "/login");
            properties.remove("hosts/" + i + "/password");
            properties.remove("hosts/" + i + "/login:ENC");
            properties.remove("hosts/" + i + "/password:ENC");
        }

        // Rewrites keys in list order, so a prepended single host becomes hosts/0 and the others
        // shift up by one.
        for (i=0; i<hosts.size(); i++) {
            access = (RemoteAccessEntry)hosts.elementAt(i);
            // ensure that scheme is lowercase
            access.scheme = access.scheme.toLowerCase();

            try {
                if (access.scheme.equalsIgnoreCase("ftp")) {
                    // FTP URLs are written without a port, and their credentials go back under the
                    // :ENC keys.
                    url = new URL(access.scheme, access.host, access.path);
                    properties.put("hosts/" + i + "/url", url.toExternalForm());
                    properties.put("hosts/" + i + "/login:ENC", access.user);

                    properties.put("hosts/" + i + "/password:ENC", access.password);
                } else {
                    url = new URL(access.scheme, access.host, access.port, access.path);
                    properties.put("hosts/"+i+"/url", url.toExternalForm());
                }
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    /**
     * Resets the walk; an empty list makes firstElement throw, which is turned into null.
     */
    public synchronized RemoteAccessEntry firstHost() {
        RemoteAccessEntry access;
        currentIndex = 0;

        try {
            access = (RemoteAccessEntry)hosts.firstElement();
        } catch (Exception e) {
            access = null;
        }

        return access;
    }

    /**
     * Advances before reading, so after firstHost the next call returns index 1; past the end it
     * returns null while currentIndex keeps growing.
     */
    public synchronized RemoteAccessEntry nextHost() {
        RemoteAccessEntry access = null;

        currentIndex++;

        try {
            if (hosts.size() > currentIndex) {
                access = (RemoteAccessEntry) hosts.elementAt(currentIndex);
            }
        } catch (Exception e) {
            access = null;
        }

        return access;
    }

    /**
     * Builds a host entry from the single-host properties.
     * @return - the entry, or null when host or protocol is missing
     */
    public RemoteAccessEntry readPropertyHost() {
        RemoteAccessEntry access = new RemoteAccessEntry();

        if (properties == null) return null;

        access.host = properties.getProperty("host");
        access.scheme = properties.getProperty("protocol");

        // Both host and protocol must be present; otherwise no single-host entry is added.
        if (access.host == null || access.scheme == null) return null;

        if (access.scheme.equalsIgnoreCase("ftp")) {
            access.path = properties.getProperty("packagedir");
            if (access.path == null || access.path.length() == 0)
            {
                access.path = "";
            }
            access.user = properties.getProperty("login:ENC");

            // Unlike the indexed entries, the plain login is used only when the encoded one is
            // null, so an empty encoded login ends up as anonymous.
            if (access.user == null)
            {
                access.user = properties.getProperty("login");
            }

            access.password = properties.getProperty("password:ENC");

            if (access.password == null)
            {
                access.password = properties.getProperty("password");
            }

            if (access.user == null || access.user.length() == 0)
            {
                access.user = "anonymous";
            }

            if (access.password == null)
            {
                access.password = "";
            }

        } else {
            // Non-FTP entries get an empty path whatever the protocol value is, and their port is
            // left unset here.
            access.path = "";
        }

        return access;
    }

    /**
     * Replaces the host list with our default hosts.
     */
    public synchronized void addDefaultHosts() {
        // Clears any entries already loaded and resets the walk, so the three fixed entries fully
        // replace the list.
        logMessage( "IdsHostListDefaultListMsg", null);
        currentIndex = 0;
        hosts.removeAllElements();

        RemoteAccessEntry access1 = new RemoteAccessEntry();
        access1.host = "mirror-one.example";
        access1.scheme = "http";
        access1.path = "/";

        RemoteAccessEntry access2 = new RemoteAccessEntry();
        access2.host = "mirror-two.example";
        access2.scheme = "http";
        access2.path = "/";

        RemoteAccessEntry access3 = new RemoteAccessEntry();
        access3.host = "ftp-host.example";
        access3.path = "/opt/content/onramp";
        access3.scheme = "ftp";
        access3.user = "ftp-user";
        access3.password = "PASSWORD_PLACEHOLDER";

        hosts.addElement(access1);
        hosts.addElement(access2);
        hosts.addElement(access3);
    }

    public static void logMessage( String message, Object[] params )
    {
        Logger.logFormatted(message, params);
    }

    public static void logException( Throwable e )
    {
        Logger.logException(e);
    }

} /* end of class HostList */
