package unnamed;

import java.io.File;

public abstract class ActionHandler
{
	/**
	 *  The configuration used when running the action.
	 */
	public LiveUpdate2 config;

	/**
	 *  The action value.
	 */
	public String value;


	/**
	 *  Constructs the action for the given value.
	 */
	public ActionHandler(LiveUpdate2 config, String value)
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
