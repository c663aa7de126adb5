/*
 * Opens a socket with a time limit by running the blocking connect on a helper thread and polling
 * it from the caller's thread every 100 ms. The helper stores either the socket or the
 * IOException. The caller returns the socket, rethrows the error, or throws InterruptedIOException
 * once its counted wait passes timeoutIn.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketConnector
{
    public static Socket connectWithTimeout(InetAddress addressIn, int portIn, int timeoutIn)
            throws InterruptedIOException, IOException
    {
        // setup the connecting class
        var thread = new Thread()
        {
            // Marked volatile so a socket set on the helper thread is seen by the polling loop.
            private volatile Socket socket;
            private String host;
            private InetAddress address;
            private int port;
            private IOException ie;
            {
                address = addressIn;
                port = portIn;
            }

            // Sets either socket or ie, but not both, once the connect attempt ends.
            public void run()
            {
                Socket temp = null;
                try
                {
                    if (this.host != null)
                    {
                        temp = new Socket(this.host, this.port);
                    }
                    else
                    {
                        temp = new Socket(this.address, this.port);
                    }
                }
                catch (IOException ie)
                {
                    this.ie = ie;
                    return;
                }
                this.socket = temp;
            }

            public boolean hasSocket()
            {
                return this.socket != null;
            }

            public boolean hasError()
            {
                return this.ie != null;
            }

            public Socket getSocket()
            {
                return this.socket;
            }

            public IOException getError()
            {
                return this.ie;
            }
        };
        // attempt connection
        thread.start();
        // Counts sleep time, not real time, adding 100 after each sleep. With a 250 ms limit the
        // loop checks at about 0, 100 and 200 ms and throws after the third sleep, near 300 ms. A
        // limit of 0 still gives one check and one sleep.
        int count = 0;
        // monitor our time
        while (true)
        {
            if (thread.hasSocket())
            {
                return thread.getSocket();
            }
            if (thread.hasError())
            {
                throw thread.getError();
            }
            // An interrupted sleep is ignored and still counted as 100 ms.
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException ex)
            {
            }
            if ((count += 100) > timeoutIn)
            {
                break;
            }
        }
        // timed out; the connecting thread is left running
        throw new InterruptedIOException("Could not connect for " + timeoutIn
                + " milliseconds");
    }

    /**
     * The name is resolved by InetAddress.getByName before the timer starts, so lookup time is not
     * bounded by timeoutIn. An unknown host surfaces as UnknownHostException, which is an
     * IOException.
     */
    public static Socket connectWithTimeout(String stringIn, int portIn, int timeoutIn)
            throws InterruptedIOException, IOException
    {
        // convenience method
        return connectWithTimeout(InetAddress.getByName(stringIn), portIn, timeoutIn);
    }
}
