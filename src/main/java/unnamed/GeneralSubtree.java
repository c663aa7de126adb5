package unnamed;

import java.io.Serializable;

/**
 * A name given by its base form, optionally narrowed by a policy set and policy qualifiers.
 */
public class GeneralSubtree implements Serializable
{
    private NameForm base;
    PolicySet policySet;
    PolicyQualifiers qualifiers;

    public GeneralSubtree(NameForm base)
    {
        this.base = base;
    }

    public NameForm getBase()
    {
        return base;
    }

    public PolicySet getPolicySet()
    {
        return policySet;
    }

    public PolicyQualifiers getQualifiers()
    {
        return qualifiers;
    }
}
