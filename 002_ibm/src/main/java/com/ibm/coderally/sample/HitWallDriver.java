package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

import java.awt.Point;

public class HitWallDriver
extends CarLogic
{
    protected static final double DIST = 40;
    protected static final int WALL_DIST = 30;

    private Point[] wayPoints;
    private int nextWayPoint;

    public String getName() {
	return("Hit Walls");
    }

    public String getNumber() {
	return("06");
    }

    /**
     * Each waypoint sits 30 in from the middle of a wall: (505,30), (980,280), (505,530),
     * (30,280). Reaching within 40 counts as a hit, so the car gets close to the wall.
     */
    public void init(Car car, IRallyState state) {
	wayPoints = new Point[4];

	// make waypoints at the centers of the walls of the 1010 x 560 arena
	wayPoints[0] = new Point(1010 / 2, WALL_DIST);
	wayPoints[1] = new Point(1010 - WALL_DIST,
				 560 / 2);
	wayPoints[2] = new Point(1010 / 2,
				 560 - WALL_DIST);
	wayPoints[3] = new Point(WALL_DIST, 560 / 2);

	nextWayPoint = 0;
    }

    public void move(Car car, IRallyState state) {
	car.setThrottle(100);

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
	}

	// determine which way to rotate the wheel
	int h = car.getHeadingTo(p.x, p.y);
	car.setSteering(getWheelRotation(car, car.getHeading(), h));
    }

    /**
     * Dead zone of 2 degrees, then +10 or -10 toward the shorter way round. Example: heading 180,
     * target 0 gives dh = -180, which stays unwrapped, so it returns -10.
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
