import com.ibm.rally.Car;
import com.ibm.rally.ICar;
import com.ibm.rally.IObject;

/**
 * Your car. Change it as you like: it stays in the default package, is called RallyCar and
 * extends com.ibm.rally.Car. This one drives round the checkpoints in their order.
 */
public class RallyCar extends Car {
	/** How close the car must come to a checkpoint before it heads for the next one. */
	private static final double NEAR = 30;

	private int checkpoint;

	public String getName() {
		return "My car";
	}

	public String getSchoolName() {
		return "My school";
	}

	public byte getColor() {
		return CAR_BLUE;
	}

	public void initialize() {
		checkpoint = 0;
	}

	public void move(int lastMoveTime, boolean hitWall, ICar collidedWithCar, ICar hitBySpareTire) {
		IObject[] checkpoints = getCheckpoints();
		if (getDistanceTo(checkpoints[checkpoint]) < NEAR)
			checkpoint = (checkpoint + 1) % checkpoints.length;

		// turn towards the checkpoint, the short way round
		int turn = getHeadingTo(checkpoints[checkpoint]) - getHeading();
		if (turn > 180)
			turn -= 360;
		else if (turn < -180)
			turn += 360;
		setSteering(Math.max(-10, Math.min(10, turn / 3)));
		setThrottle(100);
	}
}
