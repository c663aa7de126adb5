/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package com.lanretro.liveupdate;

public class AbortException extends Exception
{
    public AbortException() {
    }
    
    public AbortException(final String s) {
        super(s);
    }
}
