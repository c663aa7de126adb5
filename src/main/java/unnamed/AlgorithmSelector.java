/*
 * Maps an integer type code to one ObjectFactory when constructed, then forwards every create call
 * to that factory, so the choice stays fixed for the selector's lifetime.
 */
package unnamed;

/**
 * Selects one of the ObjectFactory implementations by type code.
 *
 */
public class AlgorithmSelector {

    public ObjectFactory impl;

/**
 * Constructs one of the bound ObjectFactory implementations.
 *
 */
    public AlgorithmSelector(int type) {
	// Codes 0 through 11 each pick one factory; any other code, including negative ones, falls to
	// DefaultFactory, so impl is never left null after construction.
	switch(type) {
                
        case 0:
            impl = new GeneralFactory();
            break;
        case 1:
            impl = new DhFactory();
            break;
        case 2:
            impl = new AsymmetricFactory();
            break;
        case 3:
            impl = new AsymmetricDsaFactory();
            break;
        case 4:
            impl = new DsaDhFactory();
            break;
        case 5:
            impl = new DigestFactory();
            break;            
        case 6:
            impl = new AsymmetricKeyFactory();
            break;   
     
        case 7:
            impl = new AsymmetricKeyGenFactory();
            break;
        case 8:
            impl = new Base64Factory();
            break;
        case 9:
            impl = new DsaSignatureFactory();            
            break;
        case 10:
            impl = new HashSignFactory();
            break;
          case 11:
            impl = new CryptoAlgorithmFactory();
            break;
         
        default:
            impl = new DefaultFactory();
            break;    
        }
    }

    public Object create(String[] eeSup,
			 int eeSupInd,
			 String algSpec,
			 String[] pIds,
			 String[] iIds) {
	// The iIds argument is dropped here because ObjectFactory.create takes only the first four
	// parameters; the result, possibly null, comes straight from the chosen factory.
	return impl.create(eeSup, eeSupInd, algSpec, pIds);
    }
}
