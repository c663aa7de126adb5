/*
 * Holds one integer as an Attribute and converts it to and from BER as a set-start element, one
 * integer and end-of-contents. decode fills the integer from a buffer. computeLength builds the
 * matching BerTemplate into the public sequence field and sizes it. encode writes through that
 * sequence, building it only when none is cached. reset and decode both return the value to -1 and
 * drop the sequence.
 */
package unnamed;

import java.io.Serializable;

/**
 * VeriSignCRSFailureInfo attribute holding a single integer failure value.
 */

public class VeriSignFailureInfoAttribute extends Attribute
        implements Cloneable, Serializable {
    /**
     * A value of -1 means unset: computeLength returns 0, encode writes nothing, and a decoded -1
     * looks the same as unset.
     */
    private int failureInfo = -1;
    public BerTemplate sequence;

    public VeriSignFailureInfoAttribute() {
        // Tag 8 picks this attribute's template from Attribute.templates, copied into a new
        // encoding array so the shared table is not written.
        super.tag = 8;
        encoding = new byte[Attribute.templates[8].length];
        System.arraycopy(Attribute.templates[8], 0, encoding, 0, encoding.length);
        name = "VeriSignCRSFailureInfo";
    }

    public void decode(byte[] buffer, int offset) throws AttributeException {
        if (buffer == null) {
            throw new AttributeException("Encoding is null.");
        }
        // Clears state first, so a decode that throws leaves the value at -1.
        reset();
        try {
            BerSetStart tag = new BerSetStart(0, true, 0);
            BerEndOfContents end = new BerEndOfContents();
            // Starts with no buffer; BerDecoder.decode fills it in place from the input.
            BerInteger item = new BerInteger(0, true, 0, null, 0, 0, true);
            BerElement[] items = {tag, item, end};
            BerDecoder.decode(buffer, offset, items);
            failureInfo = item.getValue();
        } catch (BerDecodeException e) {
            throw new AttributeException("Could not BER decode VeriSignCRSFailureInfo.");
        }
    }

    // Builds the encoding sequence and returns its length, or 0 if no value is set.
    public int computeLength() {
        sequence = null;
        // Sequence is already null here, so an unset value leaves encode nothing to reuse.
        if (failureInfo == -1) return 0;
        BerSetStart tag = new BerSetStart(0, true, 0);
        BerInteger item = new BerInteger(0, true, 0, failureInfo);
        BerEndOfContents end = new BerEndOfContents();
        BerElement[] items = {tag, item, end};
        sequence = new BerTemplate(items);
        int length = 0;
        try {
            length = sequence.computeLength();
        } catch (BerDecodeException e) {
            length = 0;
        }
        return length;
    }

    public int encode(byte[] buffer, int offset) {
        if (buffer == null) return 0;
        // Builds the sequence on demand. Returns 0 when no value is set, and also when encoding
        // fails.
        if ((sequence == null) && (computeLength() == 0)) return 0;
        int length = 0;
        try {
            length = sequence.encode(buffer, offset);
            // The inherited decodedValue is cleared after any encode attempt.
            decodedValue = null;
        } catch (BerDecodeException e) {
            length = 0;
            decodedValue = null;
        }
        return length;
    }

    public Object clone() throws CloneNotSupportedException {
        VeriSignFailureInfoAttribute alias = new VeriSignFailureInfoAttribute();
        // Skipping -1 changes nothing, since the fresh instance already holds -1; sequence is not
        // copied and is rebuilt on the clone's first encode.
        if (this.failureInfo != -1) alias.failureInfo = this.failureInfo;
        super.copyTo(alias);
        return (alias);
    }

    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof VeriSignFailureInfoAttribute))
            return (false);
        // Only the integer is compared, so two unset instances, both -1, are equal.
        if (((VeriSignFailureInfoAttribute) obj).failureInfo != this.failureInfo)
            return (false);
        return (true);
    }

    public void reset() {
        super.reset();
        this.failureInfo = -1;
        sequence = null;
    }
}
