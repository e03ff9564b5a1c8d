/*
 * A base for the sample drivers with a default team name, a false eligibility flag, the orange
 * color and an empty init. Subclasses supply move, getName and getNumber, and toString reports the
 * team name.
 */
package com.ibm.coderally.sample;

import com.ibm.coderally.ICarLogic;
import com.ibm.coderally.IRallyState;
import com.ibm.coderally.objects.Car;

public abstract class CarLogic
    implements ICarLogic
{
    public String getTeamName() {
	return "Sample";
    }

    public boolean isEligable() {
	return(false);
    }

    public byte getColor() {
	return(CAR_ORANGE);
    }

    public void init(Car car, IRallyState state) { }

    public abstract void move(Car car, IRallyState state);

    public String toString() {
	return(getTeamName());
    }

    public abstract String getName();
    public abstract String getNumber();
}
