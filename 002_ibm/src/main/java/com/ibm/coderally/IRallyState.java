package com.ibm.coderally;

import com.ibm.coderally.objects.Car;
import com.ibm.rally.IArena;
import com.ibm.rally.IObject;
import com.ibm.rally.ISpareTire;

import java.util.List;

/**
 * <code>IRallyState</code> is passed to each player's code to
 * give them access to the details of the Rally <code>State</code>.
 */
public interface IRallyState extends IArena
{
	/**
	 * The list is raw, so callers must cast its elements themselves.
	 */
	public List getOtherCars(Car myCar);
	public int getCount();
	public IObject[] getFuelDepots();
	public IObject[] getCheckpoints();
	public IObject[] getSpareTireDepots();
	public ISpareTire[] getSpareTires();
}
