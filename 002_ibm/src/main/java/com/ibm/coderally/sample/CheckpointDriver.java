package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;
import com.ibm.rally.IObject;

import java.awt.Point;

public class CheckpointDriver
extends CarLogic
{
    protected static final double DIST = 30;

    private Point[] wayPoints;
    private int nextWayPoint;

    public String getName() {
	return("Checkpointer");
    }

    public String getNumber() {
	return("08");
    }

    /**
     * Drives the checkpoints in order and wraps around. Coordinates are truncated to int. With no
     * checkpoints, wayPoints is empty and move throws on its first lookup.
     */
    public void init(Car car, IRallyState state) {
	IObject[] checkpoints = state.getCheckpoints();
	int size = checkpoints.length;

	wayPoints = new Point[size];
	for (int i = 0 ; i < size ; i++) {
	    wayPoints[i] =
		new Point((int)checkpoints[i].getX(),
			  (int)checkpoints[i].getY());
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

	    // Retarget in the same move so the steering below already aims at the new checkpoint.
	    p = wayPoints[nextWayPoint];
	    d = car.getDistanceTo(p.x, p.y);

	    // be certain we can throttle up again
	    car.setThrottle(100);
	}

	// determine which way to rotate the wheel
	int h = car.getHeadingTo(p.x, p.y);
	car.setSteering(getWheelRotation(car, car.getHeading(), h));
    }

    /**
     * Steers full left or right toward the target, with a dead zone of 2 degrees. Example: heading
     * 350, target 10 gives dh = -340, which wraps to +20, so it returns 10.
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
