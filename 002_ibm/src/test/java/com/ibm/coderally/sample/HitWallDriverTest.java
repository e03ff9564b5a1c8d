package com.ibm.coderally.sample;

import static org.junit.Assert.assertEquals;

import com.ibm.coderally.RallyPlayer;
import com.ibm.coderally.objects.Car;

import org.junit.Test;

public class HitWallDriverTest {

	/**
	 * Facing right below the first waypoint, at the middle of the north wall, the driver steers
	 * left at full throttle.
	 */
	@Test
	public void testSteersToWaypoint() {
		Car car = new Car((RallyPlayer) null);
		car.setPosition(505, 300);
		car.setHeading(90);
		HitWallDriver driver = new HitWallDriver();
		driver.init(car, null);
		driver.move(car, null);
		assertEquals(100, car.getThrottle());
		assertEquals(Car.MAX_STEER_LEFT, car.getSteering());
	}
}
