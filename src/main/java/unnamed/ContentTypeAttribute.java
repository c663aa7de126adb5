/*
 * Holds one raw content value as an Attribute and converts it to and from BER as a set-start
 * element, one any-element and end-of-contents. decode parses that shape and copies out the
 * element's bytes. computeLength builds the matching BerTemplate into the public sequence field
 * and sizes it. encode writes through that sequence, building it only when none is cached. reset
 * and computeLength discard the cached sequence.
 */
package unnamed;

import java.io.Serializable;

/**
 * ContentType attribute holding the raw content type value.
 */

public class ContentTypeAttribute extends Attribute
        implements Cloneable, Serializable {
    private byte[] content;
    public BerTemplate sequence;

    public ContentTypeAttribute() {
        // Tag 14 picks this attribute's entry in the shared Attribute.templates table, and the
        // bytes are copied into a new encoding array so the table itself is never edited here.
        super.tag = 14;
        encoding = new byte[Attribute.templates[14].length];
        System.arraycopy(Attribute.templates[14], 0, encoding, 0, encoding.length);
        name = "ContentType";
    }

    public void decode(byte[] buffer, int offset) throws AttributeException {
        if (buffer == null) {
            throw new AttributeException("Encoding is null.");
        }
        // Runs before parsing, so a failed decode leaves content null.
        reset();
        try {
            BerSetStart tag = new BerSetStart(0, true, 0);
            BerEndOfContents end = new BerEndOfContents();
            // BerDecoder.decode fills this element in place; afterwards its buffer, offset and
            // length locate the value, which is copied into a new content array.
            BerElement item = new BerAnyElement(16777216,
                    true, 0, null, 0, 0, -1, -1);
            BerElement[] items = {tag, item, end};
            BerDecoder.decode(buffer, offset, items);
            content = new byte[item.length];
            System.arraycopy(item.buffer, item.offset, content, 0, item.length);
        } catch (BerDecodeException e) {
            throw new AttributeException("Could not BER decode ContentType.");
        }
    }

    public void setContent(byte[] buffer, int offset, int length) {
        // A null buffer or zero length keeps the previous content, and any sequence already built
        // stays cached until computeLength or reset runs.
        if ((buffer == null) || (length == 0)) return;
        content = new byte[length];
        System.arraycopy(buffer, offset, content, 0, length);
    }

    // Builds the encoding sequence around the content and returns its length.
    public int computeLength() {
        sequence = null;
        int length = 0;
        // With no content the element is built from a null buffer and length 0.
        if (content != null) length = content.length;
        BerSetStart tag = new BerSetStart(0, true, 0);
        BerAnyElement item = new BerAnyElement(16777216,
                true, 0, content, 0, length,
                -1, -1);
        BerEndOfContents end = new BerEndOfContents();
        BerElement[] items = {tag, item, end};
        sequence = new BerTemplate(items);
        try {
            length = sequence.computeLength();
        } catch (BerDecodeException e) {
            // A sizing failure returns 0, which encode treats as nothing to write.
            length = 0;
        }
        return length;
    }

    public int encode(byte[] buffer, int offset) {
        if (buffer == null) return 0;
        // Builds the sequence on demand. Returns 0 if that fails or encoding fails.
        if ((sequence == null) && (computeLength() == 0)) return 0;
        int length = 0;
        try {
            length = sequence.encode(buffer, offset);
            // The inherited decodedValue is cleared after each encode attempt, whether it succeeds
            // or fails.
            decodedValue = null;
        } catch (BerDecodeException e) {
            length = 0;
            decodedValue = null;
        }
        return length;
    }

    /**
     * Builds a fresh instance instead of calling super.clone, deep-copies content and lets copyTo
     * carry the Attribute fields; sequence is not copied, so the clone builds its own on first
     * encode.
     */
    public Object clone() throws CloneNotSupportedException {
        ContentTypeAttribute alias = new ContentTypeAttribute();
        if (this.content != null) {
            alias.content = new byte[this.content.length];
            System.arraycopy(this.content, 0, alias.content, 0, this.content.length);
        }
        super.copyTo(alias);
        return (alias);
    }

    public boolean equals(Object obj) {
        if ((obj == null) || !(obj instanceof ContentTypeAttribute))
            return (false);
        // Only the content bytes are compared; sequence and inherited fields play no part.
        if (!ByteArrayUtil.areEqual(((ContentTypeAttribute) obj).content, this.content))
            return (false);
        return (true);
    }

    public void reset() {
        super.reset();
        content = null;
        sequence = null;
    }
}
