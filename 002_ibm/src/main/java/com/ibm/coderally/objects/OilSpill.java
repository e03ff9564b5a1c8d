package com.ibm.coderally.objects;

import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;

import java.awt.Graphics2D;

/**
 * Class for rendering oil spills.
 * 
 */
public class OilSpill extends RallyObject {
	
	/************* Variables *****************/
	
	/** Count for the image shown. */
	protected int count = 0;
	
	
	/************* Methods *****************/
	
	/**
	 * Spill oil at this spot.
	 */
	public OilSpill() {
	}
	
	/**
	 * Copy constructor.
	 * @param os The OilSpill to copy.
	 */
	public OilSpill( OilSpill os ) {
		super( os );
		// Each copy advances the animation by one step.
		count = os.count+1;
	}
	
	/**
	 * Draws this obstacle.
	 */
	public void paint(Graphics2D g) {
		g.drawImage( RallySkin.getImage( 30+spill[count] ), -33, -23, null );
	}
	
	/**
	 * Image offsets for each count.
	 */
	protected static final int[] spill = { 1,1,1, 2,2,2, 3,3,3, 0,0,0,0,0 };
	
	/**
	 * Returns a representation of this obstacle on the next move.
	 * 
	 * @return the oil spill object
	 */
	public IRallyObject moveObject(RallyState state) {
		// Frozen at 10 by returning the same instance. spill has 14 entries, so the index stays in
		// bounds. From count 9 on, image 30 shows.
		if ( count >= 10 ) {
			return this;
		}
		return new OilSpill( this );
	}
	
	public void move(RallyState state) {
		
	}
}
