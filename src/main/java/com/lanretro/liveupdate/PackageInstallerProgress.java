/*
 * Receives a progress percentage and description updates; both may throw AbortException.
 */
package com.lanretro.liveupdate;

public abstract class PackageInstallerProgress
{
	public abstract void progress(float percent) throws AbortException;
	
	public abstract void updateDescription(String description) throws AbortException;
}
