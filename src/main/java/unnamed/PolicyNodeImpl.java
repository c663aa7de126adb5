package unnamed;

/**
 * One policy a checked path is valid for, with its qualifiers.
 */
public class PolicyNodeImpl
{
	private byte[] policyId;
	private PolicyQualifier qualifiers;

	public PolicyNodeImpl(byte[] policyId, PolicyQualifier qualifiers)
		throws SignatureException
	{
		if (policyId == null) {
			throw new SignatureException("PolicyNodeImpl: no policy id.");
		}
		this.policyId = policyId;
		this.qualifiers = qualifiers;
	}
}
