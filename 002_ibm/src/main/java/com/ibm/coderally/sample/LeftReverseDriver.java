package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

/**
 * Sets steering and throttle once in init. move changes nothing afterwards.
 */
public class LeftReverseDriver
extends CarLogic
{
    public String getName() {
	return("Left hand reverser");
    }

    public String getNumber() {
	return("03");
    }

    public void init(Car car, IRallyState state) {
	car.setSteering(-10);
	car.setThrottle(-50);
    }

    public void move(Car car, IRallyState state) {
	// this algorithm always does the same thing; it is gratuitous
	// but may be ok for testing
    }
}
