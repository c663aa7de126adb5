/*
 * Hides an array in place by XORing it with a random mask of the same element type and length, so
 * a second XOR with the same mask restores it. The first xorWithMask call builds the mask:
 * packToBlock copies up to 56 leading bytes of the array, these seed the shared
 * CryptoUtils.generator, and generateMask then draws one random value per array element. The type
 * code given at construction chooses the array cast in every switch. wipe clears the mask and sets
 * a type code that matches no case.
 */
package unnamed;

import java.io.Serializable;

/**
 * XorMaskState class holds the type and mask data.  Use the
 * xorWithMask function to switch the contained data in the object
 * you pass into the function.
 */
public final class XorMaskState implements Serializable {
    /**
     * Array kind: 0 byte[], 1 short[], 2 int[], 3 long[]; other values match no case in the switch
     * statements.
     */
    private int type;
    /**
     * Array of the same kind and length as the data, created on the first XOR; it is held as
     * Object so one field serves all four kinds.
     */
    private Object mask;

    /**
     * Constructor.   The type is 0 (byte[]), 1 (short[]), 2 (int[]) or 3 (long[]).
     */
    public XorMaskState(int t) {
        type = t;
    }
    
    /**
     * xorWithMask XORs the array in place with the mask. The mask is
     * created on the first call, so calling it twice restores the data.
     *
     * @param o The object to be "xor'd" with the MASK.
     */
     public void xorWithMask(Object o) {
         // The mask is made from the first array passed in: its leading bytes seed the generator
         // before the mask is drawn, so later calls reuse that mask.
         if(mask == null){
             //create our mask  
             byte[] b = packToBlock(o, type);
             // Seeding with the data makes the generator state depend on it before any mask values
             // are taken.
             CryptoUtils.generator.setSeed( b );                           
             CryptoUtils.generator.generate( b, 0, b.length );
             generateMask(o);
         }
         
         switch (type){
             case 0 :
                 byte[] bo = (byte[])o;
                 byte[] bm = (byte[])mask;
                 // The loop runs over the data's length, so an array longer than the one the mask
                 // was built for throws ArrayIndexOutOfBoundsException.
                 for(int i=0; i<bo.length; i++){
                     bo[i] ^= bm[i];
                 }
                 bo = bm = null;
                 break;
                 
             case 1 :
                 short[] so = (short[])o;
                 short[] sm = (short[])mask;
                 for(int i=0; i<so.length; i++){
                     so[i] ^= sm[i];
                 }
                 so = sm = null;
                 break;
                 
             case 2 :
                 int[] io = (int[])o;
                 int[] im = (int[])mask;
                 for(int i=0; i<io.length; i++){
                     io[i] ^= im[i];
                 }
                 io = im = null;
                 break;
                 
             case 3 :
                 long[] lo = (long[])o;
                 long[] lm = (long[])mask;
                 for(int i=0; i<lo.length; i++){
                     lo[i] ^= lm[i];
                 }
                 lo = lm = null;
                 break;
                 
             default: 
                 break;
         }            
    }
    
     /** Generate a random mask of the same type and length as the object
      */
     private void generateMask(Object o){
         
         switch (type){
             
             case 0 : 
                 // Bytes come in one call; the other kinds draw one value per element.
                 mask = CryptoUtils.generator.randomBytes( ((byte[])o).length );
                 break;
             case 1 :
                 short[] s = new short[((short[])o).length];
                 for(int i=0; i<s.length; i++){
                     s[i] = CryptoUtils.generator.nextShort();
                 }
                 mask = s;
                 break;
             case 2 :
                 int[] in = new int[((int[])o).length];
                 for(int i=0; i<in.length; i++){
                     in[i] = CryptoUtils.generator.nextInt();
                 }
                 mask = in;
                 break;
             case 3 :
                 long[] l = new long[((long[])o).length];
                 for(int i=0; i<l.length; i++){
                     l[i] = CryptoUtils.generator.nextLong();
                 }
                 mask = l;
                 break;
             default :
                 break;
         }
     }
    
    /** Pack the leading elements into a 56 byte seed block. */
    private static byte[] packToBlock(Object block, int type){
        // A fixed 56-byte block; data shorter than that leaves the remaining bytes zero.
        int len = 56;    //7 blocks of 8 for the prng
        byte[] b = new byte[len];
        int end;
        int i,j;
        
        switch (type){
            case 0 :
                // Byte arrays are copied directly, up to 56 bytes.
                if( ((byte[])block).length < len ) {
                    len = ((byte[])block).length;
                }
                i = 0;
                System.arraycopy(block, i, b, i, len);
                break;
                
            case 1 :
                // Example: a short[] of 3 elements gives end 6, so the loop runs for i = 0, 2, 4
                // and fills 6 bytes, high byte first, so 0x1234 becomes 0x12, 0x34.
                if( ((short[])block).length < (len / 2)) {
                    end = ((short[])block).length * 2;
                } else {
                    end = (len / 2);
                }
                for(i=0,j=0; i<end; j++, i+= 2){
                    b[i] = (byte)( ((short[])block)[j] >>> 8 );
                    b[i+1] = (byte)( ((short[])block)[j] );
                }
                break;
                
            case 2 :
                if( ((int[])block).length < (len / 4)) {
                    end = ((int[])block).length * 4;
                } else {
                    end = (len / 4);
                }
                for(i=0,j=0; i<end; j++, i+= 4){
                    // Each int fills 4 bytes, most significant first: 0x01020304 gives 01, 02, 03,
                    // 04.
                    b[i] = (byte)( ((int[])block)[j] >>> 24 );
                    b[i+1] = (byte)( ((int[])block)[j] >>> 16 );
                    b[i+2] = (byte)( ((int[])block)[j] >>> 8 );
                    b[i+3] = (byte)( ((int[])block)[j] );
                }
                break;
                
            case 3 :
                if( ((long[])block).length < (len / 8)) {
                    end = ((long[])block).length * 8;
                } else {
                    end = (len / 8);
                }
                for(i=0,j=0; i<end; j++, i+= 8){
                    b[j] = (byte)( ((long[])block)[j] >>> 56 );
                    b[j+1] = (byte)( ((long[])block)[j] >>> 48 );
                    b[j+2] = (byte)( ((long[])block)[j] >>> 40 );
                    b[j+3] = (byte)( ((long[])block)[j] >>> 32 );
                    b[j+4] = (byte)( ((long[])block)[j] >>> 24 );
                    b[j+5] = (byte)( ((long[])block)[j] >>> 16 );
                    b[j+6] = (byte)( ((long[])block)[j] >>> 8 );
                    b[j+7] = (byte)( ((long[])block)[j] );
                }
                break;
                
            default : 
                // An unknown type yields no seed block.
                return null;
        }
        
        return b;
    }
    
    /**
     * Wipe and release the mask.
     */
    public void wipe(){
        //clean up our mask
        if( mask != null ) {
            // The mask contents are wiped before the reference is dropped.
            CryptoUtils.wipe(mask);
        }
        // 4 matches no case, so later switches on type take their default branch.
        type = 4;
        mask = null;
    }
}
