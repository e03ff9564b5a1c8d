/*
 * Holds a status byte and a list of listeners, and tells each listener the new status whenever
 * setStatus actually changes it.
 */
package com.ibm.jgfw.internal;

import com.ibm.jgfw.IStatus;
import com.ibm.jgfw.IStatusListener;
import com.ibm.jgfw.util.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * Base implementation for Java Game Framework object that has 
 * status and listeners.
 * 
 */
public class StatusObject implements IStatus, Serializable {

    private static final long serialVersionUID = 310L;

    protected byte status;
    
    /**
     * Transient, so it is null after deserialization and until the first listener is added; every
     * use checks for null.
     */
    protected transient List listeners;
    
    
    public byte getStatus() {
        return this.status;
    }

    protected void setStatus(byte newStatus) {
    	
        // Setting the same status again fires no event.
        if (status == newStatus) {
            return;
        }
        
        Trace.trace((byte)2, "Status (" + newStatus + "): " + this);
        this.status = newStatus;
    	fireStatusChangedEvent();
    }
    
    public void addStatusListener(IStatusListener rl) {
        if (this.listeners == null) {
           this.listeners = new ArrayList(2);
        }
        this.listeners.add(rl);
    } 
    
    public void removeStatusListener(IStatusListener rl) {
        if (this.listeners != null) {
            this.listeners.remove(rl);
        }
    } 
    
    protected void fireStatusChangedEvent() {
    	if (listeners == null) {
    		return;
    	}
    	int size = listeners.size();
    	
    	// Listeners are notified from a copy, so one can add or remove listeners during its
    	// callback without disturbing the loop.
    	IStatusListener sl[] = new IStatusListener[size]; 

    	this.listeners.toArray(sl);
    	
    	for (int i = 0; i < size; i++) {
    		sl[i].statusChanged(this, this.status);
    	}
    }
}
