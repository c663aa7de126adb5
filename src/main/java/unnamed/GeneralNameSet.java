package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * A list of GeneralNames, as a name constraints extension gives its subtrees.
 */
public class GeneralNameSet implements Serializable
{
    protected Vector items = new Vector();

    public int size() throws GeneralNameException
    {
        return items.size();
    }

    /**
     * @throws GeneralNameException if there is no name at index.
     */
    public GeneralName get(int index) throws GeneralNameException
    {
        if (index < 0 || index >= items.size()) {
            throw new GeneralNameException("No name at " + index + ".");
        }
        return (GeneralName)items.elementAt(index);
    }

    /** Reads the GeneralName elements between from and to into the list. */
    void read(byte[] der, int from, int to) throws BerDecodeException
    {
        for (int pos = from; pos < to; ) {
            items.addElement(GeneralName.decode(der, pos));
            pos += 1 + TlvUtil.lengthFieldSize(der, pos + 1) + TlvUtil.contentLength(der, pos + 1);
        }
    }
}
