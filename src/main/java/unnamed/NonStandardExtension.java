/*
 * Keeps the raw bytes of one extension of an otherwise unknown type. parse copies the whole
 * tag-length-value element that starts at pos, and size, copyTo and clone all work from that copy.
 * setValue fills the separate inherited value field and does not touch those bytes.
 */
package unnamed;

import java.io.Serializable;

public class NonStandardExtension extends BaseExtension
	implements Cloneable, Serializable, Encodable, UnknownExtensionMarker,
			   ExtensionMarker
{
	private byte[] encoded;

	public NonStandardExtension()
	{
		super();
		this.critical = false;
		this.typeId = -1;
		super.extensionName = "NonStandardExtension";
	}

	public void parse(byte[] encoded, int pos) throws EncodingException
	{
		if (encoded == null) {
			throw new EncodingException("Encoding is null.");
		}

		// Lengths are read starting after the tag byte. On BerDecodeException nothing is copied
		// and any earlier encoding is kept.
		try {
			int lengthFieldSize = TlvUtil.lengthFieldSize(encoded, pos + 1);

			int contentLength = TlvUtil.contentLength(encoded, pos + 1);

			// tag byte, length field and contents
			int total = 1 + lengthFieldSize + contentLength;

			// For example, a one-byte length field and 5 content bytes give 1 + 1 + 5 = 7 bytes
			// copied.
			this.encoded = new byte[total];
			System.arraycopy(encoded, pos, this.encoded, 0, total);
		}
		catch (BerDecodeException e) {
			// squash this
		}
	}

	public void setValue(byte[] value, int offset, int length)
	{
		// Null or zero-length input leaves the previous value in place.
		if (value != null && length != 0) {
			this.value = new byte[length];
			this.valueLength = length;
			System.arraycopy(value, offset, this.value, 0, length);
		}
	}

	public int size()
	{
		// Both size and copyTo report 0 until parse has succeeded.
		if (this.encoded != null) {
			return this.encoded.length;
		}

		return 0;
	}

	public int copyTo(byte[] dest, int offset)
	{
		if (this.encoded == null) {
			return 0;
		}

		System.arraycopy(this.encoded, 0, dest, offset, this.encoded.length);
		return this.encoded.length;
	}

	public Object clone() throws CloneNotSupportedException
	{
		// Builds a fresh instance instead of using Object.clone, gives it its own copy of the
		// encoding, then copies the base fields.
		NonStandardExtension o = new NonStandardExtension();
		if (this.encoded != null) {
			o.encoded = this.encoded.clone();
		}

		super.copyBaseFieldsTo(o);
		return o;
	}
}
