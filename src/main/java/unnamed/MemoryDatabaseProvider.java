package unnamed;

/**
 * Gives the context an in-memory certificate store.
 */
public class MemoryDatabaseProvider extends ServiceProvider
{
	public MemoryDatabaseProvider(String name)
	{
		super(name);
	}

	void register(UpdateContext context)
	{
		context.setCertStore(new CertificateStore());
	}
}
