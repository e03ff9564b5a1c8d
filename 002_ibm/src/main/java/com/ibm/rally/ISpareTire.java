package com.ibm.rally;

/**
 * A spare tire thrown by a car, flying straight along its heading.
 */
public interface ISpareTire extends IObject {
	
	/**
	 * The heading of the tire.
	 * @return heading in degrees, 0 to 359
	 */
	public int getHeading();
	
	/**
	 * The speed of the tire.
	 * @return speed
	 */
	public double getSpeed();
}
