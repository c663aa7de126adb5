/*
 * Passes the command-line arguments unchanged to the liveupdate Installer's main method.
 */
package unnamed;

public class Installer
{
    public static void main(String[] args) {
        com.lanretro.liveupdate.Installer.main(args);
    }
}
