package com.ibm.jgfw.internal;

import com.ibm.jgfw.IMessage;
import com.ibm.jgfw.IPlayer;

/**
 * Class to hold message objects for tournaments.
 * 
 */
public class Message implements IMessage
{
  protected String message;
  protected IPlayer[] players;
  protected int[] points;

  /**
   * Arrays are stored as given, and the getters return those same arrays.
   */
  public Message(String message, IPlayer[] players, int[] points)
  {
    this.message = message;
    this.players = players;
    this.points = points;
  }

  /**
   * @return message
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * @return player array
   */
  public IPlayer[] getPlayers()
  {
    return players;
  }

  /**
   * @return points int array
   */
  public int[] getPoints()
  {
    return points;
  }
}
