package com.ibm.jgfw.remote;

/**
 * A skeleton client for controlling a game remotely.
 * No implementation yet.
 * 
 */
public class Client {

	/**
	 * Default constructor
	 */
	public Client() {
	}
	
	/**
	 * Pauses the game
	 * 
	 */
	public void pause() {}
	
	/**
	 * Steps through the game one cycle
	 * 
	 */
	public void step() {}
	
	/**
	 * Resumes the game
	 * 
	 */
	public void play() {}
}
