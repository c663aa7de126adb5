package unnamed;

/**
 * An address selector kept as its encoding. Equal when the bytes are.
 */
public class AddressSelector extends RawSelectorValue
{
    public AddressSelector(byte[] encoding)
    {
        super(encoding);
    }
}
