package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

import java.awt.Point;
import java.util.Random;

public class CrazyDriver
extends CarLogic
{
    protected static final double DIST = 50;
    protected static final int NUM_POINTS = 6;

    /**
     * One generator is shared by every CrazyDriver instance.
     */
    protected static Random rand = new Random();

    private Point[] wayPoints;
    private int nextWayPoint;

    public String getName() {
	return("Crazy driver");
    }

    public String getNumber() {
	return("04");
    }

    public void init(Car car, IRallyState state) {
	// The waypoints are fixed at init and then cycled in order for the rest of the race.
	wayPoints = new Point[NUM_POINTS];

	// make a random set of waypoints
	for (int i = 0 ; i < NUM_POINTS ; i++) {
	    // nextInt(500) yields 0..499, so x and y both fall in 100..599.
	    int x = 100 + rand.nextInt(500);
	    int y = 100 + rand.nextInt(500);
	    wayPoints[i] = new Point(x, y);
	}

	nextWayPoint = 0;
    }

    /**
     * On top of the random throttle of 50..99 each move, reaching a waypoint throws a tire, enters
     * protect mode and flips the headlights.
     */
    public void move(Car car, IRallyState state) {
	// make throttle a random number every time
	car.setThrottle(50 + rand.nextInt(50));

	// get the current waypoint
	Point p = wayPoints[nextWayPoint];

	// check the current distance to the waypoint
	double d = car.getDistanceTo(p.x, p.y);

	if (d < DIST) {
	    // dang we hit it, advance to the next one
	    nextWayPoint++;
	    if (nextWayPoint > NUM_POINTS-1)
		nextWayPoint = 0;

	    p = wayPoints[nextWayPoint];
	    d = car.getDistanceTo(p.x, p.y);

	    // be certain we can throttle up again
	    car.setThrottle(50 + rand.nextInt(50));

	    // throw a tire for the heck of it
	    car.throwSpareTire();

	    // turn protect mode on now and again
	    car.enterProtectMode();

	    // and inverse the headlight status every time
	    car.setHeadlightsOn(!car.isHeadlightsOn());
	}

	// determine which way to rotate the wheel
	int h = car.getHeadingTo(p.x, p.y);
	car.setSteering(getWheelRotation(car, car.getHeading(), h));
    }

    /**
     * Dead zone of 2 degrees, then full lock toward the shorter way round. Example: heading 10,
     * target 300 gives dh = 290, which wraps to -70, so it returns -10.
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
