/*
 * Holds flags, three dates, an extension set and a vector of revocation entries, with toString the
 * only code that reads them.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class ResponseData
{
    private int flags;
    private Date producedAt;
    private Date thisUpdate;
    private Date nextUpdate;
    private ExtensionSet responseExtensions;
    private Vector revocationInfo;

    /**
     * Prints flags in hex without a prefix, so 255 appears as ff; null fields print as "null"
     * through StringBuffer.append(Object).
     */
    public String toString() {
        StringBuffer repBuf = new StringBuffer("{");

        repBuf.append("flags=").append(Integer.toHexString(flags));
        repBuf.append(",producedAt=").append(producedAt);
        repBuf.append(",thisUpdate=").append(thisUpdate);
        repBuf.append(",nextUpdate=").append(nextUpdate);
        repBuf.append(",responseExtensions=").append(responseExtensions);
        repBuf.append(",revocationInfo=").append(revocationInfo);
        repBuf.append("}");

        return repBuf.toString();
    }
}
