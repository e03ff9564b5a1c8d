package com.ibm.jgfw.internal.util;

/**
 * A node of saved settings: named string, integer and boolean values, and typed children. The
 * getters return null for a value that is absent or cannot be read as the type asked for.
 */
public interface IMemento {

	/**
	 * Adds a child of the given type and returns it.
	 */
	IMemento createChild(String type);

	/**
	 * @return the children of the given type in document order, an empty array when there are none
	 */
	IMemento[] getChildren(String type);

	String getString(String key);

	Integer getInteger(String key);

	Boolean getBoolean(String key);

	/**
	 * A null value stores nothing, so getString returns null for the key afterwards.
	 */
	void putString(String key, String value);

	void putInteger(String key, int value);

	void putBoolean(String key, boolean value);
}
