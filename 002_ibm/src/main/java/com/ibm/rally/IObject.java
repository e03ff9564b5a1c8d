package com.ibm.rally;

import java.io.Serializable;

/**
 * An object on the arena, seen by the contestant's car: a checkpoint, a fuel depot, a spare tire
 * depot, a thrown spare tire or a car. The arena is 1010 by 560 with y growing downward. Headings
 * are in degrees from 0 to 359, 0 pointing up (toward negative y) and 90 to the right.
 * <p>
 * Serializable, since the game objects are saved with a tournament.
 */
public interface IObject extends Serializable {
	
	/**
	 * The current x position of the object.
	 * @return current x position
	 */
	public double getX();
	
	/**
	 * The current y position of the object.
	 * @return current y position
	 */
	public double getY();
	
	/**
	 * Calculates the distance from this object to the target.
	 * @param target The object to calculate the distance to
	 * @return distance to target object
	 */
	public double getDistanceTo( IObject target );
	
	/**
	 * Calculates the distance from this object to the x,y position.
	 * @param x The x position
	 * @param y The y position
	 * @return distance to x,y position
	 */
	public double getDistanceTo( double x, double y );
	
	/**
	 * Returns in which direction the target object is, seen from this object.
	 * @param target the target object
	 * @return heading to target from this object
	 */
	public int getHeadingTo( IObject target );
	
	/**
	 * Returns in which direction x,y is, seen from this object.
	 * @param x The x position
	 * @param y The y position
	 * @return heading to x,y from this object
	 */
	public int getHeadingTo( double x, double y );
}
