package unnamed;

/**
 * Decides whether IniParser keeps a parsed section.
 */
public interface ItemFilter
{
	public boolean accept(IniSection section);
}
