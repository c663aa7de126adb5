/*
 * Implements the RC6 cipher on 16-byte blocks with 20 rounds. setEncryptKey or setDecryptKey
 * expands the key bytes into the 44-word keyTable, and loadRoundKeys copies its middle 40 words,
 * forward or reversed by direction, into five RoundKey objects for encrypt and decrypt. The
 * table's first two and last two words are applied directly around the rounds. guardKey and
 * unguardKey switch the table between a guarded form, in which the round keys are zeroed, and a
 * usable one, tracked by keyState. setupKey, clone and serialization each save keyState, unguard,
 * do their work and guard again if the key was guarded.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;

public class RC6Cipher extends SecureObject implements BlockCipher,
        Cloneable, Serializable
{
    /**
     * 0 after setEncryptKey and 1 after setDecryptKey; loadRoundKeys reads it to choose the word
     * order.
     */
    private int forDecryption;
    /**
     * Transient, so it is null after deserialization and in a new clone; guardKey creates a guard
     * when this is null and refreshes it otherwise.
     */
    private transient ProtectionGuard keyGuard;
    /* Bit 1: key table guarded, bit 2: guard unavailable, bit 4: guard released. */
    private int keyState;
    private int rounds = 20;

    /**
     * A null or empty array keeps 20, and one element supplies the count; any other length throws.
     * The count is then checked, so {12} also throws.
     */
    public void setRounds(int [] params)
        throws InvalidParameterException {
        int roundsVal = 20;

        if (params != null) {
            if (params.length == 1)
                roundsVal = params[0];
            else if (params.length != 0)
                throw new InvalidParameterException("Incorrect number of " +
                    "RC6 algorithm parameters: expected 1: " +
                    "rounds.");
        }

        if (roundsVal != 20)
            throw new InvalidParameterException("The current RC6 " +
                "implementation allows " +
                "only 20 rounds.");

        rounds = roundsVal;
    }

    public void decodeParameters(byte [] encoding, int offset, int length,
    BaseCipherEngine engine, CipherParameters params)
        throws DataLengthException, InvalidParameterException,
            LengthMismatchException {
        // Rejects every input, so no parameter encoding is accepted.
        throw new DataLengthException("Invalid RC6 BER encoding.");
    }

    public String getAlgorithmName() {
        return "RC6";
    }

    public int getBlockSize() {
        // Four 32-bit words, read and written little-endian.
        return 16;
    }

    public void setPadding(int padding) {
    }

    public void setEncryptKey(KeyMaterial key, SecureRandom rng)
        throws GeneratorException {
        // Set before setupKey because loadRoundKeys inside it reads the direction.
        forDecryption = 0;
        setupKey(key, rng);
    }

    public void setDecryptKey(KeyMaterial key, SecureRandom rng)
        throws GeneratorException {
        forDecryption = 1;
        setupKey(key, rng);
    }

    private void setupKey(KeyMaterial keyMaterial, SecureRandom rng)
        throws GeneratorException {
        byte [] key = null;
        // Captured before unguardKey moves keyState to 4, so the finally block still knows to
        // guard the new table again.
        final int savedKeyState = keyState;

        // A guarded table is released first so that expandKey works on a usable table; this also
        // moves keyState to 4.
        if ((keyState & 1) != 0)
            this.unguardKey();

        try {
            // KeyMaterial that is not ClearKeyMaterial fails the cast and is reported as
            // GeneratorException, as is a CryptoException from getMaterial.
            key = ((ClearKeyMaterial)keyMaterial).getMaterial
                ("Clear");
            expandKey(key);
            loadRoundKeys();
        }
        catch (CryptoException e) {
            throw new GeneratorException("Invalid key type");
        }
        catch (ClassCastException e) {
            throw new GeneratorException("Invalid key type");
        }
        finally {
            // The clear key bytes are zeroed on every exit path, failure included.
            if (key != null)
                CryptoUtils.clear(key);

            if ((savedKeyState & 1) != 0)
                guardKey();
        }
    }

    private void expandKey(byte [] key)
    {
        int [] l = null;

        try {
            int keyLen = key.length;
            // Rounds up to whole words: a 5-byte key gives c = 2, with the fifth byte in the low
            // byte of l[1]. An empty key still gets one zero word for the mixing loops to index.
            int c = (keyLen + 3) / 4;

            if (c == 0)
                c = 1;

            final int [] lnext = new int[c];

            l = new int[c];

            final int P = 0xB7E15163, Q = 0x9E3779B9;

            /* Load the key little-endian into words; lnext links each word
               to the following one and the last back to the first. */
            int i = 0;
            int j = 0;

            for (; keyLen >= 4; keyLen -= 4) {
                lnext[i] = i + 1;
                l[i] += key[j] &0xff;
                l[i] += (key[j+1] &0xff) << 8;
                l[i] += (key[j+2] &0xff) << 16;
                l[i] += (key[j+3] &0xff) << 24;
                ++i; j += 4;
            }

            int m = 0;

            // The leftover 1 to 3 bytes fill the low end of the last word, with m stepping 0, 8,
            // 16.
            while (keyLen > 0) {
                l[i] += (key[j] &0xff) << m;
                --keyLen; ++j; m += 8;
            }

            // Needed even when the last word was full, since the first loop set its link to c, one
            // past the end.
            lnext[c - 1] = 0;

            // Total mixing steps are 3 × max(44, c): 132 for keys up to 176 bytes, and 150 for a
            // 200-byte key with c = 50.
            int t = 44;
            if (c > t) t = c;
            int v = 3 * t;

            /* First pass builds the round keys from P and Q while mixing in the key */
            int p = P;
            int ai = 0, bi = 0, u, w;
            i = 0;

            // keyTable[kk] starts as P + kk·Q, built up in p, so the initialization and the first
            // mixing pass share these 44 steps.
            for (int kk = 0; kk < 44; kk++) {
                u = ai + (p + bi);
                keyTable[kk] = ai = (u << 3) | (u >>> 29);
                u = ai + bi;
                w = u + l[i];
                // Java masks int shift counts to 5 bits, so this rotates by u mod 32; when that is
                // 0, both shifts are 0 and w is kept.
                l[i] = bi = (w << u) | (w >>> (-u));
                i = lnext[i];
                p += Q;
            }

            v -= 44;
            int n = 44;

            // The remaining steps run in blocks of at most 44, each restarting at keyTable[0],
            // with ai, bi and i carried over. For c = 4 this is 88 steps in two full blocks; for c
            // = 50 it is 106 steps as 44, 44, then n = 18.
            do {
                for (int k = 0; k < n; k++) {
                    u = ai + (keyTable[k] + bi);
                    keyTable[k] = ai = (u << 3) | (u >>> 29);
                    u = ai + bi;
                    w = u + l[i];
                    l[i] = bi = (w << u) | (w >>> (-u));
                    i = lnext[i];
                }

                v -= n;
                if (v < 44)
                    n = v;
            } while (v > 0);
        }
        finally {
            if (l != null)
                CryptoUtils.clear(l);
        }
    }

    /**
     * Encryption takes keyTable[2..41] in ascending order and decryption takes 41 down to 2, so
     * decrypt's first RoundKey holds the words encrypt uses last. 5 RoundKeys × 8 words = 40
     * words, two per round.
     */
    private void loadRoundKeys()
    {
        /* Pointer to round keys (init. for encryption) */
        int pk = 2;
        int pi = 1;

        if (forDecryption != 0) {
            pk = 41;
            pi = -1;
        }

        for (int i = 0; i < 5; i++) {
            this.roundKeys[i].word0 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word1 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word2 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word3 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word4 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word5 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word6 = keyTable[pk]; pk += pi;
            this.roundKeys[i].word7 = keyTable[pk]; pk += pi;
        }
    }

    /**
     * Reads all 16 input bytes into A to D before writing any output, so input and output may be
     * the same array. Needs the round keys loaded, not zeroed by guardKey.
     */
    public int encrypt(byte [] input, int inOffset, byte [] output,
    int outOffset)
    {
        final byte [] src = input;
        final byte [] dst = output;
        final int i = inOffset;
        final int j = outOffset;

        int A = (src[i] &0xff) + ((src[i+1] &0xff) << 8) +
            ((src[i+2] &0xff) << 16) + ((src[i+3] &0xff) << 24);

        int B = (src[i+4] &0xff) + ((src[i+5] &0xff) << 8) +
            ((src[i+6] &0xff) << 16) + ((src[i+7] &0xff) << 24) +
            keyTable[0];

        int C = (src[i+8] &0xff) + ((src[i+9] &0xff) << 8) +
            ((src[i+10] &0xff) << 16) + ((src[i+11] &0xff) << 24);

        int D = (src[i+12] &0xff) + ((src[i+13] &0xff) << 8) +
            ((src[i+14] &0xff) << 16) + ((src[i+15] &0xff) << 24) +
            keyTable[1];

        int t, u, x, y;

        /* Each round key holds the words of four half-rounds; the registers
           are updated in place instead of being rotated. */
        for (int r = 0; r < 5; r++) {
            final RoundKey rk = this.roundKeys[r];

            // The product wraps mod 2^32 and is rotated left by 5; the low 5 bits of t and u then
            // serve as data-dependent rotation counts.
            t = B * (B + B + 1); t = (t << 5) | (t >>> 27);
            u = D * (D + D + 1); u = (u << 5) | (u >>> 27);
            x = A ^ t;
            y = C ^ u;
            A = ((x << u) | (x >>> -u)) + rk.word0;
            C = ((y << t) | (y >>> -t)) + rk.word1;

            // C and A now take the roles B and D had, so the registers never need swapping.
            t = C * (C + C + 1); t = (t << 5) | (t >>> 27);
            u = A * (A + A + 1); u = (u << 5) | (u >>> 27);
            x = B ^ t;
            y = D ^ u;
            B = ((x << u) | (x >>> -u)) + rk.word2;
            D = ((y << t) | (y >>> -t)) + rk.word3;

            t = D * (D + D + 1); t = (t << 5) | (t >>> 27);
            u = B * (B + B + 1); u = (u << 5) | (u >>> 27);
            x = C ^ t;
            y = A ^ u;
            C = ((x << u) | (x >>> -u)) + rk.word4;
            A = ((y << t) | (y >>> -t)) + rk.word5;

            t = A * (A + A + 1); t = (t << 5) | (t >>> 27);
            u = C * (C + C + 1); u = (u << 5) | (u >>> 27);
            x = D ^ t;
            y = B ^ u;
            D = ((x << u) | (x >>> -u)) + rk.word6;
            B = ((y << t) | (y >>> -t)) + rk.word7;
        }

        // Final whitening with the last two table words; like keyTable[0] and [1], these are read
        // here, not from roundKeys.
        A += keyTable[42];
        C += keyTable[43];

        dst[j + 0] = (byte)A;
        dst[j + 1] = (byte)(A >>> 8);
        dst[j + 2] = (byte)(A >>> 16);
        dst[j + 3] = (byte)(A >>> 24);

        dst[j + 4] = (byte)B;
        dst[j + 5] = (byte)(B >>> 8);
        dst[j + 6] = (byte)(B >>> 16);
        dst[j + 7] = (byte)(B >>> 24);

        dst[j + 8] = (byte)C;
        dst[j + 9] = (byte)(C >>> 8);
        dst[j + 10] = (byte)(C >>> 16);
        dst[j + 11] = (byte)(C >>> 24);

        dst[j + 12] = (byte)D;
        dst[j + 13] = (byte)(D >>> 8);
        dst[j + 14] = (byte)(D >>> 16);
        dst[j + 15] = (byte)(D >>> 24);

        return 16;
    }

    /**
     * Undoes encrypt in reverse order: it removes keyTable[42] and [43], runs the half-rounds
     * backwards with the reversed round-key words, then removes keyTable[0] and [1].
     */
    public int decrypt(byte [] input, int inOffset, byte [] output,
    int outOffset)
    {
        final byte [] src = input;
        final byte [] dst = output;
        final int i = inOffset;
        final int j = outOffset;

        int A = (src[i] &0xff) + ((src[i+1] &0xff) << 8) +
            ((src[i+2] &0xff) << 16) + ((src[i+3] &0xff) << 24) -
            keyTable[42];

        int B = (src[i+4] &0xff) + ((src[i+5] &0xff) << 8) +
            ((src[i+6] &0xff) << 16) + ((src[i+7] &0xff) << 24);

        int C = (src[i+8] &0xff) + ((src[i+9] &0xff) << 8) +
            ((src[i+10] &0xff) << 16) + ((src[i+11] &0xff) << 24) -
            keyTable[43];

        int D = (src[i+12] &0xff) + ((src[i+13] &0xff) << 8) +
            ((src[i+14] &0xff) << 16) + ((src[i+15] &0xff) << 24);

        int t, u, x, y;

        /* Round keys were loaded in reverse order for decryption. */
        for (int r = 0; r < 5; r++) {
            final RoundKey rk = this.roundKeys[r];

            // A and C were left unchanged by encrypt's last half-round, so t and u can be
            // recomputed before that half-round is undone.
            t = A * (A + A + 1); t = (t << 5) | (t >>> 27);
            u = C * (C + C + 1); u = (u << 5) | (u >>> 27);
            x = B - rk.word0;
            y = D - rk.word1;
            // Subtracting the word, rotating right by the same count and XORing with u reverses
            // encrypt's XOR, left rotation and addition.
            B = ((x >>> t) | (x << -t)) ^ u;
            D = ((y >>> u) | (y << -u)) ^ t;

            t = D * (D + D + 1); t = (t << 5) | (t >>> 27);
            u = B * (B + B + 1); u = (u << 5) | (u >>> 27);
            x = A - rk.word2;
            y = C - rk.word3;
            A = ((x >>> t) | (x << -t)) ^ u;
            C = ((y >>> u) | (y << -u)) ^ t;

            t = C * (C + C + 1); t = (t << 5) | (t >>> 27);
            u = A * (A + A + 1); u = (u << 5) | (u >>> 27);
            x = D - rk.word4;
            y = B - rk.word5;
            D = ((x >>> t) | (x << -t)) ^ u;
            B = ((y >>> u) | (y << -u)) ^ t;

            t = B * (B + B + 1); t = (t << 5) | (t >>> 27);
            u = D * (D + D + 1); u = (u << 5) | (u >>> 27);
            x = C - rk.word6;
            y = A - rk.word7;
            C = ((x >>> t) | (x << -t)) ^ u;
            A = ((y >>> u) | (y << -u)) ^ t;
        }

        B -= keyTable[0];
        D -= keyTable[1];

        dst[j] = (byte)A;
        dst[j + 1] = (byte)(A >>> 8);
        dst[j + 2] = (byte)(A >>> 16);
        dst[j + 3] = (byte)(A >>> 24);

        dst[j + 4] = (byte)B;
        dst[j + 5] = (byte)(B >>> 8);
        dst[j + 6] = (byte)(B >>> 16);
        dst[j + 7] = (byte)(B >>> 24);

        dst[j + 8] = (byte)C;
        dst[j + 9] = (byte)(C >>> 8);
        dst[j + 10] = (byte)(C >>> 16);
        dst[j + 11] = (byte)(C >>> 24);

        dst[j + 12] = (byte)D;
        dst[j + 13] = (byte)(D >>> 8);
        dst[j + 14] = (byte)(D >>> 16);
        dst[j + 15] = (byte)(D >>> 24);

        return 16;
    }

    /**
     * Does nothing once a guard has proved unavailable (bit 2). If the new guard is invalid, the
     * state becomes 2 and the round keys stay loaded.
     */
    public void guardKey()
    {
        if ((keyState & 2) != 0)
            return;

        if (keyGuard == null) {
            this.keyGuard = CryptoUtils.createGuard(keyTable);

            if (!this.keyGuard.isValid()) {
                this.keyState = 2;
                return;
            }
        }
        else
            this.keyGuard.refresh();

        // While the key is guarded the round keys are zero; unguardKey reloads them from keyTable.
        for (int i = 0; i < this.roundKeys.length; i++)
            this.roundKeys[i].clear();

        this.keyState = 1;
    }

    /**
     * Has no effect unless bit 1 is set. The guard object is kept, so a later guardKey refreshes
     * it instead of creating a new one.
     */
    public void unguardKey()
    {
        if ((keyState & 1) != 0) {
            keyGuard.release();
            loadRoundKeys();
            keyState = 4;
        }
    }

    /**
     * The copy gets the key table and the direction. It builds its own guard, since its
     * keyGuard starts null.
     */
    public Object clone()
        throws CloneNotSupportedException {
        RC6Cipher clonedCipher = new RC6Cipher();

        clonedCipher.forDecryption = this.forDecryption;

        final int savedKeyState = this.keyState;

        // Releases this cipher's guard so keyTable can be read; without one, this does nothing.
        this.unguardKey();

        System.arraycopy(this.keyTable, 0, clonedCipher.keyTable, 0, 44);

        // If this cipher was guarded, both end up guarded and the clone's round keys stay zero
        // until unguardKey; otherwise the clone loads its round keys directly.
        if ((savedKeyState & 1) != 0) {
            this.guardKey();
            clonedCipher.guardKey();
        }
        else
            clonedCipher.loadRoundKeys();

        return clonedCipher;
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        // Writes the released table with the marker state 1, then guards this instance again.
        this.prepareForSerialization();
        out.defaultWriteObject();
        this.restoreAfterSerialization();
    }

    private void readObject(ObjectInputStream in)
        throws IOException
    {
        try {
            in.defaultReadObject();
        }
        catch (Exception e) {
            // Any failure is reported as an IOException with no message.
            throw new IOException();
        }
        this.restoreAfterDeserialization();
    }

    private void prepareForSerialization()
    {
        // An unguarded cipher is written with its state as it is.
        if ((keyState & 1) == 0)
            return;

        unguardKey();
        // unguardKey left the state at 4. The value 1 is what gets written and what both
        // restore methods look for.
        this.keyState = 1;
    }

    private void restoreAfterSerialization()
    {
        if (this.keyState == 1) {
            /* Guard the key table again after it has been written. */
            this.keyState = 4;

            this.guardKey();
        }
    }

    /**
     * keyGuard is transient and so null here. Resetting keyState to 0 lets guardKey
     * create a fresh guard.
     */
    private void restoreAfterDeserialization()
    {
        if (this.keyState == 1) {
            /* The key was guarded when written; guard the restored copy. */
            this.keyState = 0;

            this.guardKey();
        }
    }

    /**
     * Leaves the object without a key: the guard is released and dropped, state and direction go
     * to 0 and the round keys are zeroed, so a new key must be set before use.
     */
    public void wipe() {
        super.wipe();

        CryptoUtils.releaseGuard(this.keyTable, this.keyGuard);

        this.keyGuard = null;
        this.keyState = 0;
        this.forDecryption = 0;

        for (int i = 0; i < roundKeys.length; i++)
            this.roundKeys[i].clear();
    }

    public void finalize() {
        this.wipe();
    }

    /**
     * The field initializers for keyTable and roundKeys run before this body even though they are
     * declared below, so the array exists here.
     */
    public RC6Cipher()
    {
        for (int i = 0; i < 5; i++)
            this.roundKeys[i] = new RoundKey();
    }

    /**
     * Words [0] and [1] are pre-whitening, [2..41] are round words and [42] and [43] are
     * post-whitening.
     */
    private int [] keyTable = new int [44];
    private RoundKey [] roundKeys = new RoundKey [5];

    /* The eight round-key words used by one loop iteration of the block functions */
    final static class RoundKey implements Cloneable, Serializable
    {
        public int             word0;
        public int             word1;
        public int             word2;
        public int             word3;
        public int             word4;
        public int             word5;
        public int             word6;
        public int             word7;

        public RoundKey()
        {
        }

        /**
         * guardKey and wipe call this to remove the round-key copy of the key.
         */
        public void clear()
        {
            word0 = 0;
            word1 = 0;
            word2 = 0;
            word3 = 0;
            word4 = 0;
            word5 = 0;
            word6 = 0;
            word7 = 0;
        }

        public void finalize()
        {
            this.clear();
        }
    }

}
