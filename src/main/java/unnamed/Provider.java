/*
 * Base provider that resolves nothing: every method returns null. It serves as the default for
 * unknown names in ProviderFactory.
 */
package unnamed;

public class Provider extends SecureObject
{
  public Object[] computeOutputs(String[] algorithms, String[] variants, int mode,
      boolean[] noFallback, String[] details, String label,
      String[] providerIds, Provider[] providers)
  {
    return null;
  }

  public String getName()
  {
    return null;
  }

  public String[] getProviderNames()
  {
    return null;
  }
}
