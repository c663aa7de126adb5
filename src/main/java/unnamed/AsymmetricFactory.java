package unnamed;

/**
 * This class determines the caller's required algorithm based on
 * the selected algorithm name.
 *
 */

public class AsymmetricFactory implements ObjectFactory {


public AsymmetricFactory() {
}

    /**
     * Constructs an instance of the algorithm required by the caller.
     */
    public Object create(String[] eeSup,
			 int eeSupInd,
			 String algSpec,
			 String[] pIds) {
	String algs = eeSup[eeSupInd];

	// Prefixes are tested in order and the first match wins; no match returns null.
	if (algs.startsWith(
          "RSA", 0)) {
	    return new RsaAlgorithm();
	}
	else if (algs.startsWith(
          "DSA", 0)) {
	    return new DsaAlgorithm();
	}
	else if (algs.startsWith(
          "DH", 0)) {
	    return new DhAsymmetricAlgorithm();
	}
	
	return null;
    }
}
