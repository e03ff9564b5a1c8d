/*
 * A stationary depot whose count cycles through the 50-entry anim table, which sets the drawn
 * frame. moveObject returns a copy with the count advanced, and move uses the current count to
 * decide when to hand out spares. Every fifth count, each car within 25 units receives a spare
 * tire.
 */
package com.ibm.coderally.objects;

import com.ibm.coderally.RallySkin;
import com.ibm.coderally.RallyState;

import java.awt.Graphics2D;
import java.util.Iterator;

public class SpareTireDepot
extends RallyObject
{
    public static final double RANGE = 25.0;
    public static final double SQR_RANGE = RANGE*RANGE;

    public static final int TIRES = 1;

    protected int count = 0;

    /**
     * Each entry is an offset added to image 54 in paint.
     */
    protected static final int[] anim = {3,3,3,3,3,3,3,3,3,3,
					 3,3,3,3,3,3,3,3,3,3,
					 3,3,3,3,3,3,3,3,3,3,
					 2,1,1,1,1,2,2,0,0,3,
					 3,2,1,1,1,1,2,2,0,0};
    public static final int MAX_COUNT = anim.length;

    public SpareTireDepot(int count) {
	super();
	this.count = count;
    }

    public SpareTireDepot(SpareTireDepot std) {
	super(std);
	this.count = std.count;
    }

    public void paint(Graphics2D g) {
	int c = anim[count % anim.length];
	g.drawImage(RallySkin.getImage(54+c),-27,-47,null);
    }

    public IRallyObject moveObject(RallyState state) {
	SpareTireDepot std = new SpareTireDepot(this);
	std.count++;
	// The count wraps at MAX_COUNT (50), so it stays in 0..49. The modulo in paint still covers
	// counts passed to the constructor.
	std.count = std.count % MAX_COUNT;
	return(std);
    }

    public void move(RallyState state) {
	// Only counts 0, 5, 10, and so on act, which gives ten hand-outs per 50-step cycle.
	if ((count%5)!=0)
	    return;
	for(Iterator iterator = state.getOtherCars(null).iterator();
	    iterator.hasNext(); ) {
	    Car car = (Car)iterator.next();
	    if (getSqrDistanceTo(car)<SQR_RANGE) {
		car.giveSpareTire();
	    }
	}
    }
}
