/*
 * Holds the subject alternative name extension. Decoding its value replaces names with the
 * GeneralNames read from it.
 */
package unnamed;

/**
 * Subject alternative name (2.5.29.17): the other names of the certificate's subject.
 */
public class SubjectAltNameExtension extends BaseExtension
{
    protected SubtreeList names = new SubtreeList();

    public SubjectAltNameExtension()
    {
        extensionName = "SubjectAltName";
    }

    void decodeValue() throws BerDecodeException
    {
        BerSequenceStart sequence = new BerSequenceStart(0, true, 0);
        BerDecoder.decode(value, 0, new BerElement[]{sequence, new BerSkipToEnd()});
        names = new SubtreeList();
        // Reads only the bytes inside the outer SEQUENCE, from its contents offset to that offset
        // plus its length.
        names.read(value, sequence.valueOffset, sequence.valueOffset + sequence.valueLength);
    }

    public SubtreeList getNames()
    {
        return names;
    }
}
