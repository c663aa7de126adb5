package unnamed;

import java.util.Vector;

/**
 * A list of GeneralNames that can be added to and edited, such as the permitted and excluded
 * subtrees of a path, or the names of a subject alternative name extension.
 */
public class SubtreeList extends GeneralNameSet
{
    public SubtreeList()
    {
    }

    public void add(GeneralName name)
    {
        items.addElement(name);
    }

    /** The list itself, to edit in place. */
    public Vector getItems() throws GeneralNameException
    {
        return items;
    }
}
