package unnamed;

import java.io.Serializable;

/**
 * A selector: its kind says what its value is (String, PolicyId, String[], PolicySet, KeyId,
 * RawSelectorValue, AddressSelector or OtherSelector).
 */
public class SelectorValue implements Serializable
{
    private int kind;
    private Object value;

    public SelectorValue(int kind, Object value)
    {
        this.kind = kind;
        this.value = value;
    }

    public int getKind()
    {
        return kind;
    }

    public Object getValue()
    {
        return value;
    }
}
