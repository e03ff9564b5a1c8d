package com.ibm.coderally.sample;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

/**
 * Full right lock at full throttle is set in init. move never changes either.
 */
public class RightDriver
extends CarLogic
{
    public String getName() {
	return("Right hand turn");
    }

    public String getNumber() {
	return("02");
    }

    public void init(Car car, IRallyState state) {
	car.setSteering(10);
	car.setThrottle(100);
    }

    public void move(Car car, IRallyState state) {
	// this algorithm always does the same thing; it is gratuitous
	// but may be ok for testing
    }
}
