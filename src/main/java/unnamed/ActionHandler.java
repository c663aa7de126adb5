package unnamed;

import java.io.File;

public abstract class ActionHandler
{
	/**
	 *  The configuration used when running the action.
	 */
	public LiveUpdateSession config;

	/**
	 *  The action value.
	 */
	public String value;


	/**
	 *  Constructs the action for the given value.
	 */
	public ActionHandler(LiveUpdateSession config, String value)
	{
		this.config = config;
		this.value = value;
	}


	/**
	 *  Executes the entry.
	 */
	public abstract int execute(ItemEntry e, File targetDir);


}


// end class ActionHandler
