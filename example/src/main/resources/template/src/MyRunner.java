import com.ibm.games.example.Runner;

/**
 * Your runner. Each turn the race asks how far to go: 1, 2 or 3 squares.
 * A step of 2 costs 1 energy and a step of 3 costs 3; without the energy it runs 1.
 */
public class MyRunner extends Runner {

	public int step(int position, int energy, int[] positions) {
		return energy >= 1 ? 2 : 1;
	}
}
