package com.ibm.coderally.objects;

import com.ibm.coderally.RallyState;
import com.ibm.jgfw.util.FastMath;
import com.ibm.rally.IObject;

import java.awt.Graphics2D;

/**
 * Abstract superclass for all objects.
 * Implements the fields x and y plus their getters.
 * <p>
 * Also provides some default collision detection methods.
 * 
 */
public abstract class RallyObject implements IRallyObject {
	
	/********* Variables **********/
	/** Current x position. */
	protected double x;
	/** Current y position. */
	protected double y;
	
	/********* Methods ************/
	
	
	/**
	 * Default constructor.
	 */
	public RallyObject() {
		// Empty.
	}
	
	/**
	 * Copy constructor.
	 * @param obj The RallyObject to copy
	 */
	public RallyObject( RallyObject obj ) {
		// Subclass copy constructors chain here, so position carries into the next state.
		x = obj.x;
		y = obj.y;
	}
	
	
	/**
	 * Returns the current x position.
	 * @return current x position
	 */
	public double getX() {
		return x;
	}
	
	/**
	 * Returns the current y position.
	 * @return current y position
	 */
	public double getY() {
		return y;
	}
	
	/**
	 * Allows to set the position of the object.
	 * @param xx the new x
	 * @param yy the new y
	 */
	public void setPosition( final double xx, final double yy ) {
		// Not limited to the arena; wall handling happens only in Car.
		x = xx;
		y = yy;
	}
	
	
	
	
	/**
	 * @see com.ibm.rally.IObject#getDistanceTo(com.ibm.rally.IObject)
	 */
	public double getDistanceTo( IObject object ) {
		final double deltax = object.getX() - x;
		final double deltay = object.getY() - y;
		return FastMath.getDistance( deltax, deltay );
	}
	
	/**
	 * @see com.ibm.rally.IObject#getSqrDistanceTo(com.ibm.rally.IObject)
	 */
	public double getSqrDistanceTo( IObject object ) {
		// Skips the square root; compare against squared ranges such as SQR_RANGE.
		final double deltax = object.getX() - x;
		final double deltay = object.getY() - y;
		return FastMath.getSqrDistance( deltax, deltay );
	}
	
	/**
	 * @see com.ibm.rally.IObject#getDistanceTo(double, double)
	 */
	public double getDistanceTo( final double xx, final double yy ) {
		final double deltax = xx - x;
		final double deltay = yy - y;
		return FastMath.getDistance( deltax, deltay );
	}
	
	/**
	 * @see com.ibm.rally.IObject#getHeadingTo(com.ibm.rally.IObject)
	 */
	public int getHeadingTo( final IObject target ) {
		// Y grows downward, so a target directly above, at (0, -1), gives heading 0.
		return FastMath.getBearing( target.getX()-x, target.getY()-y );
	}
	
	/**
	 * @see com.ibm.rally.IObject#getHeadingTo(double, double)
	 */
	public int getHeadingTo( double xx, double yy ) {
		return FastMath.getBearing( xx-x, yy-y );
	}
	
	
	/**
	 * Default implementation of move, which does nothing.
	 */
	public void move( RallyState state ) {
		// Default does nothing
	}
	
	/**
	 * Must implement moveObject method.
	 */
	public abstract IRallyObject moveObject( RallyState state );
	
	/**
	 * Must implement paint method.
	 */
	public abstract void paint(Graphics2D g);

}
