package unnamed;

/**
 * A revocation answer of one issuer: equal messages come from the same issuer with the same
 * text, so a path lists each once.
 */
public class CrsMessage
{
	private Object issuer;
	private String text;

	public CrsMessage(Object issuer, String text)
	{
		this.issuer = issuer;
		this.text = text;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof CrsMessage)) {
			return false;
		}
		CrsMessage m = (CrsMessage)o;
		return issuer.equals(m.issuer) && text.equals(m.text);
	}

	public int hashCode()
	{
		return text.hashCode();
	}

	public String toString()
	{
		return issuer + ": " + text;
	}
}
