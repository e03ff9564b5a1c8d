package com.ibm.rally;

import java.util.List;

/**
 * The car that a contestant drives. The contestant's class <code>RallyCar</code>, in the default
 * package, extends this class and supplies initialize(), move(), getName(), getSchoolName() and
 * getColor().
 * <p>
 * initialize() is called once before the race and move() once per move. Both must return in
 * time, or the car drops out of the match. The controls set here act on the car in the game;
 * everything else on the arena is seen read-only.
 */
public abstract class Car implements ICar {
	
	private static final long serialVersionUID = 2003L;
	
	/** Colours that getColor() may return, as the game numbers them. */
	public static final byte CAR_RED = 0;
	public static final byte CAR_TEAL = 1;
	public static final byte CAR_PURPLE = 2;
	public static final byte CAR_BLUE = 3;
	public static final byte CAR_ORANGE = 4;
	public static final byte CAR_YELLOW = 5;
	
	/** The state of the current move. */
	private transient IArena state;
	/** The car in the game that this car controls. */
	private transient IGameCar car;
	
	/**
	 * Binds this car to the game's car and state. Called by the game before initialize() and
	 * before every move(). It takes only types of this package, so that a contestant's project
	 * compiles with this package alone.
	 */
	public void _implInit( IArena state, IGameCar car ) {
		this.state = state;
		this.car = car;
	}
	
	/**
	 * Called once before each race.
	 */
	public abstract void initialize();
	
	/**
	 * Called once every move.
	 * @param lastMoveTime the time in ms the previous move() took, -1 on the first move
	 * @param hitWall true if the car hit a wall since the last move
	 * @param collidedWithCar the car this car ran into since the last move, or null
	 * @param hitBySpareTire the car whose spare tire hit this car since the last move, or null
	 */
	public abstract void move( int lastMoveTime, boolean hitWall, ICar collidedWithCar, ICar hitBySpareTire );
	
	/**
	 * The colour of the car, one of the CAR_ constants.
	 * @return the colour
	 */
	public abstract byte getColor();
	
	/****** The car ****************/
	
	public double getX() {
		return car.getX();
	}
	
	public double getY() {
		return car.getY();
	}
	
	public double getDistanceTo( IObject target ) {
		return car.getDistanceTo( target );
	}
	
	public double getDistanceTo( double x, double y ) {
		return car.getDistanceTo( x, y );
	}
	
	public int getHeadingTo( IObject target ) {
		return car.getHeadingTo( target );
	}
	
	public int getHeadingTo( double x, double y ) {
		return car.getHeadingTo( x, y );
	}
	
	public int getHeading() {
		return car.getHeading();
	}
	
	public int getChangeInHeading() {
		return car.getChangeInHeading();
	}
	
	public double getSpeed() {
		return car.getSpeed();
	}
	
	public int getFuel() {
		return car.getFuel();
	}
	
	public int getNumberOfSpareTires() {
		return car.getNumberOfSpareTires();
	}
	
	public int getPoints() {
		return car.getPoints();
	}
	
	public boolean isInProtectMode() {
		return car.isInProtectMode();
	}
	
	/****** Controls ****************/
	
	/**
	 * Sets the steering, from -10 (full left) to 10 (full right); 0 is straight.
	 * @param steering
	 */
	public void setSteering( int steering ) {
		car.setSteering( steering );
	}
	
	/**
	 * Sets the throttle, from -50 (full reverse) to 100 (full ahead). Fuel use grows with the
	 * throttle.
	 * @param throttle
	 */
	public void setThrottle( int throttle ) {
		car.setThrottle( Math.max( -50, Math.min( throttle, 100 ) ) );
	}
	
	/**
	 * Throws a spare tire along the car's heading, if the car has one and is ready.
	 * @return true if a spare tire was thrown
	 */
	public boolean throwSpareTire() {
		return car.throwSpareTire();
	}
	
	/**
	 * @return true if the car has a spare tire and may throw it now
	 */
	public boolean isReadyToThrowSpareTire() {
		return car.isReadyToThrowSpareTire();
	}
	
	/**
	 * Enters protect mode for a while, in which spare tires and collisions cost the car no fuel
	 * and its fuel use doubles.
	 * @return true if the car entered protect mode
	 */
	public boolean enterProtectMode() {
		return car.enterProtectMode();
	}
	
	public void setHeadlightsOn( boolean on ) {
		car.setHeadlightsOn( on );
	}
	
	public boolean isHeadlightsOn() {
		return car.isHeadlightsOn();
	}
	
	/****** The arena ****************/
	
	/**
	 * @return the checkpoints, in the order in which they give the most points
	 */
	public IObject[] getCheckpoints() {
		return state.getCheckpoints();
	}
	
	public IObject[] getFuelDepots() {
		return state.getFuelDepots();
	}
	
	public IObject[] getSpareTireDepots() {
		return state.getSpareTireDepots();
	}
	
	/**
	 * @return the spare tires in flight
	 */
	public ISpareTire[] getSpareTires() {
		return state.getSpareTires();
	}
	
	/**
	 * @return the other cars in the race
	 */
	public ICar[] getOtherCars() {
		List list = state.getOtherCarsProxy( car );
		ICar[] cars = new ICar[ list.size() ];
		list.toArray( cars );
		return cars;
	}
}
