package unnamed;

import java.io.Serializable;

/**
 * Implementations must support clone and Java serialization, since the interface extends both.
 */
public interface AlgorithmParams extends Cloneable, Serializable {

    public void setLengths(int[] length)
	throws InvalidLengthException;

    public String getAlgorithm();

    public Digest getDigest();

    public byte[] getEncoded();

    /**
     * The value PseudoRandomGenerator adds to its counter block once reseeded; at least as long
     * as the cipher's block.
     */
    public byte[] getNonce();

    /**
     * Make a copy of itself.
     *
     * @return a copy of itself
     */
    public Object clone() throws CloneNotSupportedException;
}
