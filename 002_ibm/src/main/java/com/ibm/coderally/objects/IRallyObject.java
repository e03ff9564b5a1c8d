package com.ibm.coderally.objects;

import com.ibm.coderally.RallyState;
import com.ibm.rally.IObject;

import java.awt.Graphics2D;

/**
 * Interface that all Rally objects need to implement.
 * <br>
 * Every RallyObject must be able to calculate the motion of the object in the next move, as well as paint
 * the object on the arena.
 * 
 */
public interface IRallyObject extends IObject {
	
	
	/**
	 * Returns an IRallyObject instance that represents the object in the next move, applying the
	 * logic at the given state.
	 * @param state
	 * @return IRallyObject for the next move
	 */
	public IRallyObject moveObject( RallyState state );
	
	/**
	 * Lets the object act on the given state.
	 * The action that the object takes can relate to taking points etc.
	 * @param state
	 */
	public void move( RallyState state );
	
	
	/**
	 * Paint the object.
	 * @param g Graphics that the object must paint itself on
	 */
	public void paint( Graphics2D g );
}
