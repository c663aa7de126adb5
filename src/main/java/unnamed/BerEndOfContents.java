package unnamed;

/**
 * Closes the innermost open SET or SEQUENCE (see BerEndMarker).
 */
public class BerEndOfContents extends BerEndMarker
{
    public BerEndOfContents()
    {
    }
}
