package com.ibm.rally;

/**
 * The car in the game that a contestant's Car drives, handed to Car by the game.
 */
public interface IGameCar extends ICar {
	
	public void setSteering( int steering );
	
	public void setThrottle( int throttle );
	
	public boolean throwSpareTire();
	
	public boolean isReadyToThrowSpareTire();
	
	public boolean enterProtectMode();
	
	public void setHeadlightsOn( boolean on );
	
	public boolean isHeadlightsOn();
}
