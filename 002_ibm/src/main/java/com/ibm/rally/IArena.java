package com.ibm.rally;

import java.util.List;

/**
 * The arena as a contestant's car sees it, handed to Car by the game.
 */
public interface IArena {
	
	public IObject[] getCheckpoints();
	
	public IObject[] getFuelDepots();
	
	public IObject[] getSpareTireDepots();
	
	public ISpareTire[] getSpareTires();
	
	/**
	 * The cars other than the given one, as read-only ICar views.
	 * @param myCar the car that asks
	 * @return a list of ICar
	 */
	public List getOtherCarsProxy( ICar myCar );
}
