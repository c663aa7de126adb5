package unnamed;

/**
 * The policy qualifiers of one certificate policy, kept as their DER encoding. Equal when the bytes are.
 */
public class PolicyQualifier extends RawSelectorValue
{
    public PolicyQualifier(byte[] encoding)
    {
        super(encoding);
    }
}
