/*
 * Holds one integer status as an Attribute and converts it to and from BER as a set-start element,
 * one integer and end-of-contents. decode parses that shape into status. computeLength builds the
 * matching BerTemplate into the public sequence field and sizes it. encode writes through the
 * cached sequence, building one only when none exists. reset and decode both set status back to -1
 * and drop the sequence.
 */
package unnamed;

import java.io.Serializable;

/**
 * VeriSignCRSPKIStatus attribute holding a single integer status value.
 */

public class VeriSignPkiStatusAttribute extends Attribute
        implements Cloneable, Serializable {
    /**
     * A status of -1 means unset: computeLength returns 0, encode writes nothing, and a decoded -1
     * looks the same as unset.
     */
    private int status = -1;
    public BerTemplate sequence;

    public VeriSignPkiStatusAttribute() {
        // Tag 7 picks this attribute's template from Attribute.templates, copied so the shared
        // table is not edited through encoding.
        super.tag = 7;
        encoding = new byte[Attribute.templates[7].length];
        System.arraycopy(Attribute.templates[7], 0, encoding, 0, encoding.length);
        name = "VeriSignCRSPKIStatus";
    }

    public void decode(byte[] buffer, int offset) throws AttributeException {
        if (buffer == null) {
            throw new AttributeException("Encoding is null.");
        }
        // Runs before parsing, so a decode that throws leaves status at -1.
        reset();
        try {
            BerSetStart tag = new BerSetStart(0, true, 0);
            BerEndOfContents end = new BerEndOfContents();
            // Starts empty; BerDecoder.decode fills it in place, and getValue then yields the
            // parsed integer.
            BerInteger item = new BerInteger(0, true, 0, null, 0, 0, true);
            BerElement[] items = {tag, item, end};
            BerDecoder.decode(buffer, offset, items);
            status = item.getValue();
        } catch (BerDecodeException e) {
            throw new AttributeException("Could not BER decode VeriSignCRSPKIStatus.");
        }
    }

    // Builds the encoding sequence and returns its length, or 0 if no status is set.
    public int computeLength() {
        // Cleared first so that encode sees null while no status is set.
        sequence = null;
        if (status == -1) return 0;
        BerSetStart tag = new BerSetStart(0, true, 0);
        BerInteger item = new BerInteger(0, true, 0, status);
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
        // A cached sequence is reused as is; otherwise computeLength builds one, and its 0 result
        // for an unset status or a sizing failure ends with nothing written.
        if ((sequence == null) && (computeLength() == 0)) return 0;
        int length = 0;
        try {
            length = sequence.encode(buffer, offset);
            // The inherited decodedValue is cleared on success and on failure alike.
            decodedValue = null;
        } catch (BerDecodeException e) {
            length = 0;
            decodedValue = null;
        }
        return length;
    }

    public Object clone() throws CloneNotSupportedException {
        VeriSignPkiStatusAttribute alias = new VeriSignPkiStatusAttribute();
        // A fresh instance already holds -1, so skipping that case copies the same value; the
        // clone rebuilds its own sequence.
        if (this.status != -1) alias.status = this.status;
        super.copyTo(alias);
        return (alias);
    }

    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof VeriSignPkiStatusAttribute))
            return (false);
        // Equality rests on status alone; two unset instances compare equal.
        if (((VeriSignPkiStatusAttribute) obj).status != this.status)
            return (false);
        return (true);
    }

    public void reset() {
        super.reset();
        this.status = -1;
        sequence = null;
    }
}
