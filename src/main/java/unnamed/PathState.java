package unnamed;

import java.util.Vector;

/**
 * What PkixCertPathBuilderImpl carries along one path: the acceptable policy ids,
 * the policies still valid (null until a certificate names some), the permitted (null for no
 * limit) and excluded name subtrees, and the step indexes from which an explicit policy is
 * required and policy mapping is inhibited.
 */
public final class PathState
{
	public PkixBuilderParams params;
	public Vector acceptablePolicies;
	public Vector policyIds;
	public SubtreeList permittedSubtrees;
	public SubtreeList excludedSubtrees;
	public int explicitPolicySkip;
	public int inhibitMappingSkip;

	public PathState(PkixBuilderParams params, Vector acceptablePolicies, Vector policyIds,
					 SubtreeList permittedSubtrees, SubtreeList excludedSubtrees,
					 int explicitPolicySkip, int inhibitMappingSkip)
	{
		this.params = params;
		this.acceptablePolicies = acceptablePolicies;
		this.policyIds = policyIds;
		this.permittedSubtrees = permittedSubtrees;
		this.excludedSubtrees = excludedSubtrees;
		this.explicitPolicySkip = explicitPolicySkip;
		this.inhibitMappingSkip = inhibitMappingSkip;
	}
}
