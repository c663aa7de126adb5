/*
 * Produces random bytes by hashing output of a wrapped RandomGenerator through a Digest, one
 * digest-size block at a time, and forwards seeding and flushing to that generator. Serialization
 * writes the fields with default rules, suspending buffer around the write when started is set,
 * and clears the started and closed flags after reading.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DigestRandomGenerator extends RestorableRandom 
					implements Cloneable, Serializable {
    
    private Digest digest;
    private RandomGenerator generator;
    
    /**
     * Transient: not written by writeObject and not restored by readObject. Nothing here
     * assigns it, so it may be null.
     */
    private transient ProtectionGuard buffer;
    private boolean started = false;
    private boolean closed = false;

    
    public DigestRandomGenerator(RandomGenerator generator,
                              Digest digest) {
        this.generator = generator;
        this.digest = digest;
    }

    public synchronized void flush() {
        generator.flush();
    }

    public synchronized void update(byte[] seed) {
        generator.seed(seed);
    }
    
    public synchronized 
		void generate(byte[] data, int offset, int length) {
	byte[] enc, iv;
	int i, blockSize, ivLength;

	// The hash input is the digest's block size less 8 bytes; a digest whose block is 8 bytes or
	// smaller skips hashing and returns raw generator bytes. For example a 64-byte block gives 56
	// input bytes per round.
	ivLength = digest.getInputBlockSize() - 8;
	blockSize = digest.getDigestSize();
	
	if(ivLength <= 0) {
	    generator.nextBytes(data, offset, length);
	    return;
	}
			
	iv = new byte[blockSize];
		
	// Each round hashes fresh generator bytes and copies one digest-size block, trimming the last;
	// with a 20-byte digest and length 50 the rounds copy 20, 20, then 10 bytes.
	for(i=0; i<length; i+=blockSize) {
	   
	    /* Generate an IV*/
	    enc = new byte[ivLength];
	    generator.nextBytes(enc, 0, ivLength);
    	    
	    try {
		digest.init();
		digest.update(enc, 0, ivLength);
		digest.doFinal(iv, 0);
		digest.reset();
	    }
	    catch (CryptoException e) {
		// If hashing fails, the first ivLength bytes of the block are fresh generator bytes XORed
		// with the input bytes instead.
		generator.nextBytes(iv, 0, ivLength);
				
		for(int j=0; j<ivLength; j++) {
		    iv[j] = (byte)(iv[j] ^ enc[j]);
		}
	    }
			
	    if(blockSize > length-i) {
		System.arraycopy(iv, 0, data, i, length-i);
	    }
	    else {
		System.arraycopy(iv, 0, data, i, blockSize);
	    }
	    
	    // Erase the IV
	    CryptoUtils.erase(iv);
        }
    }

    private void writeObject(ObjectOutputStream aStream) throws IOException {
	boolean fDoOwner;

	fDoOwner = needsFlush();
	aStream.defaultWriteObject();
	restoreFlushState(fDoOwner);
    }
    
    
    private void readObject(ObjectInputStream aStream) throws IOException {
	try {
	    aStream.defaultReadObject();
	}
	catch (Exception e) {
	    throw new IOException(); 
	}
	// Reading clears started and closed so the restored object begins in a fresh state.
	resetState();
    }

    private boolean needsFlush() {

        if (!started) {
	    return false;
	}

	buffer.suspend();

	return true;
    }

    private void restoreFlushState(boolean fDoOwner) {
	if (fDoOwner) {
	    buffer.resume();
	}
    }

    private void resetState() {
        closed = false;
        started = false;
	if (buffer != null) {
	    buffer.resume();
	}
    }
    
    public String getName() {
	return new StringBuffer().append(generator.getName())
	    .append("/").append(digest.getName()).toString();
    }

    public void close() {

	super.close();
	
	if (digest != null) {
	    digest.reset();
	} 
	
    }

    /**
     * close also resets digest.
     */
    public void finalize() {
	close();
    }
}
