/*
 * Receives a live stream of tournament and match states from a state server over TCP and announces
 * each update to ActionListeners. connect starts a daemon thread that calls serverImpl again and
 * again, waiting 5 seconds after each connection ends, until disconnect sets the flag. serverImpl
 * owns the socket and stream for one connection and keeps the newest states in lastState and
 * lastMatchState, which the getters return. The game id the server sends first decides which Skin
 * decodes tournament states for the rest of that connection.
 */
package com.ibm.jgfw.internal.server;

import com.ibm.games.internal.GameType;
import com.ibm.games.internal.LaunchPlugin;
import com.ibm.jgfw.IMatchState;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.Skin;
import com.ibm.jgfw.internal.Game;
import com.ibm.jgfw.internal.MatchState;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class ScoreboardClient
{
  protected int port = 1234;
  protected String host = "localhost";
  protected Socket socket;
  protected ObjectInputStream oin;
  protected String gameId;
  /**
   * Set by disconnect on the caller's thread and polled by the client thread between connections
   * and between updates.
   */
  protected boolean disconnect;
  protected int key;
  protected ITournamentState lastState;
  protected IMatchState lastMatchState;

  protected List actionListeners;

  /**
   * Admits only what the StateServer sends: the game id, the tournament and match states and the
   * players they hold, with their arrays and the java.lang and java.util classes they may use.
   */
  protected static final ObjectInputFilter FILTER = new ObjectInputFilter()
  {
    public Status checkInput(FilterInfo info)
    {
      Class c = info.serialClass();
      if (c == null)
        return Status.UNDECIDED;
      // Arrays are judged by their innermost element type, so int[][] passes as int and String[]
      // passes as a java.lang class.
      while (c.isArray())
        c = c.getComponentType();
      // The package test is an exact match, so java.util.ArrayList is admitted but a class from
      // java.util.concurrent is rejected.
      if (c.isPrimitive() || ITournamentState.class.isAssignableFrom(c) || IMatchState.class.isAssignableFrom(c)
          || IPlayer.class.isAssignableFrom(c) || "java.lang".equals(c.getPackageName()) || "java.util".equals(c.getPackageName()))
        return Status.ALLOWED;
      return Status.REJECTED;
    }
  };

  public ScoreboardClient(String host, int port, int key)
  {
    Trace.trace((byte)1, "Client created");
    this.key = key;
    this.host = host;
    this.port = port;
  }

  public void setPort(int i)
  {
    this.port = i;
  }

  public int getPort()
  {
    return port;
  }

  public void setHost(String s)
  {
    this.host = s;
  }

  public String getHost()
  {
    return host;
  }

  public String getGameId()
  {
    return gameId;
  }

  public boolean isConnected()
  {
    // True only while serverImpl holds a connection; its finally block sets socket back to null
    // when the connection ends.
    if (socket != null) return true;
    return false;
  }

  public ITournamentState getTournamentState()
  {
    return lastState;
  }

  public IMatchState getMatchState()
  {
    return lastMatchState;
  }

  public void connect() throws Exception
  {
    Thread serverThread = new SecureThread("Scoreboard client thread")
    {
      public void run()
      {
        // Reconnects after every lost or failed connection; a disconnect during the 5-second sleep
        // is noticed only when the sleep ends.
        while (!disconnect)
        {
          serverImpl();
          try
          {
            Thread.sleep(5000);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    };
    serverThread.setDaemon(true);
    serverThread.start();
  }

  public void disconnect()
  {
    // The flag is set before closing, so the read failure that the close causes ends serverImpl
    // and the run loop does not reconnect; with no socket yet, the resulting exception is
    // swallowed.
    disconnect = true;
    Trace.trace((byte)1, "Disconnecting scoreboard client");
    try
    {
      socket.close();
    }
    catch (Exception e)
    {
    }
  }

  protected void serverImpl()
  {
    try
    {
      Trace.trace((byte)0, "Connecting to server on port "+port);
      socket = new Socket(host, port);
      OutputStream out = socket.getOutputStream();
      out.write("SCR\n".getBytes());
      // Only the low 8 bits of the key are sent, as one byte after the "SCR" line; a key of 300
      // goes out as 44.
      out.write((byte)key);
      oin = new ObjectInputStream(socket.getInputStream());
      // The filter is installed before the first readObject, so the game id string and every later
      // state object pass through it.
      oin.setObjectInputFilter(FILTER);
      Thread.sleep(250);
      gameId = (String)oin.readObject();

      // Load tournament state class
      GameType game = LaunchPlugin.getGameType(gameId);
      // The Skin built from the game's bundle stays in use for the whole connection and decodes
      // every tournament state.
      Bundle bundle = Platform.getBundle(game.getNamespace());
      Game g = new Game(bundle);
      Skin skin = g.getSkin();

      while (!disconnect)
      {
        boolean read = false;
        int id = 0;
        // Loops until a tournament or match state is read; each readInt first waits 500 ms, so at
        // most about two updates a second are handled.
        while (!read)
        {
          try
          {
            Thread.sleep(500);
            id = oin.readInt();
            if (id == StateServer.TOURNAMENT_STATE_KEY)
            {
              lastState = skin.readTournamentState(oin);
              read = true;
            }
            else if (id == StateServer.MATCH_STATE_KEY)
            {
              // Match states are read as plain objects and cast, unlike tournament states, which
              // the skin decodes.
              lastMatchState = (MatchState)oin.readObject();
              read = true;
            }
            else
            {
              // An unknown tag is followed by one object, which is read and dropped so the next
              // readInt starts at a tag.
              oin.readObject(); // consume extra object
            }
          }
          catch (ClassNotFoundException ex)
          {
            // A class that cannot be loaded is only traced; the inner loop goes on to the next tag
            // without firing an event.
            Trace.trace((byte)3, "cnfe", ex);
          }
        }
        // The tag becomes the event id, so listeners can tell a tournament update from a match
        // update.
        fireActionEvent(id);
      }
    }
    catch (Exception e)
    {
      // If the socket was never created, for example when the host refuses the connection, the
      // failure is not traced.
      if (socket != null)
        Trace.trace((byte)1, "Connection failure", e);
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch (Exception e)
      {
      }
      // Clearing the field makes isConnected false until the next attempt.
      socket = null;
    }
    Trace.trace((byte)0, "Connection lost");
  }

  public void addActionListener(ActionListener listener)
  {
    if (actionListeners == null)
      actionListeners = new ArrayList(4);
    actionListeners.add(listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    if (actionListeners != null)
      actionListeners.remove(listener);
  }

  protected void fireActionEvent(int id)
  {
    Trace.trace((byte)1, "Firing scoreboard state event");
    if (actionListeners == null)
      return;

    // The command string is null; only the source and the id carry information.
    ActionEvent event = new ActionEvent(this, id, null);
    Iterator iterator = actionListeners.iterator();
    while (iterator.hasNext())
    {
      ActionListener listener = (ActionListener)iterator.next();
      // Listeners run on the client thread, and a listener that throws ends the connection through
      // serverImpl's catch block.
      listener.actionPerformed(event);
    }
  }
}
