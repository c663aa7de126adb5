package unnamed;

/**
 * Base of the services a context holds: each knows its name and the context whose other
 * services it uses.
 */
public class ProviderBase
{
	protected UpdateContext services;
	private String name;

	public ProviderBase(UpdateContext updateContext, String name)
		throws InvalidParametersException
	{
		if (updateContext == null || name == null) {
			throw new InvalidParametersException("ProviderBase: a context and a name are needed.");
		}
		this.services = updateContext;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
