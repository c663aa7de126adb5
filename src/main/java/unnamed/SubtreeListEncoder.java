package unnamed;

/**
 * A subject alternative name extension made from a list of names, encoded from the names'
 * DER encodings, as a search asks for certificates that carry it.
 */
public class SubtreeListEncoder extends SubjectAltNameExtension
{
    /**
     * @throws EncodingException if a name has no DER encoding (it was not read from one).
     */
    public SubtreeListEncoder(SubtreeList names, boolean critical) throws EncodingException
    {
        this.names = names;
        this.critical = critical;
        this.typeId = 17;
        try {
            BerElement[] elements = new BerElement[names.size() + 2];
            elements[0] = new BerSequenceStart(0, true, 0);
            for (int i = 0; i < names.size(); ++i) {
                byte[] encoding = names.get(i).encoding;
                if (encoding == null) {
                    throw new EncodingException("Name " + i + " has no encoding.");
                }
                elements[i + 1] = new BerAnyElement(0, true, 0, encoding, 0, encoding.length, -1, -1);
            }
            elements[elements.length - 1] = new BerEndMarker();
            value = BerEncoder.encode(elements);
            valueLength = value.length;
        }
        catch (GeneralNameException | BerDecodeException e) {
            throw new EncodingException(e.getMessage());
        }
    }
}
