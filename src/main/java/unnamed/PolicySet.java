package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * A list of policy identifiers with their kinds.
 */
public class PolicySet implements Serializable
{
    Vector items = new Vector();

    public int size()
    {
        return items.size();
    }

    /**
     * @throws GeneralNameException if there is no policy at index.
     */
    public PolicyIdentifierAndType get(int index) throws GeneralNameException
    {
        if (index < 0 || index >= items.size()) {
            throw new GeneralNameException("No policy at " + index + ".");
        }
        return (PolicyIdentifierAndType)items.elementAt(index);
    }
}
