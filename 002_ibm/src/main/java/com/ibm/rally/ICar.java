package com.ibm.rally;

/**
 * A car on the arena. The other cars are seen through this read-only view.
 */
public interface ICar extends IObject {
	
	/**
	 * The name of the player that controls the car.
	 * @return the name
	 */
	public String getName();
	
	/**
	 * The school name of the player that controls the car.
	 * @return the school name
	 */
	public String getSchoolName();
	
	/**
	 * The heading of the car in degrees in the range 0 to 359.
	 * @return heading
	 */
	public int getHeading();
	
	/**
	 * The angle that the heading will change if the car is moved now, a function of the steering
	 * and the speed.
	 * @return the change in heading
	 */
	public int getChangeInHeading();
	
	/**
	 * The speed of the car along its heading; negative when moving backwards.
	 * @return speed
	 */
	public double getSpeed();
	
	/**
	 * The fuel level of the car in the range 0 to 100 inclusive.
	 * @return fuel level
	 */
	public int getFuel();
	
	/**
	 * The number of spare tires that the car has.
	 * @return number of spare tires
	 */
	public int getNumberOfSpareTires();
	
	/**
	 * The car's points.
	 * @return points
	 */
	public int getPoints();
	
	/**
	 * Whether the car is currently in protect mode.
	 * @return true if in protect mode
	 */
	public boolean isInProtectMode();
}
