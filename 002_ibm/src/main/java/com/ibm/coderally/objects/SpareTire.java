/*
 * A thrown spare tire that moves in a straight line along its heading. Each step, moveObject
 * returns a moved copy, or null when the tire leaves the arena or comes within 40 units of another
 * car. A car in range that reports a hit through hitByTire loses 10 fuel, and the owner scores 10
 * points.
 */
package com.ibm.coderally.objects;

import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;
import com.ibm.jgfw.util.FastMath;
import com.ibm.rally.ISpareTire;

import java.awt.Graphics2D;
import java.util.Iterator;

public class SpareTire
extends RallyObject
    implements ISpareTire
{
    private static final double RANGE = 40.0;
    /**
     * Squared range, 1600, so the check can compare squared distances with no square root.
     */
    private static final double SQR_RANGE = RANGE*RANGE;
    private static final double FUEL_DAMAGE = 10.0;

    private static final int TIRE_POINTS = 10;

    protected int heading;
    protected int count;
    protected Car owner;

    protected static final double SPEED = 12.0;

    public SpareTire(Car owner, double power, int heading) {
	super();
	this.owner = owner;
	this.heading = heading;
    }

    /**
     * moveObject uses this copy so that each step builds the next state and leaves the current one
     * as it was.
     */
    public SpareTire(SpareTire st) {
	super(st);
	owner = st.owner;
	heading = st.heading;
	count = st.count;
    }

    public void advance() {
	x += FastMath.sin(heading) * SPEED * 5;
	y -= FastMath.cos(heading) * SPEED * 5;
    }

    public int getHeading() {
	return(heading);
    }

    public double getSpeed() {
	return(SPEED);
    }

    public void paint(Graphics2D g) {
	// The image switches every two steps: counts 0 and 1 give 0, counts 2 and 3 give 1, and then
	// the pattern repeats.
	int c = count % 4 / 2;
	g.drawImage(RallySkin.getImage(28+c), -26,-26,null);
    }

    public IRallyObject moveObject(RallyState state) {
	SpareTire st = new SpareTire(this);
	st.x += FastMath.sin(heading) * SPEED;
	st.y -= FastMath.cos(heading) * SPEED;
	// the tire is gone once it leaves the 1010 x 560 arena
	if (st.x <0 || st.x >1010)
	    return(null);
	if (st.y <0 || st.y >560)
	    return(null);
	Car car;
	for(Iterator iterator = state.getOtherCars(owner).iterator();
	    iterator.hasNext(); ) {
	    car = (Car)iterator.next();
	    // The distance is taken from this tire's position before the move. Any car in range ends
	    // the tire, but only a hit confirmed by hitByTire costs fuel and scores.
	    if (getSqrDistanceTo(car)<SQR_RANGE) {
		if (car.hitByTire(state,heading,state.getCarProxy(owner))) {
		    car.removeFuel(FUEL_DAMAGE);
		    state.getSameCar(owner).givePoints(TIRE_POINTS,
						       "tire impact");
		}
		return(null);
	    }
	}
	// The count grows only on steps the tire survives, and it drives the paint animation.
	st.count++;
	return(st);
    }
}
