package unnamed;

import java.util.Vector;

/**
 * The sections of an ini file in file order.
 */
public class SectionList
{
	private Vector sections = new Vector();


	public void addSection(IniSection section)
	{
		sections.addElement(section);
	}


	public int size()
	{
		return sections.size();
	}


	public IniSection get(int index)
	{
		return (IniSection) sections.elementAt(index);
	}


	/**
	 * The value of key in the first section named section (ignoring case), or null.
	 */
	public String getValue(String section, String key)
	{
		for (int i = 0; i < sections.size(); i++)
		{
			IniSection s = get(i);
			if (s.name != null && s.name.equalsIgnoreCase(section))
				return s.getValue(key);
		}
		return null;
	}
}
