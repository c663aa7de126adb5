/*
 * Exception that verifyPackage in SecurityGuard catches and reports as code 236.
 */
package unnamed;

public class PackageExpiredException extends CachedStackException
{
    public PackageExpiredException()
    {
    }

    public PackageExpiredException(String message)
    {
        super(message);
    }
}
