/*
 * Passes the command-line arguments unchanged to the liveupdate LiveUpdate's main method.
 */
package unnamed;

public class LiveUpdate
{
    public static void main(String[] args) {
	    com.lanretro.liveupdate.LiveUpdate.main(args);
    }
}
