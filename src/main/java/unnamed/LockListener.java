package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Answers probes on a local port so that other processes can see
 * that the lock is held.
 */
public class LockListener extends Thread
{
	private final SyncLockFile sync;
	private ServerSocket serverSocket;
	private volatile boolean stopped;

	LockListener(SyncLockFile sync) throws Exception
	{
		super();
		this.sync    = sync;
		stopped      = false;

		try {
		  serverSocket = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
		  Logger.logException( e );
		  Logger.logFormatted("IdsJluListenFail", null);
		  throw e;
		}

	}

	public void run()
	{
		try {
			do {
					//wait for our client
					Socket socket = serverSocket.accept();
					OutputStreamWriter writer = new OutputStreamWriter(socket.getOutputStream(), sync.getEncoding());
					writer.write(sync.getProbeToken(), 0, sync.getProbeToken().length());
					writer.flush();
					writer.close();
					socket.close();
					if(stopped) {
					  break;
					}
			} while (true);

		} catch (Exception e) {
		  Logger.logException( e );
		  Logger.logFormatted("IdsJluListenAcceptFail", null);
		}
	}

	public void shutdown()
	{
	  if( stopped ) {
		return;
	  }
	  stopped = true;
	  try {
		  //create a dummy socket to communicate with us
		  //waking us from our sleep waiting for connect
		  Socket s = new Socket(serverSocket.getInetAddress(), serverSocket.getLocalPort());

		  for(int i = 0; i < 20 && this.isAlive(); i++) {
			Thread.sleep(100);
		  }

		  s.close();
	  } catch (Exception e) {
		Logger.logException( e );
	  }

	}

	private int getLocalPort()
	{
		return serverSocket.getLocalPort();
	}

	public static int localPortOf(LockListener listener)
	{
		return listener.getLocalPort();
	}

}
