package com.ibm.jgfw.internal.server;

import com.ibm.jgfw.IMatchState;
import com.ibm.jgfw.ITournamentState;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Server that can be used to broadcast state to clients
 */
public class StateServer
{
  /**
   * Keys are bit flags matched against each client's key byte. A key of 3 (1 | 2) receives both
   * states; a key of 2 receives only match state.
   */
  public static final int TOURNAMENT_STATE_KEY = 1;
  public static final int MATCH_STATE_KEY = 2;

  /**
   * Client connection
   */
  class Client
  {
    public Socket socket;
    public ObjectOutputStream oout;
    public int key;
  }

  protected ServerSocket serverSocket;
  protected int port = 1234;
  protected List clients = new ArrayList();

  protected String gameId;
  protected ITournamentState lastTournamentState;
  protected IMatchState lastMatchState;

  /**
   * Constructor
   */
  public StateServer(String id)
  {
    this.gameId = id;
  }

  /**
   * Sets the port
   */
  public void setPort(int port)
  {
    this.port = port;
  }

  /**
   * @return port
   */
  public int getPort()
  {
    return port;
  }

  /**
   * @return true if server started
   */
  public boolean isStarted()
  {
    if (serverSocket != null)
      return true;
    return false;
  }

  /**
   * Starts the server
   */
  public synchronized void start() throws Exception
  {
    // The socket is assigned later, on the server thread, so isStarted may still be false right
    // after start returns.
    if (serverSocket != null)
      throw new Exception("Server already started");

    SecureThread serverThread = new SecureThread("Server state thread")
      {
        public void run()
        {
          serverImpl();
        }
      };
    // Daemon so the accept loop never keeps the VM alive.
    serverThread.setDaemon(true);
    serverThread.start();
  }

  /**
   * Stops the server
   */
  public synchronized void stop() throws Exception
  {
    if (serverSocket == null)
      throw new Exception("Server already stopped");

    // force stopping
    ServerSocket temp = serverSocket;
    // Cleared before closing so serverImpl treats the resulting accept failure as a normal stop,
    // not a server failure.
    serverSocket = null;
    temp.close();

    // The clients' connections end too, so that they connect to the next server
    Client[] cl = new Client[clients.size()];
    clients.toArray(cl);
    for (int i = 0; i < cl.length; i++)
      cl[i].socket.close();
  }

  /**
   * Server implementation
   */
  protected void serverImpl()
  {
    try
    {
      Trace.trace((byte) 1, "Starting server on port " + port);
      serverSocket = new ServerSocket(port);
      Trace.trace((byte) 1, "Server ready on " + ServerUtil.getHostName() + "/" + ServerUtil.getHostAddress() + ":" + port); 

      // Leaves only by exception, including the one thrown when stop closes the socket.
      while (true)
      {
        Socket s = serverSocket.accept();
        Trace.trace((byte) 1, "New client connection");

        Client client = new Client();
        client.socket = s;

        try
        {
          // read stream header and key
          InputStream in = client.socket.getInputStream();
          // Handshake: four bytes are read and ignored, then one byte gives the client's
          // subscription key.
          byte[] b = new byte[4];
          in.read(b);
          client.key = in.read();
        }
        catch (IOException e)
        {
          // A client lost during the handshake is dropped; the server goes on accepting.
          Trace.trace((byte) 1, "Could not read from client", e);
          s.close();
          continue;
        }

        // Locked like the broadcasts, so that none reaches the new client before its startup data.
        synchronized (this)
        {
          // Added before the startup sends so that a failed send removes the client again.
          clients.add(client);

          // send startup information
          sendGameId(client, gameId);
          // Late joiners get the last states at once, after the game id, which is always the first
          // object on the stream.
          sendTournamentState(client, lastTournamentState);
          sendMatchState(client, lastMatchState);
        }
      }
    }
    catch (Exception e)
    {
      Trace.trace((byte) 3, "Could not create socket", e);

      // Still non-null only if the loop ended without stop being called.
      if (serverSocket != null)
      {
        Trace.trace((byte) 4, "Server failure", e);
      }

      Trace.trace((byte) 1, "Server stopped");
    }
  }

  /**
   * Gets output stream for a client
   */
  protected ObjectOutputStream getOutputStream(Client client) throws IOException
  {
    // One ObjectOutputStream per socket, reused. A second one would write another stream header
    // that the client's reader could not parse.
    if (client.oout == null)
    {
      OutputStream out = client.socket.getOutputStream();
      client.oout = new ObjectOutputStream(out);
    }

    return client.oout;
  }

  /**
   * Sends game id to client
   */
  protected void sendGameId(Client cl, String id)
  {
    try
    {
      ObjectOutputStream oout = getOutputStream(cl);
      oout.writeObject(id);
    }
    catch (Exception e)
    {
      // remove client
      Trace.trace((byte) 1, "Could not send to client. Removing client", e);
      clients.remove(cl);
    }
  }

  /**
   * Sends tournament state to clients
   */
  public synchronized void sendTournamentState(ITournamentState state)
  {
    // Stored before sending so that clients connecting later receive it at startup.
    lastTournamentState = state;

    // Sends go over an array copy, since a failed send removes that client from the list.
    int size = clients.size();
    Client[] cl = new Client[size];
    clients.toArray(cl);

    Trace.trace((byte) 1, "Sending tournament state to: " + size);
    for (int i = 0; i < size; i++)
      sendTournamentState(cl[i], state);
  }

  /**
   * Sends tournament state to a client
   */
  protected void sendTournamentState(Client cl, ITournamentState state)
  {
    try
    {
      if ((cl.key & TOURNAMENT_STATE_KEY) != 0)
      {
        Trace.trace((byte) 1, "Sending tournament state to: " + cl);
        ObjectOutputStream oout = getOutputStream(cl);
        // Each state message is an int key followed by the object, so the client knows which type
        // to read.
        oout.writeInt(TOURNAMENT_STATE_KEY);
        oout.writeObject(state);
      }
    }
    catch (Exception e)
    {
      // remove client
      Trace.trace((byte) 1, "Could not send to client. Removing client", e);
      clients.remove(cl);
    }
  }

  /**
   * Sends match state to clients
   */
  public synchronized void sendMatchState(IMatchState state)
  {
    lastMatchState = state;

    int size = clients.size();
    Client[] cl = new Client[size];
    clients.toArray(cl);

    Trace.trace((byte) 1, "Sending match state to: " + size);
    for (int i = 0; i < size; i++)
      sendMatchState(cl[i], state);
  }

  /**
   * Sends match state to a client
   */
  protected void sendMatchState(Client cl, IMatchState state)
  {
    try
    {
      if ((cl.key & MATCH_STATE_KEY) != 0)
      {
        Trace.trace((byte) 1, "Sending match state to: " + cl);
        ObjectOutputStream oout = getOutputStream(cl);
        oout.writeInt(MATCH_STATE_KEY);
        oout.writeObject(lastMatchState);
      }
    }
    catch (Exception e)
    {
      // remove client
      Trace.trace((byte) 1, "Could not send to client. Removing client", e);
      clients.remove(cl);
    }
  }
}
