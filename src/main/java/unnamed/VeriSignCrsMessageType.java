package unnamed;

import java.io.Serializable;

/**
 *
 * Extension carrying the type of a CRS message.
 */
public class VeriSignCrsMessageType extends CrsExtension 
                        implements Cloneable, Serializable {

    /**
     * Type of the CRS message.
     */
    private int messageType;
    
    /**
     * Encoded elements.
     */
    private BerTemplate encoder;


    /**
     * Constructs an empty message type and sets the extension OID.
     */
    public VeriSignCrsMessageType()
    {
	// Set defaults
	messageType = -1;

	// Add the encoded OID just for this extension
	super.extensionType = 6;
	// Copied so changes through encodedOid leave the shared table untouched; index 6 matches
	// extensionType.
	encodedOid = new byte[CrsExtension.EXTENSION_OIDS[6].length];
	System.arraycopy(CrsExtension.EXTENSION_OIDS[6], 0, encodedOid, 0, encodedOid.length);

	extensionName = "VeriSignCRSMessageType";
    }

    /**
     * Decodes the VerisignCrsMessageTypeExtension.
     * 
     * @param ber 	Source containing the encoding.
     * @param offset	Offset handed to the decoder.
     * @exception InvalidEncodingException 	On invalid encoding, or if ber is null.
     */
    public void decode(byte[] ber, int offset) throws InvalidEncodingException
    {
	// Validate parameter(s)
	if (ber == null) {
	    throw new InvalidEncodingException("Encoding is null.");
	}

	// Initialize
	reset();

	// reset ran first, so a failed decode leaves messageType at -1, the unset value.
	try {
	int tagId = 0;
	boolean present = true;

	    // Set up and decode the encoding
	    BerSetStart set = new BerSetStart(0, 
				present, 0);
	    BerSkipToEnd end = new BerSkipToEnd();
	    BerInteger typeItem;
	    BerElement[] elements = new BerElement[3];
	    elements[0]= set;
	    elements[2] = end;
	    boolean unsignedData = true;
	    typeItem = new BerInteger(0, present,
						tagId, null, 0, 0, unsignedData);
	    elements[1] = typeItem;
	    // Elements are decoded in order: header tag, the integer item, then any trailing content.
	    BerDecoder.decode(ber, offset, elements);

	    // Read from the item after decoding has filled it in.
	    messageType = typeItem.getValue();
	}
	catch (BerDecodeException bde) {
	    throw new InvalidEncodingException(
		"Could not BER decode VeriSignCRSMessageType.");
	}
    }


    /**
     * Returns the length of the object's DER encoding.
     *
     */
    public int getEncodedLength()
    {
	// The encoder is rebuilt on every call, so it always reflects the current messageType.
	encoder = null;
	
        // Set up the encoding first
        if(messageType == -1) 
	{
            // -1 means unset: length 0, and encode writes nothing.
            return 0;
        }

        BerSetStart set;
        BerInteger typeItem;
        BerSkipToEnd end;
	boolean present = true;
        set = new BerSetStart(0, present, 0);
	int tagId = 0;
        typeItem = new BerInteger(0, present, tagId, messageType);
        end = new BerSkipToEnd();
        BerElement[] childElements = new BerElement[3];
        childElements[0] = set;
	childElements[1] = typeItem;
	childElements[2] = end;
        encoder = new BerTemplate(childElements);

	try {
            return encoder.getEncodedLength();
        }
	catch (BerDecodeException e) {
            return 0;
        }
    }


    /**
     * Writes this object's DER encoding.
     *
     * @param dst	Destination of the DER encoding.
     * @param dOffset	Start position in the destination to place the encoding.
     * @return		The encoder's result, or 0 if dst is null or
     *			encoding fails.
     */
    public int encode(byte[] dst, int dOffset) 
    {
	int retLength = 0;

	// Check output array and length of encoding
	if (dst == null) {
	    return 0;
	}
	else if (encoder == null) {
	    // encode builds the encoder on demand; an unset messageType returns 0 without touching
	    // dst.
	    if (getEncodedLength() == 0) {
		return 0;
	    }
	}

	try {
	    retLength = encoder.encode(dst, dOffset);
	    encoding = null;
	}
	catch (BerDecodeException e) {
	    encoding = null;
	}

	return retLength;
    }


    /**
     * Clone an instance of itself.
     *
     */
    public Object clone() throws CloneNotSupportedException {
        VeriSignCrsMessageType clonedCrs = 
                new VeriSignCrsMessageType();
        if(messageType != -1) 
	{
            clonedCrs.messageType = messageType;
        }
        // The parent copies its own fields; the new instance already starts with messageType -1.
        super.copyTo(clonedCrs);
        return clonedCrs;
    }

    public boolean equals(Object o) {
        if(o == null || (!(o instanceof VeriSignCrsMessageType))) 
	{
            return false;
        }
        
	else {
            // Only messageType is compared; parent fields play no part in equality.
            if(((VeriSignCrsMessageType)o).messageType != messageType) 
	    {
                return false;
            }
        }
        return true;
    }
    

    public void reset() {
        super.reset();
	
        messageType = -1;
        // Drops the cached encoder so a stale encoding is never written.
        encoder = null;
    }

}
