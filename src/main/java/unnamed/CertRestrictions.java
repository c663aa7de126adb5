package unnamed;

import java.security.cert.X509Certificate;
import java.util.Vector;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * What the signer of a guard file must be: one of its subject's organizational units (OU) names
 * one of the restrictions, and, when an identifier is set, its common name (CN) is that
 * identifier. With no restriction and no identifier every signer is allowed.
 */
public class CertRestrictions
{
	private Vector restrictions = new Vector();
	private String identifier = "";

	public void addRestriction(String restriction)
	{
		restrictions.addElement(restriction);
	}

	public void clear()
	{
		restrictions.removeAllElements();
		identifier = "";
	}

	public void setIdentifier(String id)
	{
		identifier = id;
	}

	/**
	 * @return true when the signer's subject meets the restrictions
	 */
	public boolean allows(X509Certificate signer)
	{
		boolean unitFound = restrictions.size() == 0;
		boolean nameFound = identifier.length() == 0;
		try {
			LdapName subject = new LdapName(signer.getSubjectX500Principal().getName());
			for (int i = 0; i < subject.size(); i++) {
				Rdn rdn = subject.getRdns().get(i);
				String value = rdn.getValue().toString();
				if (rdn.getType().equalsIgnoreCase("OU") && restrictions.contains(value)) {
					unitFound = true;
				}
				if (rdn.getType().equalsIgnoreCase("CN") && identifier.equals(value)) {
					nameFound = true;
				}
			}
		}
		catch (Exception e) {
			return false;
		}
		return unitFound && nameFound;
	}
}
