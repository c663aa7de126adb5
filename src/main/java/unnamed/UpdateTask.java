package unnamed;

/**
 * Class for executing an update task.
 * @see UpdateTaskBase
 */
public final class UpdateTask extends UpdateTaskBase
{
	/**
	 * Standard constructor
	 * @param uc UpdateContext object
	 */
	public UpdateTask(UpdateContext uc)
	{
		// All behaviour comes from UpdateTaskBase; this class only passes the context through.
		super(uc);
	}
}
