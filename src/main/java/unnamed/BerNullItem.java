package unnamed;

/**
 * Closes the innermost open SEQUENCE or SET (see BerEndMarker).
 */
public class BerNullItem extends BerEndMarker
{
    public BerNullItem()
    {
    }
}
