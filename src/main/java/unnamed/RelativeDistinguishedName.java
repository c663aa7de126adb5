package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * One RDN of a name: a set of attributes, usually one.
 */
public class RelativeDistinguishedName implements Cloneable, Serializable
{
    private Vector attributes = new Vector();

    public RelativeDistinguishedName()
    {
    }

    public void add(AttributeTypeAndValue attribute)
    {
        attributes.addElement(attribute);
    }

    public int size()
    {
        return attributes.size();
    }

    /** The attribute at index, or null when there is none. */
    public AttributeTypeAndValue getAttribute(int index)
    {
        return (index >= 0 && index < attributes.size())
            ? (AttributeTypeAndValue)attributes.elementAt(index) : null;
    }

    /**
     * @throws GeneralNameException if there is no attribute at index.
     */
    public AttributeTypeAndValue get(int index) throws GeneralNameException
    {
        AttributeTypeAndValue attribute = getAttribute(index);
        if (attribute == null) {
            throw new GeneralNameException("No attribute at " + index + ".");
        }
        return attribute;
    }

    /**
     * The first attribute of the given type, or null.
     */
    public AttributeTypeAndValue findByType(int type) throws GeneralNameException
    {
        for (int i = 0; i < attributes.size(); ++i) {
            AttributeTypeAndValue attribute = (AttributeTypeAndValue)attributes.elementAt(i);
            if (attribute.getType() == type) {
                return attribute;
            }
        }
        return null;
    }

    /** Same attributes, in any order, values compared ignoring case and runs of spaces. */
    boolean matches(RelativeDistinguishedName other)
    {
        if (other.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); ++i) {
            boolean found = false;
            for (int k = 0; k < size() && !found; ++k) {
                found = getAttribute(i).matches(other.getAttribute(k));
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public Object clone()
    {
        RelativeDistinguishedName copy = new RelativeDistinguishedName();
        for (int i = 0; i < size(); ++i) {
            copy.add((AttributeTypeAndValue)getAttribute(i).clone());
        }
        return copy;
    }

    /** The attributes joined by " + ". */
    public String toString()
    {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < size(); ++i) {
            if (i > 0) {
                text.append(" + ");
            }
            text.append(getAttribute(i));
        }
        return text.toString();
    }
}
