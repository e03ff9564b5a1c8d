package com.ibm.coderally.objects;

import com.ibm.coderally.RallyPlayer;
import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;
import com.ibm.jgfw.util.FastMath;
import com.ibm.jgfw.util.Trace;
import com.ibm.rally.ICar;
import com.ibm.rally.IGameCar;
import com.ibm.rally.IObject;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Class for modeling and rendering cars.
 * <p>
 * The behaviour of the car is dependant on the player, but the physics is controlled in this
 * class.
 * 
 */
public class Car extends RallyObject implements IGameCar {
	
	/**
	 * Bumping this value makes serialized cars from earlier builds of the class unreadable.
	 */
	private static final long serialVersionUID = 2003L;
	
	/****** Constants ****************/
	
	/** Maximum throttle value. */
	public static final int MAX_THROTTLE = 100;
	/** Minimum throttle value. */
	public static final int MIN_THROTTLE = -50;
	
	/** Maximum right steering value. */
	public static final int MAX_STEER_RIGHT = 10;
	/** Maximum left steering value. */
	public static final int MAX_STEER_LEFT = -10;
	
	
	
	
	
 	/** Maximum number of tires the car can carry. */
 	protected static final int MAX_TIRES = 5;
 	/** Maximum fuel in the tank. */
 	protected static final int MAX_FUEL = 100;
 	
 	/** Minimum delay between two tire throws. */
	protected static final int DELAY_TIRE = 25;
	/** Number of moves the car stays in protect mode. */
 	protected static final int DELAY_COP_CAR = 50;
 	
 	/** Half the width of the car. */
 	protected static final int CAR_H_WIDTH = 20;
 	/** Half the length of the car. */
 	protected static final int CAR_H_LENGTH = 30;
 	
	/** The amount of friction applied everytime moveObject() is called. */
	private static final double ROLLING_FRICTION = 0.75;
	/** The amount of rotational friction applied everytime moveObject() is called. */
	private static final double ROTATION_FRICTION = 0.5;
	/** The amount of momentum added by the throttle when moveObject() is called. */
	private static final double THROTTLE_EFFECT = 0.05;
	/** The speed impact from a tire being hit. */
	private static final double TIRE_EFFECT = 15.0;
	/** The amount of fuel lost due to a collision. */
	private static final double COLLISION_FUEL_LOSS = 10.0;
	/** Number of moves the car stays out of the player's control after being hit by a tire. */
	private static final int TIRE_HIT_DELAY = 10;
	
	/** Oil is spilled with a chance of one in this value. */
	private static final int OIL_RAND = 10;
	
	
	/****** The Car's Physics ****************/
	
	
	/** Bump motion impact factor. */
	private static final double BUMP_MOTION = 0.9;
	/** Bump rotation impact factor. */
	private static final double BUMP_ROTATION = 10.0;
	
	
	
	/****** Internal states ******/
	/** North wall. */
	protected static final int NORTH = 0;
	/** East wall. */
	protected static final int EAST = 1;
	/** South wall. */
	protected static final int SOUTH = 2;
	/** West wall. */
	protected static final int WEST = 3;
	
	
	
	/************* Variables *****************/
	/** An array containing the images representing the smoke levels. */
	protected static final int[] smokeImages = {
		// 0-2
		0, 0, 0,
		// 3-5
		1, 1, 1,
		// 6-8
		2, 2, 2,
		// 9-11
		3, 3, 3,
		// 12-14
		4, 4, 4,
		// 15-17
		3, 3, 3
	};
	
	
	/** The car's fuel level. */
	private double fuel = MAX_FUEL;
	/** The number of spare tires the car is carrying. */
	private int spareTires = 3;
	/** The amount of moves the car is in protect mode. */
	private int protectMode;
	/** Current steering. Range -10 to 10 with 0 being neutral. */
	private int steering;
	/** The state object representing the state of the game. */
	private transient RallyState state;
	
	/** The player object controlling the car. */
	private RallyPlayer player;
	
	
	
	
	
	
	/** Current throttle. */
	private int throttle;
	/** The car's rotation when moving. */
	private double rotation;
	/** The current heading in degrees. */
	private double heading;
	
	/** The points. */
	private int points;
	
	/** Flag telling if headlights are turned on. */
	private boolean headlights = true;
	/** The smoke level. */
	private int smoke = 0;
	/** Delay until another spare tire can be thrown by this car. */
	private int tireDelay = 0;
	/** Delay in moves for which the car will remain hit by another tire. */
	private int hitByTireDelay = 0;
	/** The momentum in x direction. */
	private double mx;
	/** The momentum in y direction. */
	private double my;
	/** Flag set if the car has hit a wall. Only valid in the current move. */
	private boolean hitWall;
	/** The opposing car that we hit in the current move. */
	private ICar hitCar;
	/** This holds the spare tire that hit us. */
	private ICar hitBySpareTire;
	/** The last checkpoint the car has collided with. */
	private int lastCheckpoint = -1;
	
	/** Square of the half diagonal of the car. */
	protected static final double CAR_H_DIAG_SQR = CAR_H_WIDTH*CAR_H_WIDTH + CAR_H_LENGTH*CAR_H_LENGTH;
	
	/**
	 * Inner class representing the corner of the car.
	 */
	protected class Corner {
		/**
		 * Offsets from the car's centre, not arena coordinates; add the car's x and y to get a
		 * world point.
		 */
		double x, y;
		/**
		 * Constructor setting the corner to the specified coordinates relative to the car.
		 * @param x
		 * @param y
		 */
		public Corner(double x, double y) {
			this.x = x;
			this.y = y;
		}
		/**
		 * Makes a string representation of the corner.
		 * Contains the x and y coordinates.
		 * @return the string representation
		 */
		public String toString() {
			return "Corner ["+x+", "+y+"]";
		}
	}
	
	
	/************* Methods *****************/
	
	/**
	 * Constructor where the player controlling the car is specified.
	 * @param player
	 */
	public Car(RallyPlayer player) {
		// Other fields keep their declared defaults. lastCheckpoint starts at -1, so checkpoint 0
		// counts as the next in order, since (-1+1) % max is 0.
		this.player = player;
	}
	
	/**
	 * Copy Constructor.
	 * @param car
	 */
	public Car(Car car) {
		// moveObject builds each next state with this constructor, so a new field must be copied
		// here or it resets every move. The transient state is not copied and stays null until
		// move() sets it.
		super(car);
		
		fuel = car.fuel;
		player = car.player;
		steering = car.steering;
		spareTires = car.spareTires;
		tireDelay = car.tireDelay;
		hitByTireDelay = car.hitByTireDelay;
		points = car.points;
		protectMode = car.protectMode;
		heading = car.heading;
		throttle = car.throttle;
		mx = car.mx;
		my = car.my;
		headlights = car.headlights;
		rotation = car.rotation;
		hitWall = car.hitWall;
		hitCar = car.hitCar;
		hitBySpareTire = car.hitBySpareTire;
		lastCheckpoint = car.lastCheckpoint;
		
		smoke = car.smoke;
		
	}
	
	/**
	 * Checks if obj is equal to this object.
	 * They are equal if they are controlled by the same player.
	 * @param obj
	 * @return true if equal
	 */
	public boolean equals(Object obj) {
		// Only the player is compared, so snapshots of the same car from different moves are
		// equal.
		if ( !(obj instanceof Car) ) {
			return false;
		}
		final Car car = (Car)obj;
		// Same player
		if ( player == car.player ) {
			return true;
		}
		return false;
	}
	
	/****** Information methods ***********/
	
	/**
	 * Returns the name of the player.
	 * @return the name
	 */
	public String getName() {
		return player.getName();
	}
	
	/**
	 * Returns the name of the school of the player.
	 * @return the school name
	 * @see #getName()
	 */
	public String getSchoolName() {
		return player.getTeamName();
	}
	
	
	/**
	 * Returns the car's current steering.
	 * @return steering
	 */
	public int getSteering() {
		return steering;
	}
	
	/**
	 * Allows to set the car's heading.
	 * @param angle New heading
	 */
	public void setHeading(int angle) {
		heading = angle;
	}
	
	/**
	 * Returns the car fuel level from 0 to MAX_FUEL
	 * @return fuel level
	 */
	public int getFuel() {
		// Truncates toward zero, so 0.9 units of fuel reads as 0.
		return (int)fuel;
	}
	
	/**
	 * Returns the car fuel level from 0 to MAX_FUEL with full double precision.
	 * @return fuel level with double precission
	 */
	public double getFuelDouble() {
		return fuel;
	}
	
	/**
	 * Returns the number of spare tires the car has.
	 * @returns number of spare tires
	 */
	public int getNumberOfSpareTires() {
		return spareTires;
	}
	
	/**
	 * Returns the car's points. 
	 * @return Points that the car has got
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * Returns the index of the last checkpoint passed.
	 * @return index of last checkpoint passed
	 */
	public int getLastCheckpoint() {
		return lastCheckpoint;
	}
	
	/**
	 * Returns if the headlights are turned on.
	 * @return true if headlights are turned on.
	 */
	public boolean isHeadlightsOn() {
		return headlights;
	}
	
	/**
	 * Returns if the car is smoking.
	 * @return true if car is smoking
	 */
	public boolean isSmoking() {
		if ( smoke > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether this car is in protect mode or not.
	 * @return true if car is in protect mode
	 */
	public boolean isInProtectMode() {
		if ( protectMode > 0 ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the heading in degrees (0 to 359).
	 * @return heading
	 */
	public int getHeading() {
		// Truncates; physics keeps the stored heading in [0, 360).
		return (int)heading;
	}
	
	/**
	 * Returns the current throttle, with 0 being neutral.
	 * @return throttle
	 */
	public int getThrottle() {
		return throttle;
	}
	
	/**
	 * Returns the car's current speed.
	 * @return speed
	 */
	public double getSpeed() {
		// Momentum projected on the heading, where heading 0 points toward negative y. Heading 0
		// with my = -4 gives speed 4; moving backwards gives a negative speed.
		final int h = (int)heading;
		return FastMath.sin( h )*mx - FastMath.cos( h )*my;
	}
	
	/**
	 * Returns the angle that the heading will be changed if the car is moved now.
	 * This is a function of the steering the speed of the car.
	 * @return the angle the heading will change
	 * @see #getSteering()
	 * @see #getSpeed()
	 */
	public int getChangeInHeading() {
		// Same turn term physics() adds, but truncated, and without the rotation left from wall
		// bumps. Steering 10 at speed 5 gives 10 degrees.
		return (int)(steering*getSpeed()/5);
	}
	
	
	/****** Methods to control the car *******/
	
	/**
	 * Allows to set steering.
	 * The method makes sure that w is in the valid range.
	 * @param w
	 */
	public void setSteering( int w ) {
		if ( w < MAX_STEER_LEFT ) {
			w = MAX_STEER_LEFT;
		} else if ( w > MAX_STEER_RIGHT ) {
			w = MAX_STEER_RIGHT;
		}
		steering = w;
	}
	
	/**
	 * Allows to set throttle.
	 * @param speed
	 */
	public void setThrottle( int speed ) {
		// Kept in the range MIN_THROTTLE to MAX_THROTTLE, as steering is kept in its range.
		throttle = Math.max( MIN_THROTTLE, Math.min( speed, MAX_THROTTLE ) );
	}
	
	/**
	 * Turns the headlights on (true) or off (false).
	 * @param b
	 */
	public void setHeadlightsOn( boolean b ) {
		headlights = b;
	}
	
	/**
	 * Draws the car.
	 */
	public void paint(Graphics2D g) {
		
	}
	
	/**
	 * Draws the smoke if the car is smoking.
	 * @param g
	 */
	public void paintSmoke(Graphics g) {
		// Draw smoke
		if ( smoke > 0 ) {
			// smoke counts down from 18, and smokeImages has 18 entries indexed by smoke-1, so
			// smoke must never exceed 18.
			g.drawImage( RallySkin.getImage( 34 + smokeImages[smoke-1] ), -58, -7, null );
		}
	}
	
	
	/**
	 * Paint the player's name.
	 * @param g
	 */
	public void paintName(Graphics g) {
		// The negative x offset makes the name end at the origin.
		g.drawImage( player.getNameImage(), -player.getNameImageWidth(), 35, null );
	}
	
	/**
	 * Paint the car.
	 * 
	 * Layer 0:
	 * * Headlights (if car has headlights on)
	 * Layer 1:
	 * * Car body
	 * * Hit effect (if car has been hit)
	 * * Protect mode (if car is in protect mode)
	 */
	public void paint(final byte layer, final Graphics2D g) {
		
		// Headlights sit on their own layer, so the caller can paint them separately from the
		// body.
		if ( layer == 0 ) {
			if ( headlights ) {
				g.drawImage( RallySkin.getImage(19), -35, -88, null );
			}
		} else if ( layer == 1 ) {
			
			g.drawImage( player.getImage(), -27, -37, null );
			
			// Draw the car hit effect
			if ( hitByTireDelay > 0 ) {
				g.drawImage( RallySkin.getImage(20), -27, -37, null );
			}
			
			if ( protectMode > 0 ) {
				// Draw the protect mode effect
				g.drawImage( RallySkin.getImage(21), -27, -37, null );
				// protectMode%4/2 gives 0,0,1,1 as the counter falls, so the two markers swap
				// every two moves. At 50 it gives 1; at 49 and 48 it gives 0.
				if ( protectMode%4/2 == 0 ) {
					g.drawImage( RallySkin.getImage(23), -31, -14, null );
				}
				if ( protectMode%4/2 == 1 ) {
					g.drawImage( RallySkin.getImage(22), -7, -14, null );
				}
			}
		}
	}
	
	
	/**************** Actions performable by a player ************/
	
	/**
	 * Throw a spare tire, if the car has one and the throw delay has passed.
	 * @return true if a spare tire was thrown
	 */
	public boolean throwSpareTire() {
		// Uses the state stored by move(), so this only works after move() has run at least once.
		if ( spareTires != 0 && tireDelay == 0 ) {
			spareTires--;
			tireDelay = DELAY_TIRE;
			state.throwTire(this, x, y, (int)heading, 2.0 );
			return true;
		}
		return false;
	}
	
	/**
	 * Enter protect mode.
	 * 
	 * @return true if the car was able to enter protect mode
	 */
	public boolean enterProtectMode() {
		// Protect mode cannot be refreshed while it is active. It lasts DELAY_COP_CAR moves and
		// doubles fuel use in moveObject.
		if ( protectMode != 0 ) {
			return false;
		}
		protectMode = DELAY_COP_CAR;
		return true;
	}
	
	/******** Actions that can be performed by other entities ***********/
	/**
	 * Gives a spare tire to the car.
	 * @return true if the car accepted the spare tire
	 */
	public boolean giveSpareTire() {
		// Refused once the car holds MAX_TIRES.
		if ( spareTires == MAX_TIRES ) {
			return false;
		}
		spareTires++;
		return true;
	}
	
	/**
	 * Gives fuel to the car.
	 * @param f
	 */
	public void giveFuel( int f ) {
		Trace.trace( (byte) 2, "Give fuel: "+f+" to "+this );
		// Caps the tank at MAX_FUEL. With fuel at 99.5, giving 1 adds only 0.5.
		fuel += Math.min( f, MAX_FUEL-fuel );
	}
	
	/**
	 * Hit by spare tire.
	 * @param state The rallystate that this car must register the hit with
	 * @param heading The direction (in degrees) in which the tire hit the car
	 * @param thrower The car that threw the tire, as the players see it
	 * @return true if the car was hit, false if the car was not hit (if car is in protect mode)
	 */
	public boolean hitByTire( RallyState state, int heading, ICar thrower ) {
		// In protect mode the tire has no effect at all.
		if ( protectMode > 0 ) {
			return false;
		}
		// Pushes the car 15 units along the tire's heading. hitByTireDelay then blocks player.move
		// for 10 moves.
		mx += FastMath.sin( heading )*TIRE_EFFECT;
		my -= FastMath.cos( heading )*TIRE_EFFECT;
		hitByTireDelay = TIRE_HIT_DELAY;
		hitBySpareTire = thrower;
		// Cut the throttle
		throttle = 0;
		// A null state skips the oil spill but still applies the hit.
		if ( RallyState.rand.nextInt( OIL_RAND ) == 0 && state != null ) {
			state.oilSpill( this.x, this.y );
		}
		return true;
	}
	
	/**
	 * Removes fuel from the car.
	 * @param f The amount of fuel to remove
	 */
	public void removeFuel( double f ) {
		Trace.trace( (byte) 2, "Removing fuel: "+f+" from "+this );
		// Never goes below zero. With fuel at 4, removing 10 removes 4.
		fuel -= Math.min( fuel, f );
	}
	
	/**
	 * Gives points to the car.
	 * Indicates the reason for gaining points.
	 * @param p Points to give
	 * @param s The reason for getting points.
	 */
	public void givePoints( int p, String s ) {
		Trace.trace( (byte) 2, "Giving "+p+" points to "+this+" for "+s );
		points += p;
	}
	
	/**
	 * Car has passed the specified checkpoint. Update internal status.
	 * @param index the offset of the checkpoint
	 */
	public void passedCheckpoint( int index ) {
		lastCheckpoint = index;
	}
	
	
	
	/**
	 * See if the car is ready to throw a spare tire again.
	 * @return true if ready
	 */
	public boolean isReadyToThrowSpareTire() {
		if ( tireDelay == 0 && spareTires > 0 ) {
			return true;
		}
		return false;
	}
	
	
	/*************** Methods that get called every move *******************/
	
	/**
	 * Checks whether the car has hit a wall since the last move() call.
	 * @return true if car hit wall.
	 * @see #hitCar
	 * @see #hitBySpareTire
	 * @see #move(RallyState)
	 */
	public boolean getHasHitWall() {
		return hitWall;
	}
	
	/**
	 * Returns the car that the car hit since the last move.
	 * Null is returned if the car hasn't hit any car.
	 * @return the car that the car hit, null if the car hasn't hit any car
	 * @see #hitWall
	 * @see #hitBySpareTire
	 * @see #move(RallyState)
	 */
	public ICar getHitCar() {
		return hitCar;
	}
	
	/**
	 * Check if car has been hit by a trown spare tire.
	 * @return the car whose thrown spare tire hit this car
	 * @see #hitWall
	 * @see #hitCar
	 * @see #move(RallyState)
	 */
	public ICar getHitSpareTire() {
		return hitBySpareTire;
	}
	
	/**
	 * Let the car comply with the state
	 */
	public void move(RallyState state) {
		
		// Must be set before player.move, because throwSpareTire reads this.state.
		this.state = state;
		
		// While hit by a tire the player is not asked, so the controls stay as left, with throttle
		// already cut to 0. The tire that hit is kept until the player is asked again.
		if ( hitByTireDelay == 0 ) {
			player.move( this, state );
			hitBySpareTire = null;
		}
		
		// Cleared after the player has read them, so the player sees the events of the previous
		// physics step.
		hitWall = false;
		hitCar = null;
		
	}
	
	/**
	 * Create a new instance that represents this car in the next state,
	 * when the method is running in the given state.
	 * @param state The rally state the actions must take place on
	 * @return a representation of the car in the next state
	 */
	public IRallyObject moveObject(RallyState state) {
		// Works only on the copy; this object stays as the current state.
		final Car car = new Car( this );
		
		// Friction applies before thrust. mx 8 becomes 6, then throttle 100 at heading 90 adds 5.
		car.mx *= ROLLING_FRICTION;
		car.my *= ROLLING_FRICTION;
		car.rotation *= ROTATION_FRICTION;
		
		if ( car.fuel > 0.0 ) {
			final int h = (int)car.heading;
			car.mx += FastMath.sin( h )*car.throttle*THROTTLE_EFFECT;
			car.my -= FastMath.cos( h )*car.throttle*THROTTLE_EFFECT;
			// Fuel cost per move is |throttle|/400: 0.25 at 100 and 0.125 at -50, doubled in
			// protect mode. An empty tank adds no thrust, so the car coasts.
			double d = Math.abs( car.throttle/400d );
			if ( protectMode > 0 ) {
				d *= 2;
			}
			car.fuel -= d;
			if ( car.fuel < 0.0 ) {
				car.fuel = 0.0;
			}
		}
		
		// Each countdown drops by one per move and stops at 0.
		if ( car.tireDelay > 0 )
			car.tireDelay--;
		if ( car.protectMode > 0 )
			car.protectMode--;
		
		if ( car.smoke > 0) 
			car.smoke--;
		
		if ( car.hitByTireDelay > 0 )
			car.hitByTireDelay--;
		
		return car;
	}
	
	/**
	 * Move the car according to its physics.
	 */
	public void physics() {
		double nx, ny, nh;
		
		nx = x + mx;
		ny = y + my;
		// The heading change uses the current speed, not the speed after this move.
		nh = heading + rotation + steering * getSpeed() / 5;
		
		while ( nh < 0 ) nh += 360.0;
		while ( nh > 359 ) nh -= 360.0;
		
		// A wall hit wins. hitWall has already moved the car, the heading is not updated, and car
		// collisions are skipped this step.
		if ( checkForWallHit( nx, ny, nh ) ) {
			return;
		}
		
		// mayHit is a cheap distance test run before the rectangle test. Smoke starts only if not
		// already running, so a running animation is not restarted.
		if ( mayHit( state, nx, ny ) && checkForCarHit( state, nx, ny, nh ) ) {
			if ( smoke == 0 ) {
				smoke = 18;
			}
			return;
		}
		
		x = nx;
		y = ny;
		heading = nh;
	}
	
	/**
	 * Retuns the 4 corners of the car, relative to its centre.
	 * @param nh the heading of the car
	 * @return an array of the corners
	 */
	protected Corner[] getCorners( int nh ) {
		Corner[] corners;
			corners = new Corner[4];
			// At heading 0: dxl=0, dyl=-30, dxw=20, dyw=0, so the front-right corner is (20, -30).
			double dxl = FastMath.sin( nh )*CAR_H_LENGTH;
			double dyl = -FastMath.cos( nh )*CAR_H_LENGTH;
			double dxw = FastMath.cos( nh )*CAR_H_WIDTH;
			double dyw = FastMath.sin( nh )*CAR_H_WIDTH;
			
			// Front-right
			corners[0] = new Corner( dxl+dxw, dyl+dyw );
			// Back-right
			corners[1] = new Corner( -dxl+dxw, -dyl+dyw );
			// Back-left
			corners[2] = new Corner( -dxl-dxw, -dyl-dyw );
			// Front-left
			corners[3] = new Corner( dxl-dxw, dyl-dyw );
			
		return corners;
	}
	
	
	
	
	
	/**
	 * Checks for any collision of the car with the walls. If done correct only one wall should
	 * be hit at the same time.
	 * @param nx the New x
	 * @param ny the New y
	 * @param nh the New heading
	 * @return true if a wall was hit
	 */
	protected boolean checkForWallHit( double nx, double ny, double nh ) {
		
		// Early exit while the current centre is more than GAP inside every edge of the 1010 by
		// 560 arena.
		final int GAP = CAR_H_LENGTH;
		
		// If not near a edge then skip all checks...
		if ( x > GAP && x < 1010-GAP
			&& y > GAP && y < 560-GAP ) {
			return false;
		}
		
		final Corner[] corners = getCorners( (int)nh );
		// Check if corner is hitting a wall
		boolean hit = false;
		
		// Each corner is tested on both axes, so a corner pushed into a room corner calls hitWall
		// twice.
		for ( int i=0; i<4; i++ ) {
			if ( nx+corners[i].x < 0 ) {
				hitWall( corners[i], WEST );
				hit = true;
			} else if ( nx+corners[i].x > 1010 ) {
				hitWall( corners[i], EAST );
				hit = true;
			}
			if ( ny+corners[i].y < 0 ) {
				hitWall( corners[i], NORTH );
				hit = true;
			} else if ( ny+corners[i].y > 560 ) {
				hitWall( corners[i], SOUTH );
				hit = true;
			}
		}
		return hit;
	}
	
	/**
	 * Controls the car according to a collision. Does not check for collision before being called.
	 * @param c The corner that hit the wall
	 * @param w The wall that was hit (NORTH, EAST, SOUTH or WEST constants of this class)
	 */
	protected void hitWall( Corner c, int w ) {
		// Puts the centre so the hitting corner lies on the wall, turns the momentum away from the
		// wall at 90%, and adds spin from the truncated corner offset. A west hit with c.y = -30
		// adds -300 to rotation.
		switch ( w ) {
			case NORTH:
				rotation += (int)c.x * BUMP_ROTATION;
				y = -c.y;
				my = Math.abs( my*BUMP_MOTION );
				break;
			case EAST:
				rotation -= (int)c.y * BUMP_ROTATION;
				x = 1010 - c.x;
				mx = -Math.abs( mx*BUMP_MOTION );
				break;
			case SOUTH:
				rotation -= (int)c.x * BUMP_ROTATION;
				y = 560 - c.y;
				my = -Math.abs( my*BUMP_MOTION );
				break;
			case WEST:
				rotation += (int)c.y * BUMP_ROTATION;
				x = -c.x;
				mx = Math.abs( mx*BUMP_MOTION );
				break;
		}
		hitWall = true;
	}
	
	/**
	 * Returns whether the Car may have hit a car, i.e. whether any other car is close
	 * to the new position.
	 * @param state The state to check for collisions
	 * @param nx The new x position of the car
	 * @param ny The new y position of the car
	 * @return whether the collision detection must actually be done
	 */
	protected boolean mayHit( RallyState state, double nx, double ny ) {
		// Compared against squared distance, this is a radius of two half diagonals, about 72,
		// the farthest apart two touching cars' centres can be.
		final double dist = 4*CAR_H_DIAG_SQR;
		// Run through each of the other cars
		Iterator it = state.getOtherCarsProxy( this ).iterator();
		while ( it.hasNext() ) {
			ProxyCar car2 = (ProxyCar)it.next();
			if ( car2.getSqrDistanceTo( nx, ny ) < dist ) {
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * Checks for collision with cars.
	 * @param state The state to check for collisions
	 * @param nx The new x position of the car
	 * @param ny The new y position of the car
	 * @param nh The new heading of the car
	 */
	protected boolean checkForCarHit( RallyState state, double nx, double ny, double nh ) {
		
		// This car sits at the origin in its own frame.
		final Rectangle2D rect = new Rectangle2D.Double( -CAR_H_WIDTH, -CAR_H_LENGTH, 2*CAR_H_WIDTH, 2*CAR_H_LENGTH );
		
		// Run through each of the other cars
		Iterator it = state.getOtherCars( this ).iterator();
		while ( it.hasNext() ) {
			Car car2 = (Car)it.next();
			final Rectangle2D rect2 = new Rectangle2D.Double( -CAR_H_WIDTH, -CAR_H_LENGTH, 2*CAR_H_WIDTH, 2*CAR_H_LENGTH );
			
			final double xx = car2.getX()-nx;
			final double yy = car2.getY()-ny;
			// Converts degrees to radians (180/pi).
			final double hh = car2.heading/FastMath.RAD;
			// Turning the world by -nh puts this car upright at the origin, as rect is.
			final AffineTransform transform = AffineTransform.getRotateInstance( -nh/FastMath.RAD );
			transform.translate( xx, yy );
			// Rotating first and translating second turns the other rectangle about its own
			// centre.
			transform.concatenate( AffineTransform.getRotateInstance( hh ) );
			
			final Shape shape2 = transform.createTransformedShape( rect2 );
			// Only the first car found to overlap is handled.
			if ( shape2.intersects( rect ) ) {
				hitCar( state, car2 );
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Controls the car according to a collision with another car.
	 * @param state The state
	 * @param hit The other car
	 */
	private void hitCar( RallyState state, Car hit ) {
		// An unprotected target takes half this car's momentum and loses 10 fuel. This car always
		// stops dead and, unless protected, also loses 10 fuel. Each side that loses fuel has a 1
		// in 10 chance of an oil spill.
		hitCar = state.getCarProxy( hit );
		if ( !hit.isInProtectMode() ) {
			hit.mx += mx/2;
			hit.my += my/2;
			hit.removeFuel( COLLISION_FUEL_LOSS );
			if ( RallyState.rand.nextInt( OIL_RAND ) == 0 ) {
				state.oilSpill( hit.getX(), hit.getY() );
			}
		}
		mx = 0;
		my = 0;
		if ( protectMode == 0 ) {
			removeFuel( COLLISION_FUEL_LOSS );
			if ( RallyState.rand.nextInt( OIL_RAND ) == 0 ) {
				state.oilSpill( this.x, this.y );
			}
		}
	}
	
	
	
	/***** Collision detection ***************/
	
	/**
	 * @see com.ibm.rally.IObject#getSqrDistanceTo(com.ibm.rally.IObject)
	 */
	public double getSqrDistanceTo( IObject object ) {
		final double deltax = object.getX() - x;
		final double deltay = object.getY() - y;
		return FastMath.getSqrDistance( deltax, deltay );
	}
	
	/**
	 * @see com.ibm.rally.IObject#getSqrDistanceTo(double, double)
	 */
	public double getSqrDistanceTo( double xx, double yy ) {
		final double deltax = xx - x;
		final double deltay = yy - y;
		return FastMath.getSqrDistance( deltax, deltay );
	}

	/**
	 * Returns a string representation of this car.
	 * 
	 * @return string representation of car
	 */
	public String toString() {
		return "Car ["+player+", "+x+", "+y+", "+fuel+"]";
	}
	
}
