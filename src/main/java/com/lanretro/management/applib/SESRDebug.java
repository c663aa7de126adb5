package com.lanretro.management.applib;

/**
 * Interface for supporting a debug flag in the subclasses.
 */
public interface SESRDebug {
	// Set to false to turn all print tracing off - else true
	boolean DEBUG = false ;
}
