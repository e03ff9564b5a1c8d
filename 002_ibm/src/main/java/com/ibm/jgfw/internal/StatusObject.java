/*
 * Holds a status byte and notifies registered IStatusListener objects when it changes; subclasses
 * call setStatus, which sends no event when the value is unchanged.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IStatus;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.util.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusObject implements IStatus, Serializable {

	protected byte status;

	/**
	 * Transient, so it is null after deserialization; addStatusListener creates it on first use
	 * and the other methods treat null as no listeners.
	 */
	protected transient List listeners;
		
	public byte getStatus() {
		return status;
	}
	
	protected void setStatus(byte newStatus) {
		if(status == newStatus) {
			return;
		}

		Trace.trace((byte) 2, "Status (" + newStatus + "): " + this);
		
		status = newStatus;
		fireStatusChangedEvent();
	}
	
	public void addStatusListener(IStatusListener listener) {
		if(listeners == null) {
			listeners = new ArrayList(2);
		}
		
		listeners.add(listener);
	}
	
	public void removeStatusListener(IStatusListener listener) {
		if(listeners != null) {
			listeners.remove(listener);
		}
	}

	protected void fireStatusChangedEvent() {
		if(listeners == null) {
			return;
		}
		
		int size = listeners.size();
		
		IStatusListener[] sl = new IStatusListener[size];
		// Copying to an array fixes who is notified in this pass, in registration order, even if a
		// listener adds or removes listeners from its callback.
		listeners.toArray(sl);
		
		for(int i=0; i < size; ++i) {
			sl[i].statusChanged(this, status);
		}
	}
	

}
