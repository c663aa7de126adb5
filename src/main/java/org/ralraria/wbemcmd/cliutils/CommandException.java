package org.ralraria.wbemcmd.cliutils;

/**
 * Base of the exceptions a command line tool raises; the message is the text shown to the user.
 */
public class CommandException extends Exception
{
	public CommandException(String message)
	{
		super(message);
	}
}
