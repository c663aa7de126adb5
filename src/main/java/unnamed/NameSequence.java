package unnamed;

import java.io.Serializable;
import java.util.Vector;

/**
 * An X.500 name as a sequence of RDNs, the most general first, as a certificate encodes it.
 */
public class NameSequence implements X500Name, Cloneable, Serializable
{
    private Vector rdns = new Vector();

    public NameSequence()
    {
    }

    public void add(RelativeDistinguishedName rdn)
    {
        rdns.addElement(rdn);
    }

    public int size()
    {
        return rdns.size();
    }

    public RelativeDistinguishedName getRdn(int index)
    {
        return (index >= 0 && index < rdns.size())
            ? (RelativeDistinguishedName)rdns.elementAt(index) : null;
    }

    /**
     * Whether both names have the same RDNs in the same order, values compared ignoring case
     * and runs of spaces.
     */
    public boolean matches(NameSequence other)
    {
        return other != null && other.size() == size() && startsWith(other);
    }

    /** Whether other's RDNs begin this name, compared as matches compares them. */
    boolean startsWith(NameSequence other)
    {
        if (other.size() > size()) {
            return false;
        }
        for (int i = 0; i < other.size(); ++i) {
            if (!getRdn(i).matches(other.getRdn(i))) {
                return false;
            }
        }
        return true;
    }

    public Object clone()
    {
        NameSequence copy = new NameSequence();
        for (int i = 0; i < size(); ++i) {
            copy.add((RelativeDistinguishedName)getRdn(i).clone());
        }
        return copy;
    }

    /** The RDNs the most specific first, joined by ", " (e.g. CN=Leaf, O=Example, C=US). */
    public String toString()
    {
        StringBuffer text = new StringBuffer();
        for (int i = size() - 1; i >= 0; --i) {
            text.append(getRdn(i));
            if (i > 0) {
                text.append(", ");
            }
        }
        return text.toString();
    }

    /** Reads a Name (SEQUENCE OF SET OF AttributeTypeAndValue) from its DER encoding. */
    static NameSequence decode(byte[] der) throws BerDecodeException, StringTypeException
    {
        NameSequence name = new NameSequence();
        BerSequenceStart sequence = new BerSequenceStart(0, true, 0);
        BerDecoder.decode(der, 0, new BerElement[]{sequence, new BerSkipToEnd()});
        int end = sequence.valueOffset + sequence.valueLength;
        for (int pos = sequence.valueOffset; pos < end; ) {
            BerSetStart set = new BerSetStart(0, true, 0);
            BerDecoder.decode(der, pos, new BerElement[]{set, new BerSkipToEnd()});
            RelativeDistinguishedName rdn = new RelativeDistinguishedName();
            int setEnd = set.valueOffset + set.valueLength;
            for (int p = set.valueOffset; p < setEnd; ) {
                rdn.add(AttributeTypeAndValue.decode(der, p));
                p += 1 + TlvUtil.lengthFieldSize(der, p + 1) + TlvUtil.contentLength(der, p + 1);
            }
            name.add(rdn);
            pos = setEnd;
        }
        return name;
    }
}
