/*
 * Decodes a PolicyConstraints extension value: decodeValue reads a SEQUENCE holding the two
 * optional integers and stores each one, or -1 when it is absent. Callers must test for -1 before
 * treating a getter's result as a count of certificates.
 */
package unnamed;

/**
 * Policy constraints (2.5.29.36): after how many more certificates an explicit policy is
 * required and policy mapping is inhibited (-1 when not given).
 */
public class PolicyConstraintsExtension extends BaseExtension
{
    private int requireExplicitPolicy = -1;
    private int inhibitPolicyMapping = -1;

    public PolicyConstraintsExtension()
    {
        extensionName = "PolicyConstraints";
    }

    void decodeValue() throws BerDecodeException
    {
        BerInteger require = new BerInteger(BerElement.OPTIONAL, true, 0x80, null, 0, 0, true);
        BerInteger inhibit = new BerInteger(BerElement.OPTIONAL, true, 0x81, null, 0, 0, true);
        BerDecoder.decode(value, 0, new BerElement[]{new BerSequenceStart(0, true, 0), require, inhibit,
            new BerEndMarker()});
        // Assigning -1 for an absent field keeps a value from an earlier decode of this object
        // from surviving.
        requireExplicitPolicy = require.present ? require.getValue() : -1;
        inhibitPolicyMapping = inhibit.present ? inhibit.getValue() : -1;
    }

    public int getRequireExplicitPolicy()
    {
        return requireExplicitPolicy;
    }

    public int getInhibitPolicyMapping()
    {
        return inhibitPolicyMapping;
    }
}
