package com.lanretro.management.applib;

/**
 * This interface encapsulates a protocol for delivering a SESEvent.
 */
public interface SESSend {
	
	/**
	 * Called at the end of every clientInit, reInit included.
	 */
	void init(int anProdID,int anSWFeatureID) throws SESException;
	void send(SESEvent aEvent) throws SESException;
	void shutdown() throws SESException;
	
}
