/*
 * Contract for factories building an object from the selected eeSup entry.
 */
package unnamed;

public interface ObjectFactory {
    public Object create(String[] eeSup,
			 int eeSupInd,
			 String algSpec,
			 String[] pIds);
}
