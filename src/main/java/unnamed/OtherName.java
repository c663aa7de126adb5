package unnamed;

/**
 * A name of another form (such as an ediPartyName) kept as its DER encoding. Equal when the bytes are.
 */
public class OtherName extends RawSelectorValue
{
    public OtherName(byte[] encoding)
    {
        super(encoding);
    }
}
