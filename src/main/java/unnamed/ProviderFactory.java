/*
 * Maps a name to a provider: exactly "Java" gives a JavaProvider, and any other name gives the
 * null-returning base Provider.
 */
package unnamed;

public class ProviderFactory
{
  public static Provider create(String name)
  {
    if (name.compareTo("Java") == 0) {
      return new JavaProvider();
    }
    return new Provider();
  }
}
