package com.ibm.coderally.objects;

import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;

import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * Class for rendering fuel depots.
 * 
 */
public class FuelDepot extends RallyObject {
	
	/****** Constants ****************/
	
	/** Range for gaining fuel. */
	public static final double RANGE = 25;
	/** Sqr range for gaining fuel. */
	public static final double SQR_RANGE = RANGE*RANGE;
	
	/** The amount of fuel given to the car. */
	public static final int FUEL = 1;
	
	
	/************* Variables *****************/
	
	/** Max count of the image. Used in moveObject(). */
	public static final int MAX_COUNT = 12;
	
	/** Count for the image shown. */
	protected int count = 0;
	
	/************* Methods *****************/
	
	/**
	 * Constructor, creates a fuel depot with the initial count (image offset).
	 * @param count of this fuel depot.
	 */
	public FuelDepot( int count ) {
		// The starting count lets depots animate out of step with each other.
		this.count = count;
	}
	
	/**
	 * Copy constructor.
	 * @param fd The FuelDepot to copy
	 */
	public FuelDepot( FuelDepot fd ) {
		super( fd );
		count = fd.count;
	}
	
	/**
	 * Draw this fuel depot to g.
	 * The image to be drawn is taken from the skin.
	 * @param g The Graphics to draw with
	 */
	public void paint(Graphics2D g) {
		// count runs 0 to 11, so image 26 shows for six moves, then 27 for six.
		g.drawImage( RallySkin.getImage( 26+count/6 ), -18, -29, null );
	}
	
	/**
	 * Returns a FuelDepot instance that represents this F.D. group in the next move.
	 * @param state The state of the rally game
	 * @return the FuelDepot for the next move 
	 */
	public IRallyObject moveObject( RallyState state ) {
		final FuelDepot fd = new FuelDepot( this );
		
		fd.count++;
		fd.count%=MAX_COUNT;
		
		return fd;
	}
	
	/**
	 * Iterate over all the cars in the game and give all that are in range fuel.
	 * @param state the rally state
	 */
	public void move( RallyState state ) {
		// Check all other cars whether they are close enough
		Iterator it = state.getOtherCars( null ).iterator();
		while ( it.hasNext() ) {
			Car car = (Car)it.next();
			if ( getSqrDistanceTo( car ) < SQR_RANGE ) {
				// One unit per move while strictly closer than 25 (squared 625). giveFuel caps the
				// tank.
				car.giveFuel( FUEL );
			}
		}
	}
}
