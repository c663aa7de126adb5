package unnamed;

import java.util.Vector;

/**
 * How a certificate's revocation was checked: the issuer's message, further messages and the
 * CRLs that were used.
 */
public class RevocationStatus
{
	private CrsMessage message;
	private Vector crsMessages;
	private Vector usedCrls;

	public RevocationStatus(CrsMessage message, Vector crsMessages, Vector usedCrls)
	{
		this.message = message;
		this.crsMessages = crsMessages;
		this.usedCrls = usedCrls;
	}

	public CrsMessage getMessage()
	{
		return message;
	}

	public Vector getCrsMessages()
	{
		return crsMessages;
	}

	public Vector getUsedCrls()
	{
		return usedCrls;
	}
}
