/*
 * Decodes a NameConstraints extension value into two GeneralNameSets. decodeValue reads the outer
 * SEQUENCE with its optional permitted and excluded items, and bases then walks each item's
 * subtrees, keeping only each subtree's base name. Both sets start empty, so the getters return
 * empty sets when an item is absent or before any decode.
 */
package unnamed;

/**
 * Name constraints (2.5.29.30): the bases of the permitted and of the excluded subtrees
 * (each empty when absent).
 */
public class NameConstraintsExtension extends BaseExtension
{
    private GeneralNameSet permitted = new GeneralNameSet();
    private GeneralNameSet excluded = new GeneralNameSet();

    public NameConstraintsExtension()
    {
        extensionName = "NameConstraints";
    }

    void decodeValue() throws BerDecodeException
    {
        BerAnyElement permittedItem = new BerAnyElement(BerElement.OPTIONAL, true, 0, null, 0, 0, 0xa0, 0xa0);
        BerAnyElement excludedItem = new BerAnyElement(BerElement.OPTIONAL, true, 0, null, 0, 0, 0xa1, 0xa1);
        BerDecoder.decode(value, 0, new BerElement[]{new BerSequenceStart(0, true, 0), permittedItem,
            excludedItem, new BerEndMarker()});
        permitted = bases(permittedItem);
        excluded = bases(excludedItem);
    }

    /** The base names of GeneralSubtrees (each SEQUENCE { base GeneralName, ... }). */
    private GeneralNameSet bases(BerAnyElement subtrees) throws BerDecodeException
    {
        GeneralNameSet set = new GeneralNameSet();
        if (!subtrees.present) {
            return set;
        }
        int end = subtrees.valueOffset + subtrees.valueLength;
        for (int pos = subtrees.valueOffset; pos < end; ) {
            BerSequenceStart subtree = new BerSequenceStart(0, true, 0);
            BerDecoder.decode(value, pos, new BerElement[]{subtree, new BerSkipToEnd()});
            // Only the base is decoded; whatever else follows it in the subtree is passed over.
            set.items.addElement(GeneralName.decode(value, subtree.valueOffset));
            // The end of this subtree's contents is where the next subtree's tag begins.
            pos = subtree.valueOffset + subtree.valueLength;
        }
        return set;
    }

    public GeneralNameSet getPermittedSubtrees()
    {
        return permitted;
    }

    public GeneralNameSet getExcludedSubtrees()
    {
        return excluded;
    }
}
