package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.File;

/**
 * Class for determining whether the current LiveUpdate session has been aborted by the user.
 */
public class AbortChecker 
{
    /** File which exists during the session if the session is aborted by the user */
    private static File abortFile = null;
    
    /**
     * Set file which exists during the session if the session is aborted by the user
     */
    public static void setAbortFile( File file ) 
    {
        // Static, so one abort file is shared by every caller. Null means an abort is never
        // reported.
        abortFile = file;
    }

    /**
     * Check if session has been aborted.
     */
    public static boolean isAbortRequested()
    {
        // Any failure while probing the file is logged and treated as "not aborted". A true result
        // is logged on every call.
        try
        {
            if (abortFile != null && abortFile.isFile())
            {
                Logger.logFormatted("IdsAbortSessionAborted", null);
                return true;
            }
        }
        catch (Exception ex)
        {
            Logger.logException(ex);
        }

        return false;
    }

}
