/*
 * Value holder filled once by its constructor, with getters for serial, certificates, hashes,
 * timestamp and signature store.
 */
package unnamed;

import java.util.Date;

public final class FileRecord
{
	private int serial;
	private Certificate[] certificates;
	private byte[][] hashes;
	private Date timestamp;
	private SignatureCertificateStore signature;

	public FileRecord(int serial, Certificate[] certs, byte[][] hashes,
					  Date timestamp, SignatureCertificateStore sig)
	{
		this.serial = serial;
		this.certificates = certs;
		this.hashes = hashes;
		this.timestamp = timestamp;
		this.signature = sig;
	}

	public int getSerial()
	{
		return this.serial;
	}

	public Certificate[] getCertificates()
	{
		if (this.certificates == null) {
			return null;
		}
		// Clones only the outer array, so callers can't swap entries but share the Certificate
		// objects; null stays null.
		return (Certificate[])(this.certificates.clone());
	}

	public byte[][] getHashes()
	{
		if (this.hashes == null) {
			return null;
		}
		// This is a shallow copy, so the inner byte arrays are still the record's own.
		return (byte[][])(this.hashes.clone());
	}

	public Date getTimestamp()
	{
		return this.timestamp;
	}

	public SignatureCertificateStore getSignature()
	{
		return this.signature;
	}
}
