package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;

public class SyncLockFile
{
	//files in our temp folder are of the format
	//tmpjluXXXX.lck where
	//XXXX is our port number
	//this way we can tie the timestamp to the owner and detect
	//stale locks
	private File          directory;
	private LockListener listener;

	public SyncLockFile(File dir)
	{
		directory  = dir;
	}

	/**
	 * Tries to obtain a lock on the file
	 * associated to this object
	 */
	public boolean tryLock()
	{
		boolean ok = true;

		try {
		  if( listener != null ) {
			releaseLock();
		  }

		  listener = new LockListener( this );
		  listener.start();

		  File existingLock;
		  while( (existingLock = lockFile()).isFile() ) {
			//a lock file for our port number already exists:
			//get a new port number for our
			//file and try again
			LockListener newListener  =
			  new LockListener( this );
			listener.shutdown();
			listener = newListener;

			//setup the new listener
			listener.start();
			existingLock.delete();
		  }

		  FileOutputStream outstream = new FileOutputStream(lockFile());
		  outstream.write(0);
		  outstream.close();

		  String[] files   = directory.list();
		  long thisTimestamp = lockFile().lastModified();
		  long currentTimestamp = 0;
		  for(int i = 0; i < files.length; i++ ) {
			if( files[i].startsWith("tmpjlu") && files[i].endsWith(".lck")
				&& files[i].compareTo(lockFile().getName()) != 0
			  ) {
			  File possibleLockFile = new File(directory, files[i]);
			  currentTimestamp = possibleLockFile.lastModified();
			  if( currentTimestamp != 0 ) {
				//make sure the lock is active
				//see if there are the same times
				//if there are, then compare ports
				boolean hasActiveProcess = probePeer( possibleLockFile );

				if( thisTimestamp == currentTimestamp &&
				  LockListener.localPortOf(listener) > readPort(possibleLockFile) &&
				  hasActiveProcess
				) {
				  ok = false;
				} else if( thisTimestamp > currentTimestamp &&
				  hasActiveProcess
				) {
				  //the other lock is older and still active
				  ok = false;
				} else if( thisTimestamp > currentTimestamp ) {
				  //tear down the other guy
				  possibleLockFile.delete();
				}
			  }
			}
		  }

		} catch( Exception e ) {
		  Logger.logException( e );
		  ok = false;
		}
		return ok;
	}

	/**
	 * Inverse operation of getting a lock.
	 */
	public void releaseLock()
	{
		lockFile().delete();
		if( listener != null ) {
		  listener.shutdown();
		}
	}

  /**
   * get the lock File
   */
  private File lockFile() {
    return new File(directory, "tmpjlu" + LockListener.localPortOf(listener) + ".lck");
  }

  /**
   * read the port number from the file provided
   */
  private static int readPort( File lockFile ){
    int port = -1;

    String fileName = lockFile.getName();
    try {
      port = Integer.decode( fileName.substring( 6, fileName.indexOf(".") ) ).intValue();
    } catch (Exception e) {
      Logger.logException( e );
    }
    return port;
  }

  /**
   * Probe the peer to see if they are alive
   * @return boolean
   * @param peer File
   */
  private static boolean probePeer( File peer ) {
    boolean result = false;
    try {
      int port = readPort( peer );
      Logger.logFormatted("IdsJluSyncCheckPort", new Object[]{ new Integer( port ) } );

      Socket s = new Socket(InetAddress.getByName("127.0.0.1"), port);
      InputStreamReader reader = new InputStreamReader(s.getInputStream(), getEncoding());

      char[] check = new char[ getProbeToken().length() ];
      s.setSoTimeout( 1000 );
      reader.read(check, 0, check.length);
      if( getProbeToken().compareTo( new String(check) ) == 0 ) {
        Logger.logFormatted("IdsJluSyncCheckActive", null);
        result = true;
      }

      reader.close();
      s.close();
    } catch (Exception e) {
      Logger.logFormatted("IdsJluSyncCheckInactive", null);
    }

    return result;
  }


  public static String getEncoding() { return "ISO-8859-1"; }

  public static String getProbeToken() {return "77D1B7f6C78212A9DC87ED3B71649CC9";}

}
