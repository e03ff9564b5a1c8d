/*
 * Runs a TCP server at which each client host uploads a set of files and gets back the stored
 * files of every other host. serverImpl first loads the players folder into the static code map,
 * then accepts connections and hands each one to an AcceptThread on its own thread. That thread
 * reads header packets and a command, writes uploads under players and a timestamped backup
 * folder, replaces the host's entry in code and streams back the other hosts' entries. The code
 * map and listener list are static, so every Server instance shares them; the upload and send
 * steps lock the map while they use it.
 */
package com.ibm.jgfw.internal.server;

import com.ibm.games.internal.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Accepts code submissions from players and sends back the other players' submissions.
 */
public class Server
{
  /**
   * SimpleDateFormat is not thread-safe, so AcceptThread formats under a lock on it; the result
   * names a backup folder, and the pattern contains no colons.
   */
  protected static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH.mm.ss");

  protected String directory;
  protected String backupDir;

  class TeamInfo
  {
    int numSubmissions;
    Date lastSubmission;
  }

  protected int port = 1234;
  /**
   * Counts accepted connections since the last clear, not uploaded files.
   */
  protected int submissions;
  protected long download;
  protected long upload;
  protected ServerSocket serverSocket;

  /**
   * Maps a client host name to a map from uploaded path to file bytes; only paths that pass filter
   * are held here.
   */
  protected static Map code = new HashMap();

  protected static List listeners;

  class AcceptThread implements Runnable
  {
    /**
     * Must be set before the thread starts, as serverImpl does, because run reads it at once.
     */
    public Socket socket;

    public void run()
    {
      // Set up event
      IServerListener.ConnectionEvent event = new IServerListener.ConnectionEvent();
      event.time = new Date();

      String timestamp;
      synchronized (sdf)
      {
        timestamp = sdf.format(event.time);
      }
      String location = socket.getInetAddress().getHostName()+"_"+socket.getInetAddress().getHostAddress();

      Trace.trace(Trace.FINER, "Socket connection from: "+location+" at "+timestamp);

      try
      {
        InputStream in = socket.getInputStream();

        // Connection headers
        Properties p = new Properties();
        String st = ServerUtil.readStringPacket(in);
        // A packet whose first colon comes after position 0 is a header such as "Game: Foo",
        // stored as key "Game" with trimmed value "Foo"; the first packet without one ends the
        // headers and stays in st as the command.
        while (st.indexOf(":") > 0)
        {
          try
          {
            int index = st.indexOf(":");
            p.put(st.substring(0, index), st.substring(index+1).trim());
          }
          catch (Exception e)
          {
            Trace.trace(Trace.WARNING, "Invalid connection property: "+st, e);
          }
          st = ServerUtil.readStringPacket(in);
        }

        // Log headers
        Iterator iterator = p.keySet().iterator();
        while (iterator.hasNext())
        {
          String key = (String)iterator.next();
          Trace.trace(Trace.FINEST, key+"="+p.getProperty(key));
        }

        // The remote host name is the team's identity: it names the storage folders and is the key
        // in code.
        String host = socket.getInetAddress().getHostName();
        OutputStream out = socket.getOutputStream();
        // See if we're restricted to a particular game
        String gameId = System.getProperty("game");
        // When the "game" system property is set, a client whose Game header names another game is
        // refused with a message; a client that sends no Game header is let through.
        if (gameId != null && gameId.length() > 0)
        {
          String remoteGameId = p.getProperty(ServerUtil.GAME_ID);
          if (remoteGameId != null && remoteGameId.length() > 0 && !gameId.equals(remoteGameId))
          {
            ServerUtil.writeStringPacket(out, "Server is only accepting submissions for "+gameId);
            fireConnectionEvent(event);
            Trace.trace(Trace.FINEST, "Done connection from: "+location);
            return;
          }
        }

        // READY is answered with OK before the upload is read, and the other teams' files are sent
        // back afterwards.
        if (st.equals(ServerUtil.READY))
        {
          ServerUtil.writeStringPacket(out, ServerUtil.OK);
          actionReadSubmission(in, host, timestamp);
          actionSendSubmissions(out, host);

          fireConnectionEvent(event);
          Trace.trace(Trace.FINEST, "Done connection from: "+location);
          return;
        }

        // Every other command also gets OK; LIST returns only team names, and anything else, such
        // as SUBMIT, is treated as an upload just like READY.
        ServerUtil.writeStringPacket(out, ServerUtil.OK);
        if (ServerUtil.LIST.equals(st))
        {
          actionSendTeamList(out, location, host);

          fireConnectionEvent(event);
          Trace.trace(Trace.FINEST, "Done connection from: "+location);
          return;
        }

        // Receiving an upload
        actionReadSubmission(in, host, timestamp);
        actionSendSubmissions(out, host);
      }
      catch (Exception e)
      {
        // Any failure is traced and the socket is still closed; the event below is fired for
        // failed connections too.
        Trace.trace(Trace.SEVERE, "Error on thread", e);
      }
      finally
      {
        try
        {
          socket.close();
        }
        catch (Exception e)
        {
          Trace.trace(Trace.SEVERE, "Error closing socket", e);
        }
      }

      // The early returns above fire their own event inside the try, so each connection produces
      // exactly one event.
      fireConnectionEvent(event);
      Trace.trace(Trace.FINEST, "Done connection from: "+location);
    }
  }

  protected void actionReadSubmission(InputStream in, String host, String timestamp) throws IOException
  {
    // Submission of submissions - no validation, just store them and put them on the list
    int count = in.read();
    // The file count is one byte, so an upload holds at most 255 files; if the stream has ended,
    // the stored files and the host's entry stay as they were.
    if (count == -1)
    {
      return;
    }

    File f = new File(directory);
    f = new File(f, host);
    if (f.exists())
    {
      f.delete();
    }
    f.mkdirs();

    // This map replaces the host's whole previous entry at the end, so files not sent again drop
    // out of what other hosts receive.
    Map hash = new HashMap(count);

    for (int i=0; i<count; i++)
    {
      String path = ServerUtil.readStringPacket(in);
      Trace.trace(Trace.FINEST, "> "+path+" -> "+getFileName(directory+File.separator+host, path));
      byte b[] = ServerUtil.readPacket(in);

      String localDir = directory+File.separator+host;
      String backupHostDir = backupDir+File.separator+host+File.separator+timestamp;
      File localFile = new File(getFileName(localDir, path));
      File backupFile = new File(getFileName(backupHostDir, path));
      // Canonical paths catch entries such as "../other/A.class" that would land outside the
      // host's folders; the entry's bytes are already consumed, so the loop can move on.
      if (!isWithin(localDir, localFile) || !isWithin(backupHostDir, backupFile))
      {
        Trace.trace(Trace.WARNING, "Ignoring file outside of team directory: "+path);
        continue;
      }

      // Keep the files that pass the filter in memory
      if (filter(path))
      {
        hash.put(path, b);
      }

      // Store locally
      f = localFile;
      File fp = f.getParentFile();
      if (!fp.exists())
        fp.mkdirs();
      
      try
      {
        FileOutputStream fout = new FileOutputStream(f);
        fout.write(b);
        fout.close();
      }
      catch (FileNotFoundException ex)
      {
        Trace.trace(Trace.SEVERE, "Could not create local file", ex);
        // Rethrowing stops the upload before code is updated, so the host's previous in-memory
        // entry stays.
        throw ex;
      }

      // Store on backup
      f = backupFile;
      fp = f.getParentFile();
      if (!fp.exists())
        fp.mkdirs();
      
      try
      {
        FileOutputStream fout = new FileOutputStream(f);
        fout.write(b);
        fout.close();
      }
      catch (FileNotFoundException ex)
      {
        Trace.trace(Trace.SEVERE, "Could not create backup file", ex);
        throw ex;
      }
    }

    // Add to code
    synchronized (code)
    {
      // Done under the map's lock, so a concurrent send never iterates while this entry changes.
      code.put(host, hash);
    }
  }

  protected void actionSendSubmissions(OutputStream out, String host) throws IOException
  {
    // Send the submissions out to the client
    synchronized (code)
    {
      try
      {
        // Write number of submissions: every team but the requester's own (a sync-only request may have none)
        int size = code.size() - (code.containsKey(host) ? 1 : 0);
        Trace.trace(Trace.FINEST, "Sending "+size+" teams code to: "+host);
        // Like every count in this reply, it is written as one byte, so only its low 8 bits are
        // kept.
        out.write(size);

        Iterator iterator = code.keySet().iterator();
        while (iterator.hasNext())
        {
          String team = (String)iterator.next();
          if (!host.equals(team))
          {
            ServerUtil.writeStringPacket(out, team);

            Map map = (Map)code.get(team);
            out.write(map.size());

            Iterator it2 = map.keySet().iterator();
            while (it2.hasNext())
            {
              String s = (String)it2.next();
              ServerUtil.writeStringPacket(out, s);

              byte bb[] = (byte[])map.get(s);

              // games.xml goes out as a plain packet; every other file goes through
              // writeSecurePacket, which adds a prefix to its bytes and transforms them.
              if ("games.xml".equals(s))
              {
                ServerUtil.writePacket(out, bb);
              }
              else
              {
                ServerUtil.writeSecurePacket(out, bb);
              }
            } 
          }
        }
      }
      catch (Exception ex)
      {
        // Write failures are only traced; the stream is closed below in either case.
        Trace.trace(Trace.SEVERE, "Error pushing teams out", ex);
      }

      try
      {
        // Closing the socket's output stream also closes the socket, before AcceptThread's own
        // close.
        if (out != null) out.close();
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Unlike actionSendSubmissions, this leaves the stream open; AcceptThread closes the socket
   * afterwards.
   */
  protected void actionSendTeamList(OutputStream out, String location, String host) throws IOException
  {
    // Send the teams out to the client
    synchronized (code)
    {
      // Write number of submissions: every team but the requester's own
      int size = code.size() - (code.containsKey(host) ? 1 : 0);
      Trace.trace(Trace.FINEST, "Listing "+size+" teams code to: "+location+" - "+host);
      out.write(size);

      Iterator iterator = code.keySet().iterator();
      while (iterator.hasNext())
      {
        String team = (String)iterator.next();
        if (!host.equals(team))
        {
          // Each team yields two string packets, both holding its name.
          ServerUtil.writeStringPacket(out, team);
          ServerUtil.writeStringPacket(out, team);
        }
      }
    }
  }

  public Server(String dir)
  {
    // A dir of "/data" gives the players folder "/data/players" and the backup folder
    // "/data/backup".
    if (!dir.endsWith(File.separator)) dir+=File.separator;
    directory = dir+"players";
    backupDir = dir+"backup";
  }

  public void setPort(int i)
  {
    this.port = i;
  }

  public int getPort()
  {
    return port;
  }

  public boolean isStarted()
  {
    if (serverSocket != null) return true;
    return false;
  }

  public synchronized void start() throws Exception
  {
    // Only the field is checked here; serverImpl creates the socket later on the new thread, so
    // isStarted turns true only once the port is bound.
    if (serverSocket != null)
      throw new Exception("Server already started");

    // Loop in thread
    Thread serverThread = new Thread()
    {
      public void run()
      {
        serverImpl();
      }
    };
    serverThread.setDaemon(true);
    serverThread.start();
  }

  public synchronized void stop() throws Exception
  {
    if (serverSocket == null)
      throw new Exception("Server already stopped");

    ServerSocket temp = serverSocket;
    // The field is cleared before closing, so serverImpl sees the resulting accept failure as a
    // stop and does not trace it as a server failure.
    serverSocket = null;

    temp.close();
  }

  public int getSubmissions()
  {
    return submissions;
  }

  /**
   * Number of hosts whose files are held in memory.
   */
  public int getSubmissions2()
  {
    return code.size();
  }

  public long getDownload()
  {
    // The byte counters live in ServerUtil and total packet payloads passed through it, not the
    // three-byte length headers.
    return ServerUtil.download;
  }

  public long getUpload()
  {
    return ServerUtil.upload;
  }

  public void clear()
  {
    // Resets the connection count and the shared byte counters but keeps the stored files in code.
    submissions = 0;
    ServerUtil.download = 0;
    ServerUtil.upload = 0;
  }

  public void addListener(IServerListener listener)
  {
    if (listeners == null)
    {
      listeners = new ArrayList();
    }

    // A listener added twice is kept once.
    if (!listeners.contains(listener))
    {
      listeners.add(listener);
    }
  }

  public void removeListener(IServerListener listener)
  {
    if (listeners == null) return;

    listeners.remove(listener);
  }

  protected void fireServerStateEvent()
  {
    if (listeners == null) return;

    IServerListener list[];
    // Listeners are copied under the list's lock and called outside it, so a callback can add or
    // remove listeners without affecting this loop.
    synchronized (listeners)
    {
      list = new IServerListener[listeners.size()];
      listeners.toArray(list);
    }

    int size = list.length;
    for (int i = 0; i < size; i++)
    {
      list[i].serverStateChanged();
    }
  }

  protected void fireConnectionEvent(IServerListener.ConnectionEvent event)
  {
    if (listeners == null) return;

    IServerListener list[];
    synchronized (listeners)
    {
      list = new IServerListener[listeners.size()];
      listeners.toArray(list);
    }

    int size = list.length;
    for (int i = 0; i < size; i++)
    {
      list[i].connectionCompleted(event);
    }
  }

  /**
   * Both paths are made canonical, resolving ".." and links, and the base gets a trailing
   * separator, so with base "/d/players/a" a file in "/d/players/ab" is not counted as inside.
   */
  private static boolean isWithin(String dir, File file) throws IOException
  {
    String base = new File(dir).getCanonicalPath();
    if (!base.endsWith(File.separator)) base += File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * Backslashes become slashes and one leading slash is dropped before the prefix tests, so
   * "\com\ibm\X.class" becomes "com/ibm/X.class" and is rejected, as is any path starting with a
   * dot, such as ".project". Otherwise names ending in ".java" are rejected and all others,
   * including ".class" files and "games.xml", are accepted; the suffix tests are case-sensitive.
   */
  private static boolean filter(String name)
  {
    if (name == null) return false;

    String path = name.replace('\\','/');
    if (path.startsWith("/")) path = path.substring(1);
    if (path.startsWith("com/ibm/")) return false;
    if (path.startsWith(".")) return false;

    if (name.endsWith(".class"))
    {
      return true;
    }
    if (name.endsWith(".java"))
    {
      return false;
    }
    return true;
  }

  /**
   * On a system using "/", ("/d/players/h", "\pkg\A.class") yields "/d/players/h/pkg/A.class":
   * both parts get the platform separator, and exactly one separator joins them.
   */
  protected static String getFileName(String dir, String path)
  {
    dir = dir.replace('/',File.separatorChar);
    dir = dir.replace('\\',File.separatorChar);
    path = path.replace('/',File.separatorChar);
    path = path.replace('\\',File.separatorChar);

    if (!dir.endsWith(File.separator)) dir+=File.separator;
    if (path.startsWith(File.separator)) path = path.substring(1);

    return dir+path;
  }

  protected void serverImpl()
  {
    // Allocate a socket and wait for accepts
    try
    {
      Trace.trace(Trace.FINER, "Starting server on port "+port);

      // Load in preparation for the first batch of clients
      reload();

      // reload has already put the stored files into code before the port is bound, so the first
      // clients receive them.
      serverSocket = new ServerSocket(port);
      Trace.trace(Trace.FINER, "Server ready on "+ServerUtil.getHostName()+"/"+ServerUtil.getHostAddress()+":"+port);
      // Fired after serverSocket is set, so listeners that call isStarted see true.
      fireServerStateEvent();

      // Run an infinite accept loop
      while (true)
      {
        Socket s = serverSocket.accept();
        AcceptThread at = new AcceptThread();
        Thread t = new Thread(at);
        at.socket = s;
        // Counted for each accepted connection, whatever the client then sends.
        submissions++;
        t.start();
      }
    }
    catch (Exception e)
    {
      // A null serverSocket here means stop closed it, or binding failed, and either exit is not
      // traced.
      if (serverSocket != null)
        Trace.trace(Trace.SEVERE, "Server failure", e);
    }

    // Fired on every exit, so after a stop, listeners see isStarted return false.
    fireServerStateEvent();
    Trace.trace(Trace.FINER, "Server stopped");
  }

  protected void getFiles(List list, File file)
  {
    // listFiles returns null when the file is not a readable directory, which ends this branch.
    File files[] = file.listFiles();
    if (files == null) return;
    
    int size = files.length;
    for (int i = 0; i < size; i++)
    {
      Trace.trace(Trace.FINEST, "File: "+files[i]);
      if (files[i].isDirectory())
      {
        getFiles(list, files[i]);
      }
      else
      {
        list.add(files[i]);
      }
    }
  }

  /**
   * Each subfolder of the players folder becomes one host's entry, keyed by folder name; entries
   * are added or replaced but never removed, and a team that fails to load is traced and skipped.
   */
  protected void reload()
  {
    // Cache all teams (by name) in memory
    File f = new File(directory);
    File files[] = f.listFiles();

    if (files == null) return;

    int size = files.length;
    for (int i = 0; i < size; i++)
    {
      Trace.trace(Trace.FINER, "Looking at "+files[i].getAbsolutePath());

      try
      {
        if (files[i].isDirectory())
        {
          String name = files[i].getName();
          Trace.trace(Trace.FINER, "Preloading from: "+name);

          // Root directory with its separator, so names are keyed as uploaded ("games.xml")
          int dirLen = files[i].getAbsolutePath().length() + 1;

          // Read in files
          Map hash = new HashMap();
          List list = new ArrayList();
          getFiles(list, files[i]);
          int size2 = list.size();
          for (int j = 0; j < size2; j++)
          {
            File file = (File)list.get(j);
            FileInputStream fin = new FileInputStream(file.getAbsolutePath());
            int len = (int)file.length();
            byte b[] = new byte[len];
            // Reads repeatedly because a single read may return fewer bytes than requested.
            for (int t = 0; t < len; t += fin.read(b, t, len-t));
            fin.close();

            // Dropping the folder path plus one separator gives keys like uploaded ones:
            // "/d/players/h/pkg/A.class" in folder "/d/players/h" becomes "pkg/A.class", with the
            // platform separator.
            String fileName = file.getAbsolutePath().substring(dirLen);
            Trace.trace(Trace.FINER, " > "+file.getAbsolutePath()+" "+fileName);
            if (filter(fileName))
              hash.put(fileName, b);
          }

          code.put(name, hash);
        }
      }
      catch (Exception e)
      {
        Trace.trace(Trace.SEVERE, "Error during reloading", e);
      }
    }
  }
}
