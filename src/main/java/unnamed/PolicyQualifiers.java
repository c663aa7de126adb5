package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * A list of policy information entries.
 */
public class PolicyQualifiers implements Serializable
{
    Vector items = new Vector();

    public int size()
    {
        return items.size();
    }

    /**
     * @throws GeneralNameException if there is no entry at index.
     */
    public PolicyInformation get(int index) throws GeneralNameException
    {
        if (index < 0 || index >= items.size()) {
            throw new GeneralNameException("No policy information at " + index + ".");
        }
        return (PolicyInformation)items.elementAt(index);
    }
}
