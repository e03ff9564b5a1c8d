package com.ibm.coderally.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.coderally.IRallyState;
import com.ibm.coderally.RallyPlayer;
import com.ibm.coderally.RallyState;
import com.ibm.coderally.sample.CarLogic;
import com.ibm.rally.ICar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CarTest {

	/**
	 * A car throws a tire at the car standing in front of it. The hit car's player is not asked
	 * while it is stunned; when it is asked again it learns which car threw the tire, once.
	 */
	@Test
	public void testTireHitReachesPlayer() {
		final List<ICar> hits = new ArrayList<ICar>();
		RallyPlayer thrower = new RallyPlayer(new Driver("Thrower", 500) {
			public void move(Car car, IRallyState state) {
				car.throwSpareTire();
			}
		});
		RallyPlayer target = new RallyPlayer(new Driver("Target", 620) {
			public void move(Car car, IRallyState state) {
				hits.add(car.getHitSpareTire());
			}
		});
		RallyState state = new RallyState(new RallyPlayer[] { thrower, target });
		for (int i = 0; i < 20; i++) {
			state = (RallyState) state.move();
		}
		// Asked in moves 1 to 3; the tire hits in move 4 and stuns the car for ten moves.
		assertEquals(10, hits.size());
		assertNull(hits.get(2));
		assertTrue(hits.get(3) instanceof ProxyCar);
		assertEquals("Thrower", hits.get(3).getName());
		assertNull(hits.get(4));
	}

	/**
	 * Two 40 by 60 cars facing east: nose to tail 50 apart they overlap, side by side 50 apart
	 * they do not.
	 */
	@Test
	public void testCarHitFacingEast() {
		final List<Car> cars = new ArrayList<Car>();
		RallyState state = new RallyState(new RallyPlayer[] { parked("Front", 550, cars), parked("Rear", 500, cars) });
		assertTrue(cars.get(1).checkForCarHit(state, 500, 300, 90));
		assertFalse(cars.get(1).checkForCarHit(state, 550, 250, 90));
	}

	private static RallyPlayer parked(String name, int x, final List<Car> cars) {
		return new RallyPlayer(new Driver(name, x) {
			public void init(Car car, IRallyState state) {
				super.init(car, state);
				cars.add(car);
			}

			public void move(Car car, IRallyState state) {
			}
		});
	}

	abstract static class Driver extends CarLogic {
		private String name;
		private int x;

		Driver(String name, int x) {
			this.name = name;
			this.x = x;
		}

		public String getName() {
			return name;
		}

		public String getNumber() {
			return "01";
		}

		/**
		 * Stands on the middle line, facing east.
		 */
		public void init(Car car, IRallyState state) {
			car.setPosition(x, 300);
			car.setHeading(90);
		}
	}
}
