package unnamed;

/**
 * A SEQUENCE OF (or SET OF) written from members added one by one. Kinds are given as the
 * identifier octet shifted left by eight bits: 0x3000 a SEQUENCE, 0x0200 INTEGER members.
 */
public class BerSequenceOf extends BerElement
{
    private int kind;
    private int memberKind;
    private int minMembers;
    private int maxMembers;
    private int members;

    /**
     * @param kind       the kind of this element (0x3000 SEQUENCE OF, 0x3100 SET OF)
     * @param memberKind the kind every member must have
     * @param minMembers least number of members to write, 0 for no bound
     * @param maxMembers greatest number of members, 0 for no bound
     */
    public BerSequenceOf(int flags, boolean present, int tag, int kind, int memberKind,
        int minMembers, int maxMembers)
    {
        super(flags, present, tag);
        this.kind = kind;
        this.memberKind = memberKind;
        this.minMembers = minMembers;
        this.maxMembers = maxMembers;
        this.value = new byte[0];
    }

    int universalTag()
    {
        return kind >> 8;
    }

    /**
     * Appends the DER encoding of a member.
     *
     * @throws BerDecodeException if the member is not of the member kind, one member too many,
     *         or cannot be encoded.
     */
    public void add(BerElement member) throws BerDecodeException
    {
        if (member.identifier() != memberKind >> 8) {
            throw new BerDecodeException("Member is not of the SEQUENCE OF kind.");
        }
        if (maxMembers != 0 && members == maxMembers) {
            throw new BerDecodeException("Too many members.");
        }
        byte[] encoded = BerEncoder.encode(new BerElement[]{member});
        byte[] contents = new byte[valueLength + encoded.length];
        System.arraycopy(value, 0, contents, 0, valueLength);
        System.arraycopy(encoded, 0, contents, valueLength, encoded.length);
        value = contents;
        valueLength = contents.length;
        ++members;
    }

    int contentsLength() throws BerDecodeException
    {
        if (members < minMembers) {
            throw new BerDecodeException("Too few members.");
        }
        return valueLength;
    }
}
