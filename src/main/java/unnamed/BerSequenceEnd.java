package unnamed;

/**
 * Closes the innermost open SEQUENCE or SET (see BerEndMarker).
 */
public class BerSequenceEnd extends BerEndMarker
{
    public BerSequenceEnd()
    {
    }
}
