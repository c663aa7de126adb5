package unnamed;

/**
 * A named provider that gives an UpdateContext one of its services when the context is built.
 */
public abstract class ServiceProvider
{
	private String name;

	public ServiceProvider(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Hands this provider's service to the context.
	 */
	abstract void register(UpdateContext context)
		throws InitializationException;
}
