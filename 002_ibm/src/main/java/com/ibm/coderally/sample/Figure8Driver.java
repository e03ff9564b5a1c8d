package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

import java.awt.Point;

/**
 * Swaps full steering lock every 20 moves at full throttle, so the path traces alternating
 * circles.
 */
public class Figure8Driver
extends CarLogic
{
    protected int count;
    protected Point p;

    public String getName() {
	return("Figure 8");
    }

    public String getNumber() {
	return("05");
    }

    public void init(Car car, IRallyState state) {
	car.setSteering(10);
	car.setThrottle(100);

	// stash away the current position
	p = new Point((int)car.getX(), (int)car.getY());

	// and initialize the counter
	count = 0;
    }

    public void move(Car car, IRallyState state) {
	// with this silly algorithm we know the car will
	// always be moving
	car.setThrottle(100);

	// count % 40 is 0 or 20 once every 20 moves, so each steering direction is held for 20 moves
	// and a tire is thrown at every swap.
	if ((count % 40) == 0){
	    // switch direction every 20 moves and throw a tire
	    car.setSteering(10);
	    car.throwSpareTire();
	}
	else if ((count % 40) == 20){
	    car.setSteering(-10);
	    car.throwSpareTire();
	}

	// the next time around
	count++;
    }
}
