package unnamed;

/*
 * Writes values bit by bit, most significant bit first, into a byte array.
 */

public class BitBuffer {

    // Class variables
    private byte bits[];
    private int ByteCount = 0;
    private int BitCount = 0;
    private int size = 0;

    public BitBuffer(int InputSize){
        bits = new byte[InputSize];
        size = InputSize;
        int s = 0;
        for(s = 0; s < size; s++){
            bits[s] = 0;
        }
        BitCount = 7;
        ByteCount = 0;
    }

    private void incBits(){
        if(BitCount == 0){
            BitCount = 7;
            ByteCount++;
        } else {
            BitCount--;
        }
        return;
    }

    public void writeBits(int numBits, int data){

        int shiftright = 0;
        int shiftleft = 0;
        int MsBits = data;
        int dataMask = 0;
        int tmpbyte = 0;

        while(numBits > 0){
            numBits--;
            dataMask = 1 << numBits;
            tmpbyte = MsBits; // Do not wipe the data out
            tmpbyte = tmpbyte & dataMask;  // Mask the current bit
            shiftright = tmpbyte >> numBits;  // Move the bit down to position 0

            shiftleft = shiftright << BitCount;
            bits[ByteCount] = (byte)(bits[ByteCount] | shiftleft);
            incBits();
        }
        return;
    }

    public String toString(){
        StringBuffer strBuf = new StringBuffer(this.size);
        int s = 0;
        for(s=0;s < this.size; s++ ){
           char phr = (char)bits[s];
           if(phr == '\u0000') break;
           strBuf.append(phr);
        }

        return strBuf.toString();
    }

}
