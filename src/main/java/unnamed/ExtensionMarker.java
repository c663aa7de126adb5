package unnamed;

/**
 * Declares no members; implementing it tags a type as a certificate extension.
 */
public interface ExtensionMarker
{
}
