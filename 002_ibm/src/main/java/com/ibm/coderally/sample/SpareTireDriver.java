package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;
import com.ibm.rally.IObject;

import java.awt.Point;

/**
 * Loops over the spare tire depots in order. With no depots, move throws on its first lookup.
 */
public class SpareTireDriver
extends CarLogic
{
    protected static final double DIST = 30;

    private Point[] wayPoints;
    private int nextWayPoint;

    public String getName() {
	return("Tire Salesman");
    }

    public String getNumber() {
	return("09");
    }

    public void init(Car car, IRallyState state) {
	IObject[] depots = state.getSpareTireDepots();
	int size = depots.length;

	wayPoints = new Point[size];
	for (int i = 0 ; i < size ; i++) {
	    wayPoints[i] =
		new Point((int)depots[i].getX(), (int)depots[i].getY());
	}

	nextWayPoint = 0;

	car.setThrottle(100);
    }

    public void move(Car car, IRallyState state) {
	// get the current waypoint
	Point p = wayPoints[nextWayPoint];

	// check the current distance to the waypoint
	double d = car.getDistanceTo(p.x, p.y);

	if (d < DIST) {
	    // dang we hit it, advance to the next one
	    nextWayPoint++;
	    if (nextWayPoint >= wayPoints.length)
		nextWayPoint = 0;

	    // Retarget in the same move so the steering aims at the next depot at once.
	    p = wayPoints[nextWayPoint];
	    d = car.getDistanceTo(p.x, p.y);

	    // be certain we can throttle up again
	    car.setThrottle(100);
	}

	// Throws a tire on every move where the car reports one is ready, whatever it is aiming at.
	if (car.isReadyToThrowSpareTire()) {
	    car.throwSpareTire();
	}

	// determine which way to rotate the wheel
	int h = car.getHeadingTo(p.x, p.y);
	car.setSteering(getWheelRotation(car, car.getHeading(), h));
    }

    /**
     * Dead zone of 2 degrees, then full lock the shorter way. Example: heading 270, target 45
     * gives dh = -225, which wraps to 135, so it returns 10.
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
	    return(10);
	}
	else {
	    return(-10);
	}
    }
}
