package unnamed;

/**
 * This class determines the caller's required object instance based on
 * the selected algorithm name.
 *
 */

public class DhFactory implements ObjectFactory {


public DhFactory() {
}

    /**
     * Constructs an instance of the algorithm required by the caller.
     */
    public Object create(String[] eeSup,
			 int eeSupInd,
			 String algSpec,
			 String[] pIds) {
	String algs = eeSup[eeSupInd];
	// Prefix match: any name beginning with "DH" matches; anything else returns null.
	if (algs.startsWith(
          "DH", 0)) {
	    return new DhAlgorithm();
	}
	return null;
    }
}
