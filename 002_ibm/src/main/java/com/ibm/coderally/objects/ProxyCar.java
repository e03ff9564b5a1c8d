package com.ibm.coderally.objects;

import com.ibm.rally.ICar;
import com.ibm.rally.IObject;

/**
 * Gives players a read-only ICar view of a Car, with no way to steer it or change its fuel.
 */
public class ProxyCar extends ProxyObject implements ICar {
	
	private Car car;
	
	/**
	 * Sets the car that this proxy delegates to.
	 */
	public void _setImpl( IObject obj ) {
		super._setImpl( obj );
		// Both fields end up pointing at the same object. A non-Car argument throws
		// ClassCastException.
		car = (Car)obj;
	}
	
	/**
	 * The name of the player that controls the car.
	 * @see com.ibm.rally.ICar#getName()
	 */
	public String getName() {
		return car.getName();
	}
	
	/**
	 * Returns the school name of the player controlling the car.
	 * @see com.ibm.rally.ICar#getSchoolName()
	 */
	public String getSchoolName() {
		return car.getSchoolName();
	}
	
	/**
	 * Returns the heading of the car in degrees in the range 0 to 359.
	 * @see com.ibm.rally.ICar#getHeading()
	 */
	public int getHeading() {
		return car.getHeading();
	}
	
	/**
	 * Returns the angle that the heading will change if the car is moved now.
	 * @see com.ibm.rally.ICar#getChangeInHeading()
	 */
	public int getChangeInHeading() {
		return car.getChangeInHeading();
	}
	
	/**
	 * Returns the speed of the car.
	 * @see com.ibm.rally.ICar#getSpeed()
	 */
	public double getSpeed() {
		return car.getSpeed();
	}
	
	/**
	 * Returns the fuel level of the car in the range 0 to 100 inclusive.
	 * @see com.ibm.rally.ICar#getFuel()
	 */
	public int getFuel() {
		return car.getFuel();
	}
	
	/**
	 * Returns the number of spare tires that the car has.
	 * @see com.ibm.rally.ICar#getNumberOfSpareTires()
	 */
	public int getNumberOfSpareTires() {
		return car.getNumberOfSpareTires();
	}
	
	/**
	 * Returns the car's points.
	 * @see com.ibm.rally.ICar#getPoints()
	 */
	public int getPoints() {
		return car.getPoints();
	}
	
	/**
	 * Returns wether the car is currently in protect mode.
	 * @see com.ibm.rally.ICar#isInProtectMode()
	 */
	public boolean isInProtectMode() {
		return car.isInProtectMode();
	}
	
	
	
	/**
	 * Returns the square of the distance from the car to the given x,y position.
	 * This inline-method is slightly more efficient than using the function provided by IObject,
	 * as the x,y position does not have to be converted to the x,y of an IObject.
	 * 
	 * @param xx
	 * @param yy
	 * @return The sqr distance to x,y
	 */
	public double getSqrDistanceTo( double xx, double yy ) {
		// Calls Car directly; mayHit depends on this for its distance test.
		return car.getSqrDistanceTo( xx, yy );
	}
	
}
