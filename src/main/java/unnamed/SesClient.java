/*
 * Wraps the inherited event-service client with a fixed host and port. initClient registers
 * through clientInit using those and fixed identifiers, sendEvent sends a given event and silently
 * ignores null, and closeClient shuts the client down. Failures from init and send reach the
 * caller unchanged.
 */
package unnamed;

import com.lanretro.management.applib.SESEvent;
import com.lanretro.management.applib.SESException;
import com.lanretro.management.applib.SESInterface;

public class SesClient extends SESInterface implements JluComponent
{
    private String host;
    private int port;

    public SesClient(String host, int port)
    {
        this.host = host;
        this.port = port;
    }

    public void initClient() throws SESException
    {
        try
        {
            super.clientInit(3014, 30140102, "2.0.29", host, port);
        }
        catch (SESException e)
        {
            throw e;
        }
    }

    public void sendEvent(SESEvent event) throws SESException
    {
        if (event == null)
        {
            return;
        }

        try
        {
            event.send();
        }
        catch (SESException e)
        {
            throw e;
        }
    }

    public void closeClient()
    {
        clientShutdown();
    }

}
