package unnamed;

/**
 * One [name] section of an ini file and its name=value entries.
 */
public class IniSection
{
	public String name;
	private PropertyMap properties = new PropertyMap();
	private boolean verbose = false;


	public IniSection(String name)
	{
		this.name = name;
	}


	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}


	/**
	 * A later entry of the same name replaces the earlier one.
	 */
	public void addEntry(String key, String value)
	{
		if (verbose)
			System.out.println("[" + name + "] " + key + "=" + value);
		properties.put(key, value);
	}


	public String getValue(String key)
	{
		return properties.getValue(key);
	}


	public PropertyMap getProperties()
	{
		return properties;
	}
}
