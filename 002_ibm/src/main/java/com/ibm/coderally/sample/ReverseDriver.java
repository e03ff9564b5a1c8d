package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

import java.awt.Point;

/**
 * Drives backwards at throttle -50 around corners inset 100: (910,460), (910,100), (100,100),
 * (100,460). It throws a tire at each corner.
 */
public class ReverseDriver
extends CarLogic
{
    protected static final double DIST = 50;
    protected static final int WALL_DIST = 100;

    private Point[] wayPoints;
    private int nextWayPoint;

    public String getName() {
	return("Reverser");
    }

    public String getNumber() {
	return("01");
    }

    public void init(Car car, IRallyState state) {
	wayPoints = new Point[4];

	// make waypoints at the corners of the 1010 x 560 arena
	wayPoints[0] = new Point(1010 - WALL_DIST,
				 560 - WALL_DIST);
	wayPoints[1] = new Point(1010 - WALL_DIST, WALL_DIST);
	wayPoints[2] = new Point(WALL_DIST, WALL_DIST);
	wayPoints[3] = new Point(WALL_DIST,
				 560 - WALL_DIST);

	nextWayPoint = 0;
    }

    public void move(Car car, IRallyState state) {
	car.setThrottle(-50);

	// get the current waypoint
	Point p = wayPoints[nextWayPoint];

	// check the current distance to the waypoint
	double d = car.getDistanceTo(p.x, p.y);

	if (d < DIST) {
	    // dang we hit it, advance to the next one
	    nextWayPoint++;
	    if (nextWayPoint > 3)
		nextWayPoint = 0;

	    p = wayPoints[nextWayPoint];
	    d = car.getDistanceTo(p.x, p.y);

	    // throw a spare tire for the heck of it
	    car.throwSpareTire();
	}

	// determine which way to rotate the wheel
	int h = car.getHeadingTo(p.x, p.y);
	car.setSteering(getWheelRotation(car, car.getHeading(), h));
    }

    /**
     * The signs are the opposite of the forward drivers' version, paired with the negative
     * throttle in move. Example: heading 0, target 20 gives dh = 20, so it returns -10.
     */
    protected int getWheelRotation(Car car, int heading, int targetHeading) {
	int dv = 2;
	if (Math.abs((heading - targetHeading + 540) % 360 - 180) <= Math.abs(dv)) {
	    return(0);
	}

	int dh = targetHeading - heading;
	if (dh > 180)
	    dh -= 360;
	else if (dh < -180)
	    dh += 360;

	if (dh > 0){
	    return(-10);
	}
	else {
	    return(10);
	}
    }
}
