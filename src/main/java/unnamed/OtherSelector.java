package unnamed;

/**
 * A selector of another kind kept as its encoding. Equal when the bytes are.
 */
public class OtherSelector extends RawSelectorValue
{
    public OtherSelector(byte[] encoding)
    {
        super(encoding);
    }
}
