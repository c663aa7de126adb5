/*
 * Produces pseudo-random bytes by hashing: setSeed feeds seed bytes into a digest, and generate
 * finalizes that digest into a counter block, then repeatedly hashes the counter block into an
 * output block and steps the counter. One shared buffer holds the counter in its first half and
 * the current output in its second half, and bufferPos counts the output bytes not yet handed out.
 * When autoReseed is set, unlockGuard and lockGuard bracket the buffer work in setSeed, generate
 * and serialization. After construction or reset, call setSeed before generate so the output
 * depends on a seed.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * <p>Description: Pseudo Random number generator using a block cipher</p>
 */

public class PseudoRandomGenerator extends RestorableRandom
                                   implements Cloneable, Serializable
{

    /**
     * Absorbs seed bytes and turns the counter block into output; its digest size sets blockSize.
     */
    private Digest digest;
    /**
     * Bytes [0, blockSize) are the counter block and bytes [blockSize, 2*blockSize) the latest
     * output block, which is read from its tail.
     */
    private byte[] buffer;
    /**
     * Added to the counter block once reseedCounter reaches 0; it must hold at least blockSize
     * bytes, because incrementCounter reads indexes up to blockSize - 1.
     */
    private byte[] nonce;

    /**
     * Number of unread output bytes at the end of buffer; reading starts at 2*blockSize -
     * bufferPos.
     */
    private int bufferPos;
    /**
     * Set while seed bytes sit in the digest without being finalized; while it is set, more
     * setSeed calls add to the same digest state instead of resetting it.
     */
    private boolean dirty;
    /**
     * In the code here, this flag only turns the guard handling in lockGuard and unlockGuard on or
     * off.
     */
    private boolean autoReseed;
    private int blockSize;
    /**
     * Counts down from 2 with each setSeed; at 0, setSeed mixes the counter block into the new
     * seed and incrementCounter adds the nonce instead of stepping.
     */
    private int reseedCounter;

    /**
     * Transient, so a new or deserialized instance has none until lockGuard attaches one.
     */
    private transient ProtectionGuard guard;

    /** Constructor */
    public PseudoRandomGenerator() {
    }

    /** Constructor */
    public PseudoRandomGenerator( AlgorithmParams param ) {
        // Guard handling is on by default.
        this(param, true);
    }


    /** Constructor */
    public PseudoRandomGenerator( AlgorithmParams param, boolean autoReseed ){

        reseedCounter = 2;

        digest = param.getDigest();
        blockSize = digest.getDigestSize();

        nonce = param.getNonce();
        // Room for the counter block plus one output block.
        buffer = new byte[2 * blockSize];

        this.autoReseed = autoReseed;
    }

    public String algorithmName() {
        return digest.getName() + "Random" ;
    }

    /**
     * SecureRandom.getSeed draws from its seed source, not from the constructor's seed; the 20
     * bytes go through setSeed and the local copy is then wiped.
     */
    public synchronized void reseed() {
      SecureRandom random = new SecureRandom(new byte[4]);
      byte[] b = random.getSeed(20);
      setSeed( b );
      CryptoUtils.wipe( b );
      random.setSeed( b );
    }

    public synchronized void setSeed( byte[] seedIn ) {
        if( reseedCounter > 0 ) {
            reseedCounter--;
        }
        // on a cipher error, reseed from the system
        try {
            // Only the first setSeed after a generate resets the digest, so two setSeed calls in a
            // row hash both seeds together.
            if( !dirty ) {
                digest.reset();
                if( reseedCounter == 0 ) {
                    //mix the current state into the seed
                    unlockGuard();
                    digest.update( buffer, 0, blockSize );
                    lockGuard();
                }
            }
            digest.update( seedIn, 0, seedIn.length );
        } catch (CryptoException cryptoException) {
           // just reseed
           reseed();
        }
        dirty = true;
    }

    public synchronized void generate( byte[] buf, int pos, int length ) {

  		int offset = pos, left = length;

        unlockGuard();
        try {

    		// Pending seed material becomes the new counter block, and any buffered output is
    		// dropped.
    		if ( dirty ) {
    			digest.doFinal( buffer, 0 );
    			bufferPos = 0;
    			dirty = false;
    		}

    		// Example with blockSize 20 and 30 bytes asked for right after seeding: bufferPos is
    		// 0, so a block is made and bufferPos becomes 20; since 30 > 20, those 20 bytes are
    		// copied and a second block is made; the last copy takes 10 bytes from buffer[20],
    		// which leaves bufferPos at 10 for the next call.
    		while ( left > bufferPos ) {
                if ( bufferPos > 0 ) {
                    System.arraycopy( buffer, blockSize * 2 - bufferPos, buf,
                            offset, bufferPos );
                    left -= bufferPos;
                    offset += bufferPos;
                    bufferPos = 0;
                }

                // calculate the next block
                digest.reset();
                // The output block is the hash of the counter block, written into the second half.
                digest.update( buffer, 0, blockSize );
                digest.doFinal( buffer, blockSize );
                incrementCounter();

                bufferPos = blockSize;
            }

            // copy the remaining bytes out
            System.arraycopy( buffer, blockSize * 2 - bufferPos, buf, offset,
                              left );
            bufferPos = bufferPos - left;

        } catch (CryptoException cryptoException) {
           // problem, so fill buf from SecureRandom instead
           SecureRandom random = new SecureRandom(new byte[4]);
           byte[] b = random.getSeed(20);
           random.setSeed( b );
           // Fills the requested range in 20-byte chunks with a shorter last chunk; for example,
           // 45 bytes take chunks of 20, 20 and 5.
           int i = length;
           int j = pos;

           while( i > 0) {
             random.nextBytes( b );
             if( i >= 20) {
                System.arraycopy( b, 0, buf, j, 20 );
                i -= 20;
                j += 20;
             } else {
                System.arraycopy( b, 0, buf, j, i );
                j+= i;
                i = 0;
             }
           }
           random.nextBytes( b );
        }
        // Runs after both the normal and the fallback path.
        lockGuard();
    }

    private void incrementCounter() {
        // Before reseedCounter reaches 0, the counter block is stepped by incrementing its bytes
        // from the last one backward.
        if (reseedCounter != 0) {
            // do a fast increment
            for ( int j = blockSize - 1; j >=0; j-- ){
                buffer[j]++;
                if ( buffer[j] != 1 )
                    break;
            }
        } else {
            // add the nonce to the counter block
            int t=0;
            // Adds the nonce as a big-endian number with carry: 0xF0 + 0x20 stores 0x10 and
            // carries 1 into the byte to the left; any carry out of the first byte is dropped.
            for (int j = blockSize - 1; j >= 0; j--) {
                t = ( buffer[j] & 0x000000ff ) + ( nonce[j] & 0x000000ff ) +
                    ( (t & 0x00000100) >>> 8);
                buffer[j] = (byte)( t & 0x000000ff );
            }
        }
    }

    /**
     * The buffer is unguarded while default serialization writes it, and guarded again afterward.
     */
    private void writeObject(ObjectOutputStream out)
          throws IOException
    {
      prepareForWrite();
      out.defaultWriteObject();
      finishWrite();
    }

    private void readObject(ObjectInputStream in)
          throws IOException
    {
      try {
        // Any failure in default deserialization is reported as a plain IOException.
        in.defaultReadObject();
      } catch (Exception e) {
        throw new IOException();
      }
      // guard is transient and so null here; lockGuard attaches a fresh one.
      finishRead();
    }

    private void prepareForWrite() {
     // unguard our buffer before it is written
     unlockGuard();
    }
    private void finishWrite()    {
     // guard the buffer again
     lockGuard();
    }
    private void finishRead()    {
      // guard the buffer again
      lockGuard();
    }


    public Object clone() throws CloneNotSupportedException {
        PseudoRandomGenerator crypto = new PseudoRandomGenerator();

        crypto.dirty = this.dirty;
        crypto.reseedCounter = this.reseedCounter;
        crypto.bufferPos = this.bufferPos;
        crypto.blockSize = this.blockSize;

        if ( digest != null ) {
          crypto.digest = (Digest)this.digest.clone();
        }

        // copy the buffer, guarding the copy if the original is guarded
        if ( this.guard == null ) {
            crypto.buffer = this.buffer.clone();
        } else {
            // A guarded buffer is passed through xorWithGuard and the copy gets its own guard;
            // autoReseed is set only in this branch.
            crypto.buffer = CryptoUtils.xorWithGuard(this.buffer, this.guard);
            crypto.guard = CryptoUtils.createGuard(crypto.buffer);
            crypto.autoReseed = true;
        }

        if ( nonce != null ) {
          crypto.nonce = this.nonce.clone();
        }

        // Copies the state kept by the superclass.
        crypto.copyFrom( this );
        return crypto;
    }


    private void lockGuard() {
      // Does nothing unless autoReseed is set; the guard is attached on the first lock.
      if ( !autoReseed ) {
          return;
      }
      if( guard == null ) {
        guard = CryptoUtils.attachGuard(buffer);
      }

      if( guard.isActive() ){
        guard.lock();
      }
    }
    private void unlockGuard() {
      if ( !autoReseed ) {
          return;
      }
      if( guard != null ){
      if( guard.isActive() ){
        guard.unlock();
      }
      }
    }


    public void reset() {
        super.reset();

        if ( digest != null ) {
          digest.clear();
        }

        if( guard != null ) {
          // The buffer contents are kept, while the guard is released and the counters go back to
          // their constructed values, so the next setSeed starts the two-step countdown again.
          CryptoUtils.releaseGuard(buffer, guard);
        }

        guard = null;

        dirty = false;
        reseedCounter = 2;
        bufferPos = 0;
    }


  public void finalize() {
    // Releases the digest and guard state when the object is collected.
    reset();
  }

}
