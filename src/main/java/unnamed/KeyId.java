package unnamed;

/**
 * A key identifier. Equal when the bytes are.
 */
public class KeyId extends RawSelectorValue
{
    public KeyId(byte[] encoding)
    {
        super(encoding);
    }
}
