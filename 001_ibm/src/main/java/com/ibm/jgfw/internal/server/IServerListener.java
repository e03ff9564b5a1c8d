/*
 * Callbacks for a server's start or stop and for each finished connection, with an event object
 * holding its time and download and upload byte counts.
 */
package com.ibm.jgfw.internal.server;

import java.util.Date;

public interface IServerListener
{
  public void serverStateChanged();

  public void connectionCompleted(IServerListener.ConnectionEvent e);

  public class ConnectionEvent
  {
    public Date time;
    public long download;
    public long upload;

    public ConnectionEvent()
    {
    }
  }
}
