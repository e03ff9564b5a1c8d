package com.ibm.coderally.objects;

import com.ibm.rally.IObject;

/**
 * Forwards every IObject query to the target set by _setImpl. Calling _setImpl again retargets all
 * later calls.
 */
public class ProxyObject implements IObject {
	
	/**
	 * Null until _setImpl is called, so any getter before that throws NullPointerException.
	 */
	private IObject obj;
	
	public void _setImpl( IObject obj ) {
		this.obj = obj;
	}
	
	/**
	 * The current x position of the object.
	 * 
	 * @return current x position
	 */
	public double getX() {
		return obj.getX();
	}
	
	/**
	 * The current y position of the object.
	 * 
	 * @return current y position
	 */
	public double getY() {
		return obj.getY();
	}
	
	/**
	 * Calculates the distance from this object to the target.
	 * This may take up some computing power so beware.
	 * 
	 * @param target The object to calculate the distance to
	 * @return distance to target object
	 */
	public double getDistanceTo( IObject target ) {
		return obj.getDistanceTo( target );
	}
	
	/**
	 * Calculates the distance from this object to the x,y position.
	 * This may take up some computing power so beware.
	 * 
	 * @param xx The x position
	 * @param yy The y position
	 * @return distance to x,y position
	 */
	public double getDistanceTo( final double xx, final double yy ) {
		return obj.getDistanceTo( xx, yy );
	}
	
	/**
	 * Returns in which direction the target object is.
	 * The heading is relative to this obejct, eg. if the target object is 0,-1 relative to this object
	 * (directly above this object) 0 will be returned.
	 * 
	 * @param target the target object
	 * @return heading to target from this object
	 */
	public int getHeadingTo( final IObject target ) {
		return obj.getHeadingTo( target );
	}
	
	/**
	 * Returns in which direction x,y is.
	 * The heading is relative to this obejct, eg. if the target object is 0,-1 relative to this object
	 * (directly above this object) 0 will be returned.
	 * 
	 * @param xx The x position
	 * @param yy The y position
	 * @return heading to target from this object
	 */
	public int getHeadingTo( double xx, double yy ) {
		return obj.getHeadingTo( xx, yy );
	}
}
