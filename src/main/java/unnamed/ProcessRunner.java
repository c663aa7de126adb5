/*
 * Runs an external command, drains its error and output streams on two logging threads, and blocks
 * until it exits. The exit code stays -1 until waitFor returns, including when exec fails.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;

public class ProcessRunner
{
    private String[] command;


    private int exitCode = -1;

    private String charsetName;

    public ProcessRunner(String command, String charsetName)
    {
        // A one-element array makes exec treat the whole string as the program name, without
        // splitting on spaces.
        this.command = new String[1];
        this.command[0] = command;
        this.charsetName = charsetName;
    }

    public ProcessRunner(String[] command, String charsetName)
    {
        this.command = command;
        this.charsetName = charsetName;

    }

    public final int getExitCode()
    {
        return exitCode;
    }

	public void run()
    {
        try
        {
            Process process = Runtime.getRuntime().exec(command);
            if ( process == null )
                return;

            StreamLogger stdError = new StreamLogger(process.getErrorStream(), 0, charsetName); // error
            StreamLogger stdOutput = new StreamLogger(process.getInputStream(), 1, charsetName); // output

            // Readers start before waitFor so that a full pipe cannot block the child.
            stdError.start();
            stdOutput.start();

            exitCode = process.waitFor();
        }
        catch (Exception ioe)
        {
            logMessage( "IdsRunnerError", new Object[] { command[0], ioe.toString() } );
        }
    }

    private static void logMessage( String message, Object[] params )
    {
        Logger.logFormatted(message, params);
    }

}
