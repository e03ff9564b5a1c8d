package com.ibm.coderally.objects;

import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;
import com.ibm.jgfw.util.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Iterator;

/**
 * Class for rendering checkpoints.
 * <br>
 * Visiting the checkpoint that follows the last one visited gives more points than
 * visiting any other checkpoint.
 * 
 */
public class CheckPoint extends RallyObject {
	
	/****** Constants ****************/
	
	/** Number of points to give for visiting a random checkpoint. */
	protected static final int POINTS_RANDOM = 2;
	/** Number of points to give for visiting a ordered checkpoint. */
	protected static final int POINTS_ORDER = 6;
	
	/** Range for visiting the checkpoint. */
	protected static final int RANGE = 25;
	/** Sqr range for visiting the checkpoint. */
	protected static final int SQR_RANGE = RANGE*RANGE;
	
	/****** Fonts **********************************/
	/** The font used for the checkpoint number. */
	private static final Font cpFont = Settings.getFont( "checkpointFont" );
	
	/** Color for the checkpoint text. */
	private static final Color cpColor = Settings.getColor( "checkpointTextColor" );
	
	
	/************* Variables *****************/
	
	/** Max count. Used in moveObject. */
	public static final int MAX_COUNT = 8;
	
	/** Number of this checkpoint. **/
	protected int index;
	/** The number of checkpoints. */
	protected int max;
	/** Count for the image shown. */
	protected int count = 0;
	
	
	/************* Methods *****************/
	
	
	/**
	 * Creates a checkpoint with the specified index and count.
	 * @param index of this checkpoint
 	 * @param max the maximum offset + 1
 	 * @param count to start the count from
	 */
	public CheckPoint( int index, int max, int count ) {
		// index is zero-based. max is the number of checkpoints and is used as a modulus, so it
		// must be positive.
		this.index = index;
		this.max = max;
		this.count = count;
	}
	
	/**
	 * Copy constructor.
	 * @param cp The CheckPoint to copy
	 */
	public CheckPoint( CheckPoint cp ) {
		super( cp );
		index = cp.index;
		count = cp.count;
		max = cp.max;
	}
	
	/**
	 * Draws this checkpoint.
	 */
	public void paint(Graphics2D g) {
		// count runs 0 to 7, so the image goes from 39 to 42, each shown for two moves.
		g.drawImage( RallySkin.getImage( 39+count/2 ), -28, -31, null );
		// Draw number
		g.setColor( cpColor );
		g.setFont( cpFont );
		FontMetrics fm = g.getFontMetrics();
		// Shown one-based.
		String s = ""+(index+1);
		g.drawString( s, -fm.stringWidth( s )/2, 12 );
	}
	
	/**
	 * Returns a representation of this checkpoint in the next state of motion.
	 * 
	 * @param state The rally state
	 * @return a new checkpoint with the next image count
	 */
	public IRallyObject moveObject( RallyState state ) {
		final CheckPoint cp = new CheckPoint( this );
		
		cp.count++;
		cp.count%=MAX_COUNT;
		
		return cp;
	}
	
	
	/**
	 * Call all cars in range to allow them to act on it.
	 */
	public void move( RallyState state ) {
		// Check all other cars whether they are close enough
		Iterator it = state.getOtherCars( null ).iterator();
		while ( it.hasNext() ) {
			Car car = (Car)it.next();
			if ( getSqrDistanceTo( car ) < SQR_RANGE ) {
				final int last = car.getLastCheckpoint();
				// Wraps around: with max 4 and last 3, checkpoint 0 is next. Once passed, last
				// equals index, so staying in range earns nothing more.
				if ( ( last+1 ) % max == index ) {			
					car.passedCheckpoint( index );
					car.givePoints( POINTS_ORDER, "next checkpoint"+index );
				} else if ( last != index ) {
					car.passedCheckpoint( index );
					car.givePoints( POINTS_RANDOM, "random checkpoint"+index );
				}
				// else: no points for revisiting the same checkpoint
			}
		}
	}
	
}
