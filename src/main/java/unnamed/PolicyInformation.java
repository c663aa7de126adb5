package unnamed;

import java.io.Serializable;

/**
 * One policy entry with its qualifiers: the policy identifier, a policy set, the user notice
 * (notice, organization, notice numbers, explicit text), nested qualifiers, a selector and the
 * qualifier identifier. Absent parts are null.
 */
public class PolicyInformation implements Serializable
{
    PolicyId policyId;
    PolicySet policySet;
    String notice;
    String organization;
    PolicyQualifiers qualifiers;
    java.util.Vector noticeNumbers;
    String explicitText;
    SelectorValue selector;
    String identifier;

    public PolicyId getPolicyId()
    {
        return policyId;
    }

    public PolicySet getPolicySet()
    {
        return policySet;
    }

    public String getNotice()
    {
        return notice;
    }

    public String getOrganization()
    {
        return organization;
    }

    public PolicyQualifiers getQualifiers()
    {
        return qualifiers;
    }

    public java.util.Vector getNoticeNumbers()
    {
        return noticeNumbers;
    }

    public String getExplicitText()
    {
        return explicitText;
    }

    public SelectorValue getSelector()
    {
        return selector;
    }

    public String getIdentifier()
    {
        return identifier;
    }
}
