/*
 * Holds a distinguished name as a NameSequence that starts empty or as a clone of a given
 * sequence, and grows by one single-attribute RDN per add call, in call order. The three add
 * methods share one pattern: build a RelativeDistinguishedName with one AttributeTypeAndValue and
 * append it. They report a string/type mismatch as HexConversionException and any other failure as
 * NameUnmangleException, each with a location tag and the stack trace text. copyFrom and the
 * NameSequence constructor both go through copyName, which stores a clone.
 */
package unnamed;

public class DistinguishedName
{
    /**
     * reset replaces this field rather than emptying it, and asString tolerates it being null.
     */
    protected NameSequence name;

    public DistinguishedName()
    {
        name = new NameSequence();
    }

    /**
     * A null or uncloneable sequence surfaces as NameUnmangleException, since copyName catches
     * every exception.
     */
    public DistinguishedName(NameSequence nameSequence)
        throws NameUnmangleException
    {
        copyName(nameSequence);
    }

    public void copyFrom(DistinguishedName obj)
        throws NameUnmangleException
    {
        // Without this check, reset would replace this.name, which is also obj.name, before
        // copyName reads it, and the name would be lost.
        if (this == obj)
            return;

        reset();

        copyName(obj.name);
    }

    public void addOrganization(String orgName, int orgStringType)
        throws HexConversionException, NameUnmangleException
    {
        // Location tag passed as the first argument to either exception.
        final String SE = "GfsDistinguishedName::addOrg()";

        try {
            RelativeDistinguishedName rdn = new RelativeDistinguishedName();

            /* Attribute type 4: organization */
            rdn.add(new AttributeTypeAndValue(
                4, null,
                orgStringType, orgName));

            // Each call adds a separate RDN, so two calls give two organization entries, not one
            // multi-valued RDN.
            name.add(rdn);
        }
        catch (StringTypeException e) {
            // Caught before the general handler so that a mismatch between orgStringType and the
            // text gets its own exception type.
            throw new HexConversionException (SE, "The string type and " +
                "passed in string may not match",
                Utils.getStackTraceString(e));
        }
        catch (Exception e) {
            // Any other failure, runtime exceptions included, becomes NameUnmangleException with
            // an empty message.
            throw new NameUnmangleException
                (SE, "", Utils.getStackTraceString(e));
        }
    }

    public void addOrganizationUnit(String ouName, int ouStringType)
        throws HexConversionException, NameUnmangleException
    {
        final String SE = "GfsDistinguishedName::addOrgUnit()";

        try {
            RelativeDistinguishedName rdn = new RelativeDistinguishedName();

            /* Attribute type 5: organizational unit */
            rdn.add(new AttributeTypeAndValue(
                5, null,
                ouStringType, ouName));

            name.add(rdn);
        }
        catch (StringTypeException e) {
            throw new HexConversionException (SE, "The string type and " +
                "passed in string may not match",
                Utils.getStackTraceString(e));
        }
        catch (Exception e) {
            throw new NameUnmangleException
                (SE, "", Utils.getStackTraceString(e));
        }
    }

    public void addCommonName(String cnName, int cnStringType)
        throws HexConversionException, NameUnmangleException
    {
        final String SE = "GfsDistinguishedName::addCommonName()";

        try {
            RelativeDistinguishedName rdn = new RelativeDistinguishedName();

            /* Attribute type 0: common name */
            rdn.add(new AttributeTypeAndValue(
                0,
                null, cnStringType, cnName));

            name.add(rdn);
        }
        catch (StringTypeException e) {
            throw new HexConversionException
                (SE, "The string type and passed in string may not match",
                Utils.getStackTraceString(e));
        }
        catch (Exception e) {
            throw new NameUnmangleException
                (SE, "", Utils.getStackTraceString(e));
        }
    }

    /**
     * Returns "" only for a null name; an empty sequence gives whatever its toString produces.
     */
    public String asString()
    {
        if (name == null)
            return "";
        else
            return name.toString();
    }

    /**
     * Delegates entirely to NameSequence.matches; dname must be non-null.
     */
    public boolean matches(DistinguishedName dname)
    {
        return (this.name.matches(dname.name));
    }

    public void reset()
    {
        // A new sequence replaces the old one, so code still holding the old NameSequence sees no
        // change.
        name = new NameSequence();
    }

    private void copyName(NameSequence nameToCopy)
        throws NameUnmangleException
    {
        final String SE = "GfsDistinguishedName::copyNameToMember()";

        try {
            // The clone is stored, not the caller's object, so later changes made through the
            // caller's reference do not reach this field.
            this.name = (NameSequence)nameToCopy.clone();
        }
        catch (Exception e) {
            throw new NameUnmangleException
                (SE, "Failed to clone the name object",
                Utils.getStackTraceString(e));
        }
    }
}
