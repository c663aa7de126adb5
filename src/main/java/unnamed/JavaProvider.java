/*
 * Resolves each requested algorithm entry to an object. It tries an AlgorithmSelector with a
 * class-name prefix first, then, entry by entry, the other listed providers. The whole call
 * returns null as soon as one entry cannot be resolved, either because its noFallback flag is set
 * or because no other provider produced it. For each entry it records the name of the provider
 * that supplied it, which getProviderNames returns after the call.
 */
package unnamed;

public class JavaProvider extends Provider
{
  private String[] providerNames;

  public Object[] computeOutputs(String[] algorithms, String[] variants, int mode,
      boolean[] noFallback, String[] details, String label,
      String[] providerIds, Provider[] providers)
  {
    Object[] outputs = new Object[algorithms.length];
    // Rebuilt on every call, so getProviderNames reflects only the latest call, index for index
    // with outputs.
    this.providerNames = new String[algorithms.length];

    AlgorithmSelector selector = new AlgorithmSelector(mode);

    for (int i = 0; i < algorithms.length; i++) {
      Object result = selector.create(algorithms, i, "com.rsa.jsafe.JA_", variants,
          details);

      if (result != null) {
        outputs[i] = result;
        this.providerNames[i] = "Java";
      } else {
        // Reading noFallback only on a selector miss means it may be null when every entry
        // resolves locally.
        if (noFallback[i]) {
          return null;
        }

        // Fall back to the other providers for this single entry
        String[] singleAlgorithm = new String[1];
        singleAlgorithm[0] = algorithms[i];
        String[] singleVariant = null;
        // Variants may be null and are passed on as null, but details is indexed directly and must
        // be non-null.
        if (variants != null) {
          singleVariant = new String[1];
          singleVariant[0] = variants[i];
        }

        boolean[] singleNoFallback = new boolean[1];
        singleNoFallback[0] = true;

        String[] singleDetail = new String[1];
        singleDetail[0] = details[i];
        Object fallback = tryOtherProviders(providerIds, providers, singleAlgorithm,
          singleVariant, mode, singleNoFallback, singleDetail, i);

        if (fallback == null) {
          return null;
        }
        outputs[i] = fallback;
      }
    }
    return outputs;
  }

  /**
   * Creates providers lazily and caches them in the caller's array; the provider named like this
   * one is passed over, and the name of the one that yields is kept for the entry at entryIndex.
   */
  private Object tryOtherProviders(String[] providerIds, Provider[] providers, String[] algorithms, String[] variants, int mode, boolean[] noFallback, String[] details, int entryIndex)
  {
    // providerIds and providers are parallel arrays scanned in order, and the first provider that
    // returns results wins.
    for (int i = 0; i < providerIds.length; i++) {
      if (providerIds[i].compareTo(getName()) != 0)
      {
        // A created provider is stored in the caller's array, so later entries and calls reuse it.
        if (providers[i] == null) {
          providers[i] = ProviderFactory.create(providerIds[i]);
        }

        // The label, ids and providers are passed as null, so the provider asked cannot reach
        // further providers.
        Object[] results = providers[i].computeOutputs(algorithms, variants,
          mode, noFallback, details, null, null, null);

        if (results != null) {
          this.providerNames[entryIndex] = providers[i].getName();
          // Only the first result is used, matching the one-element request.
          return results[0];
        }
      }
    }
    return null;
  }

  public String getName()
  {
    return "Java";
  }

  public String[] getProviderNames()
  {
    return this.providerNames;
  }
}
