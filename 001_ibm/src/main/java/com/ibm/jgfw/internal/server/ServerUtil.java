/*
 * Frames data on the server's sockets as packets: a three-byte little-endian length followed by
 * that many bytes, with strings encoded as UTF-8. Static counters total the payload bytes written
 * and read by these methods for every caller in the process; Server reports and resets them. It
 * also names the header keys and commands sent at the start of a connection, and looks up the
 * local host name and address for traces.
 */
package com.ibm.jgfw.internal.server;

import com.ibm.jgfw.util.SecureClassLoader;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

public class ServerUtil
{
  // Header fields
  public static final String HOSTNAME = "HostName";
  public static final String HOSTADDRESS = "HostAddress";
  public static final String LOCALE = "Locale";
  public static final String VERSION = "Version";
  public static final String GAME_ID = "Game";

  /**
   * Server reads the first header packet without a colon as the command, matches READY and LIST,
   * and replies OK.
   */
  public static final String READY = "READY";
  public static final String OK = "OK";
  public static final String LIST = "LIST";
  public static final String SUBMIT = "SUBMIT";

  protected static long download;
  protected static long upload;

  public static void writeStringPacket(OutputStream out, String s) throws IOException
  {
    writePacket(out, s.getBytes("UTF8"));
  }

  public static void writePropertyPacket(OutputStream out, String key, String value) throws IOException
  {
    writeStringPacket(out, key+": "+value);
  }

  public static void writePacket(OutputStream out, byte b[]) throws IOException
  {
    writePacket(out, b, b.length);
  }

  public static void writePacket(OutputStream out, byte b[], int length) throws IOException
  {
    // A length of 70000 is written as 112, 17, 1, since 112 + 17*256 + 1*65536 = 70000; lengths up
    // to 16,777,215 fit.
    out.write(length % 256);
    out.write((length / 256) % 256);
    out.write(length / 65536);
    out.write(b, 0, length);
    upload += length;
  }

  /**
   * The length covers the SECURE_INFO prefix plus the data, and each data byte is sent as its
   * bitwise complement, since -1-x equals ~x; 0x41 goes out as 0xBE.
   */
  public static void writeSecurePacket(OutputStream out, byte b[]) throws IOException
  {
    byte secure[] = SecureClassLoader.SECURE_INFO;
    out.write((b.length+secure.length) % 256);
    out.write(((b.length+secure.length) / 256) % 256);
    out.write((b.length+secure.length) / 65536);
    out.write(secure);

    byte bb[] = new byte[b.length];
    for (int i = 0; i < b.length; i++)
    {
      int x = b[i];
      int v = -1-x;
      bb[i] = (byte)v;
    }

    out.write(bb);
    upload += b.length+secure.length;
  }

  public static byte[] readPacket(InputStream in) throws IOException
  {
    int n1 = in.read();
    int n2 = in.read();
    int n3 = in.read();
    // Reverses writePacket's header, low byte first.
    int size = n1 + n2*256 + n3*256*256;

    byte b[] = new byte[size];
    int num = 0;
    // Loops because one read may return only part of the packet; a stream that ends early throws
    // EOFException instead of yielding a short array.
    while (num < size)
    {
      int n = in.read(b, num, size-num);
      if (n < 0)
        throw new EOFException();
      num += n;
    }
    
    download += size;
    return b;
  }

  public static String readStringPacket(InputStream in) throws IOException
  {
    return new String(readPacket(in), "UTF8");
  }

  public static String getHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      // Lookup failures give "unknown" instead of an exception.
      return "unknown";
    }
  }

  public static String getHostAddress()
  {
    try
    {
      return InetAddress.getLocalHost().getHostAddress();
    }
    catch (Exception e)
    {
      return "unknown";
    }
  }
}
