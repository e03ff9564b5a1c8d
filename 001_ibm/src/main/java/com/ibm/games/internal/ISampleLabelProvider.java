/*
 * Declares one test: whether a given object counts as a sample.
 */
package com.ibm.games.internal;

public interface ISampleLabelProvider {
	
	public boolean isSample(Object obj);
	
}
