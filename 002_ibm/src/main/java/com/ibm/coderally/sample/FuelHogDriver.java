/*
 * Drives between the fuel depots in the order the state lists them, parking at each one for a
 * while. init copies the depot positions into waypoints. move stops the car within 30 units,
 * counts waitLeft down, and on the final tick of the wait heads for the next depot and throws a
 * spare.
 */
package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;
import com.ibm.rally.IObject;

import java.awt.Point;

public class FuelHogDriver
extends CarLogic
{
    protected static final double DIST = 30;
    protected static final int WAIT = 30;

    private Point[] wayPoints;
    private int nextWayPoint;
    private int waitLeft;

    public String getName() {
	return("Fuel hog");
    }

    public String getNumber() {
	return("07");
    }

    public void init(Car car, IRallyState state) {
	IObject[] fuel = state.getFuelDepots();
	int size = fuel.length;

	wayPoints = new Point[size];
	for (int i = 0 ; i < size ; i++) {
	    wayPoints[i] =
		new Point((int)fuel[i].getX(), (int)fuel[i].getY());
	}

	nextWayPoint = 0;
	waitLeft = 0;

	car.setThrottle(100);
    }

    public void move(Car car, IRallyState state) {
	// get the current waypoint
	Point p = wayPoints[nextWayPoint];

	// check the current distance to the waypoint
	double d = car.getDistanceTo(p.x, p.y);

	// The check on waitLeft == 0 keeps a wait from restarting while the car is still parked.
	if (d < DIST && waitLeft == 0) {
	    // pull up and wait a bit
	    car.setThrottle(0);
	    waitLeft = WAIT;
	}

	// Departure comes on the 30th call, counting the arrival call, because that call sets 30 and
	// then decrements it to 29.
	if (waitLeft == 1) {
	    nextWayPoint++;
	    if (nextWayPoint >= wayPoints.length)
		nextWayPoint = 0;

	    p = wayPoints[nextWayPoint];
	    d = car.getDistanceTo(p.x, p.y);

	    // be certain we can throttle up again
	    car.setThrottle(100);
	    car.throwSpareTire();
	}

	if (waitLeft > 0)
	    waitLeft--;

	// determine which way to rotate the wheel
	int h = car.getHeadingTo(p.x, p.y);
	car.setSteering(getWheelRotation(car, car.getHeading(), h));
    }

    protected int getWheelRotation(Car car, int heading, int targetHeading) {
	int dv = 2;
	// Heading 10 and target 355 give (10-355+540)%360-180 = 15, which is over 2, so the car
	// steers. A difference of 2 or less gives 0.
	if (Math.abs((heading - targetHeading + 540) % 360 - 180) <= Math.abs(dv)) {
	    return(0);
	}

	// Wraps the difference so the car turns the short way: 355-10 = 345 becomes -15, which returns
	// -10.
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
