package com.ibm.coderally.objects;

import com.ibm.rally.IObject;
import com.ibm.rally.ISpareTire;

public class ProxySpareTire extends ProxyObject implements ISpareTire {
	
	private ISpareTire tire;
	
	/**
	 * Sets the spare tire that this proxy delegates to.
	 */
	public void _setImpl( IObject obj ) {
		super._setImpl( obj );
		// obj must implement ISpareTire, or the cast throws.
		tire = (ISpareTire)obj;
	}
	
	/**
	 * Returns the heading of the tire.
	 * 
	 * @return current heading in degrees, 0 to 359
	 */
	public int getHeading() {
		return tire.getHeading();
	}
	
	/**
	 * Returns the speed of the spare tire at this moment.
	 * 
	 * @return speed
	 */
	public double getSpeed() {
		return tire.getSpeed();
	}
	
}
