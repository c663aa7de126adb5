/*
 * Sha1Engine variant whose reset loads the five SHA-1 initial words from state4 down to state0.
 */
package unnamed;

import java.io.Serializable;

public class ReversedSha1Engine extends Sha1Engine
    implements Digest, ByteDigest, CopyableDigest, Cloneable,
        Serializable
{
    public void reset()
    {
        byteCount = 0;

        state4 = 0x67452301;
        state3 = 0xefcdab89;
        state2 = 0x98badcfe;
        state1 = 0x10325476;
        state0 = 0xc3d2e1f0;
    }

    public Sha1Engine copy()
    {
        // A new engine; byteCount and state are not carried over.
        return new ReversedSha1Engine();
    }
}
