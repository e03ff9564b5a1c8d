/*
 * Contract between the rally engine and a car's driving code. It covers identity and color
 * queries, an eligibility flag, and init and move callbacks that receive the car and the shared
 * race state.
 */
package com.ibm.coderally;

import com.ibm.coderally.objects.Car;

import java.io.Serializable;

public interface ICarLogic extends Serializable
{
	public static final byte CAR_RED = 0;
	public static final byte CAR_TEAL= 1;
	public static final byte CAR_PURPLE = 2;
	public static final byte CAR_BLUE = 3;
	public static final byte CAR_ORANGE = 4;
	public static final byte CAR_YELLOW = 5;

	
	public String getName();
	public String getTeamName();
	public byte getColor();
	public String getNumber();
	public boolean isEligable() ;

	public void init(Car targetObject, IRallyState state);
	public void move(Car targetObject, IRallyState state);
}
