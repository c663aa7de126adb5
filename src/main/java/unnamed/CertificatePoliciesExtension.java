/*
 * Decodes the extension's value into two parallel lists with one entry per policy: its
 * identifier's DER, and a PolicyQualifier built from its qualifier sequence or null. decodeValue
 * fills both lists, and the index readers go through check first.
 */
package unnamed;

import java.util.Vector;

/**
 * Certificate policies (2.5.29.32): for each policy its identifier, as the DER encoding of the
 * OBJECT IDENTIFIER, and its qualifiers (null when it has none).
 */
public class CertificatePoliciesExtension extends BaseExtension
{
    private Vector policyIds = new Vector();
    private Vector qualifiers = new Vector();

    public CertificatePoliciesExtension()
    {
        extensionName = "CertificatePolicies";
    }

    void decodeValue() throws BerDecodeException
    {
        BerSequenceStart sequence = new BerSequenceStart(0, true, 0);
        // Only the outer SEQUENCE header is read here; BerSkipToEnd lets its members pass so the
        // loop can walk them one entry at a time.
        BerDecoder.decode(value, 0, new BerElement[]{sequence, new BerSkipToEnd()});
        int end = sequence.valueOffset + sequence.valueLength;
        for (int pos = sequence.valueOffset; pos < end; ) {
            BerSequenceStart information = new BerSequenceStart(0, true, 0);
            BerAnyElement id = new BerAnyElement(0, true, 0, null, 0, 0, 0x06, 0x06);
            BerAnyElement qualifierList = new BerAnyElement(BerElement.OPTIONAL, true, 0, null, 0, 0, 0x30, 0x30);
            // id must carry tag 0x06 and the optional qualifierList tag 0x30; anything after them
            // in an entry is skipped.
            BerDecoder.decode(value, pos, new BerElement[]{information, id, qualifierList, new BerSkipToEnd()});
            policyIds.addElement(copy(id));
            // Adding to both lists on every pass keeps one index naming the same policy in each.
            qualifiers.addElement(qualifierList.present ? new PolicyQualifier(copy(qualifierList)) : null);
            // The next entry begins where this entry's contents end.
            pos = information.valueOffset + information.valueLength;
        }
    }

    private byte[] copy(BerElement element)
    {
        // Spans element.offset to element.length rather than the value alone, so tag and length
        // bytes are kept.
        byte[] whole = new byte[element.length];
        System.arraycopy(element.buffer, element.offset, whole, 0, whole.length);
        return whole;
    }

    public int size()
    {
        return policyIds.size();
    }

    /**
     * @throws EncodingException if there is no policy at index.
     */
    public byte[] getPolicyId(int index) throws EncodingException
    {
        check(index);
        return (byte[])policyIds.elementAt(index);
    }

    /**
     * @throws EncodingException if there is no policy at index.
     */
    public PolicyQualifier getQualifier(int index) throws EncodingException
    {
        check(index);
        return (PolicyQualifier)qualifiers.elementAt(index);
    }

    private void check(int index) throws EncodingException
    {
        if (index < 0 || index >= policyIds.size()) {
            throw new EncodingException("No policy at " + index + ".");
        }
    }
}
