package unnamed;

/**
 * Base of the update tasks: holds the context whose services a task uses.
 */
public class UpdateTaskBase
{
	protected UpdateContext services;

	public UpdateTaskBase(UpdateContext uc)
	{
		services = uc;
	}
}
