/*
 * Drains one input stream on its own thread, decoding it with the given charset and logging each
 * line together with the numeric id that tells the streams apart. The loop ends at end of stream;
 * a read error or an unsupported charset is logged and ends the thread.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamLogger extends Thread
{
    private InputStream stream;
    private int id;
    private String charsetName;

    public StreamLogger(InputStream stream, int id, String charsetName)
    {
        this.stream = stream;
        this.id = id;
        this.charsetName = charsetName;
    }

    public void run()
    {
        try
        {
            InputStreamReader isr = new InputStreamReader(stream, this.charsetName);
            BufferedReader br = new BufferedReader( isr );
            String line = null;

            while ( ( line = br.readLine() ) != null )
            {
                Logger.logFormatted( "IdsPackageInstallStdOut", new Object[] { new Integer(id), line } );
            }

        }
        catch (IOException ioe)
        {
            Logger.logException(ioe);
        }
    }
}
