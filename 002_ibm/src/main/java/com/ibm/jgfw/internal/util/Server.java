/*
 * Runs a blocking TCP server that collects each team's files and sends back every other team's
 * files. The constructor calls start, which first loads saved team directories into the static
 * code map and then accepts connections forever, each served by an AcceptThread on its own thread.
 * A client sends length-prefixed packets: team name, version, game, locale and one more that is
 * ignored, and then receives "OK". It then sends a file count followed by name and content pairs,
 * which are written under tournament/<team> and backup/<team>/<time>. The filtered files replace
 * that team's entry in code, and the reply carries every other team's files, scrambled and
 * prefixed with SECURE_INFO.
 */
package com.ibm.jgfw.internal.util;

import com.ibm.jgfw.util.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Server {
	protected String directory,backupDir;
	protected int port;
	/**
	 * Static and shared by all accept threads; it maps a team name to a map of relative file name
	 * to bytes, and both the update and the send loop lock on it.
	 */
	protected static Map code=new HashMap();
	/**
	 * Names the backup folder for each upload; 14:05:09 formats as 14-05.09.
	 */
	protected static final SimpleDateFormat sdf=new SimpleDateFormat("HH-mm.ss");
	class AcceptThread implements Runnable {
		public Socket socket;
		/**
		 * Writes a 3-byte little-endian length and then the data; 300 bytes gives the header 44,
		 * 1, 0.
		 */
		private void writePacket(OutputStream out,byte[] buf) throws IOException {
			int sz=buf.length;
			out.write(sz%256);
			out.write((sz/256)%256);
			out.write(sz/65536);
			out.write(buf);
		}
		private void writeSecurePacket(OutputStream out,byte[] buf) throws IOException {
			byte[] s=SecureClassLoader.SECURE_INFO;
			// The length counts the marker as well, so a 10-byte file is announced as 13 bytes.
			out.write((s.length+buf.length)%256);
			out.write(((s.length+buf.length)/256)%256);
			out.write((s.length+buf.length)/65536);
			out.write(s);
			// Scramble
			byte[] newbuf=new byte[buf.length];
			for (int i=0;i<buf.length;i++) {
				newbuf[i]=(byte)(-1-buf[i]);
			}
			out.write(newbuf);
		}
		private byte[] readPacket(InputStream in) throws IOException {
			// 3-byte little-endian length header, then the data
			int a=in.read();
			int b=in.read();
			int c=in.read();
			// The header bytes 44, 1, 0 give 44+1*256 = 300.
			int len=a+b*256+c*256*256;
			byte[] buf=new byte[len];
			int gotten=in.read(buf);
			// read can return fewer bytes than asked for, so the loop keeps reading until len
			// bytes are in.
			while (gotten<len) {
				gotten+=in.read(buf,gotten,len-gotten);
			}
			return buf;
		}
		public void run() {
			String time=sdf.format(new Date());
			String from=socket.getInetAddress().toString();
			Trace.trace((byte)1,"Socket connection from: "+from+" at "+time);
			try {
				InputStream in=socket.getInputStream();
				// Read team name
				byte[] bbuf=readPacket(in);
				String team=new String(bbuf,"UTF8");
				// Drops the first six characters of the name packet; the rest names the team's
				// directories.
				team=team.substring(6);
				Trace.trace((byte)2,"Getting code from: "+from+" - "+team);
				// Read version
				bbuf=readPacket(in);
				String version=new String(bbuf,"UTF8");
				// Read game
				bbuf=readPacket(in);
				String game=new String(bbuf,"UTF8");
				// Read locale
				bbuf=readPacket(in);
				String locale=new String(bbuf,"UTF8");
				Trace.trace((byte)2,"Info: "+version+"/"+game+"/"+locale);
				// Read and discard the next packet
				bbuf=readPacket(in);
				// Send OK response
				OutputStream out=socket.getOutputStream();
				bbuf="OK".getBytes("UTF8");
				writePacket(out,bbuf);
				// Read in the archive
				File f=new File(directory);
				f=new File(f,team);
				// Canonical-path checks reject team names such as ../x that would resolve outside
				// tournament, and the same applies to backup below.
				if (!isInside(new File(directory),f)) throw new IOException("Invalid team name: "+team);
				File teamDir=f;
				File backupTeamDir=new File(backupDir,team);
				if (!isInside(new File(backupDir),backupTeamDir)) throw new IOException("Invalid team name: "+team);
				if (!f.exists()) f.mkdirs();
				// The file count is one byte, so an upload holds at most 255 files.
				int num=in.read();
				Map hash=new HashMap();
				for (int i=0;i<num;i++) {
					// Get filename
					bbuf=readPacket(in);
					String name=new String(bbuf,"UTF8");
					Trace.trace((byte)2,"> "+name+" -> "+getFileName(directory+File.separator+team,name));
					// Read contents
					bbuf=readPacket(in);
					// Only files that pass filter are shared with other teams, but every file is
					// still written to disk.
					if (filter(name)) hash.put(name,bbuf);
					// Save to appropriate directory
					// Attach to filename
					f=new File(getFileName(directory+File.separator+team,name));
					if (!isInside(teamDir,f)) throw new IOException("Invalid file name: "+name);
					File pp=f.getParentFile();
					if (!pp.exists()) pp.mkdirs();
					FileOutputStream fout=new FileOutputStream(f);
					fout.write(bbuf);
					fout.close();
					// Also in backup directory
					f=new File(getFileName(backupDir+File.separator+team+File.separator+time,name));
					if (!isInside(backupTeamDir,f)) throw new IOException("Invalid file name: "+name);
					pp=f.getParentFile();
					if (!pp.exists()) pp.mkdirs();
					fout=new FileOutputStream(f);
					fout.write(bbuf);
					fout.close();
				}
				synchronized (code) {
					code.put(team,hash);
				}
				// Now send all the other code
				synchronized (code) {
				try {
					// The team's own entry is already in code, hence size minus one.
					int sz=Math.max(0,code.size()-1);
					Trace.trace((byte)2,"Sending "+sz+" teams code to: "+from+" - "+team);
					// The team count and each per-team file count are each sent as a single byte.
					out.write(sz);
					Iterator it=code.keySet().iterator();
					while (it.hasNext()) {
						String key=(String)it.next();
						if (team.equals(key)) continue; // Skip own files
						bbuf=key.getBytes("UTF8");
						writePacket(out,bbuf);
						Map t=(Map)code.get(key);
						out.write(t.size());
						Iterator it2=t.keySet().iterator();
						while (it2.hasNext()) {
							String k=(String)it2.next();
							writePacket(out,k.getBytes("UTF8"));
							byte[] b=(byte[])t.get(k);
							writeSecurePacket(out,b);
						}
					}
				} catch (Exception ee) { 
					Trace.trace((byte)4,"Error pushing teams out",ee);
				}
				// Closing the socket's output stream also closes the socket.
				try { if (out!=null) out.close(); } catch (Exception ee) { } }
			} catch (Exception e) {
				Trace.trace((byte)4,"Error on thread",e);
			}
			try {
				socket.close();
			} catch (Exception e) {
				Trace.trace((byte)4,"Error closing socket",e);
			}
			Trace.trace((byte)2,"Done connection from: "+from);
		}
	}
	/**
	 * Never returns while the server runs, because start loops on accept and only exits on
	 * failure.
	 */
	public Server(String directory,int port) {
		if (!directory.endsWith(File.separator)) directory=directory+File.separator;
		// A directory of /data gives /data/tournament and /data/backup.
		this.directory=directory+"tournament";
		this.backupDir=directory+"backup";
		this.port=port;
		start();
	}
	/**
	 * Adding the separator keeps /a/tournament2 from counting as inside /a/tournament.
	 */
	private static boolean isInside(File base,File f) throws IOException {
		String b=base.getCanonicalPath();
		String p=f.getCanonicalPath();
		if (p.equals(b)) return true;
		if (!b.endsWith(File.separator)) b=b+File.separator;
		return p.startsWith(b);
	}
	/**
	 * Chooses the files shared with other teams: names under the excluded package prefix, names
	 * starting with '.', and .java sources are dropped, and everything else is kept. For example,
	 * /Foo.class is kept and Foo.java is dropped.
	 */
	private static boolean filter(String name) {
		if (name==null) return false;
		String tname=name.replace('\\','/');
		if (tname.startsWith("/")) tname=tname.substring(1);
		if (tname.startsWith("com/ibm/rally/")) return false;
		if (tname.startsWith(".")) return false;
		if (name.endsWith(".class")) return true;
		if (name.endsWith(".java")) return false;
		return true;
	}
	/**
	 * On Unix, ("t/team", "\a\B.class") gives t/team/a/B.class.
	 */
	protected static String getFileName(String teamDir,String file) {
		// Convert file/dir separators
		teamDir=teamDir.replace('/',File.separatorChar);
		teamDir=teamDir.replace('\\',File.separatorChar);
		file=file.replace('/',File.separatorChar);
		file=file.replace('\\',File.separatorChar);
		// Attach to filename
		if (!teamDir.endsWith(File.separator)) teamDir=teamDir+File.separator;
		if (file.startsWith(File.separator)) file=file.substring(1);
		return teamDir+file;
	}
	protected String getHostname() {
		try {
			InetAddress addr=InetAddress.getLocalHost();
			return addr.getHostName();
		} catch (Exception e) {
			return "unknown";
		}
	}
	protected void start() {
		try {
			Trace.trace((byte)0,"Starting server on port "+port);
			// First read the entire code archive
			reload();
			ServerSocket sock=new ServerSocket(port);
			Trace.trace((byte)0,"Server ready on "+getHostname()+":"+port);
			while (true) {
				// Each connection gets its own thread, so a slow client does not hold up accept.
				Socket s1=sock.accept();
				AcceptThread at=new AcceptThread();
				Thread thread=new Thread(at);
				at.socket=s1;
				thread.start();
			}
		} catch (Exception e) {
			Trace.trace((byte)4,"Server failure",e);
		}
		Trace.trace((byte)0,"Server stopped");
	}
	/**
	 * Recursively adds plain files; a null from listFiles ends that branch.
	 */
	protected void getFiles(List files,File dir) {
		File[] f=dir.listFiles();
		if (f==null) return;
		int num=f.length;
		for (int i=0;i<num;i++) {
			Trace.trace((byte)2,"File: "+f[i]);
			if (f[i].isDirectory()) getFiles(files,f[i]);
			else files.add(f[i]);
		}
	}
	/**
	 * Rebuilds code from each tournament/<team> directory before any accept thread exists; a team
	 * that fails to load is logged and skipped.
	 */
	protected void reload() {
		File f=new File(directory);
		File[] files=f.listFiles();
		if (files==null) return;
		int num=files.length;
		for (int i=0;i<num;i++) {
			Trace.trace((byte)1,"Looking at "+files[i].getAbsolutePath());
			try {
				if (files[i].isDirectory()) {
					String key=files[i].getName();
					Trace.trace((byte)1,"Preloading from: "+key);
					int len=files[i].getAbsolutePath().length();
					// Go through and read in each file
					Map hash=new HashMap();
					List arr=new ArrayList();
					getFiles(arr,files[i]);
					int arSize=arr.size();
					for (int j=0;j<arSize;j++) {
						File match=(File)arr.get(j);
						FileInputStream fin=new FileInputStream(match.getAbsolutePath());
						int s=(int)match.length();
						byte[] buf=new byte[s];
						int off=0;
						while (off<s) {
							off+=fin.read(buf,off,s-off);
						}
						fin.close();
						// Keeps the leading separator, so /data/tournament/t/a/B.class becomes
						// /a/B.class, which filter accepts after stripping the slash.
						String fname=match.getAbsolutePath().substring(len);
						Trace.trace((byte)1," > "+match.getAbsolutePath()+" "+fname);
						if (filter(fname)) hash.put(fname,buf);
					}
					code.put(key,hash);
				}
			} catch (Exception e) {
				Trace.trace((byte)4,"Error during reloading",e);
			}
		}
	}
}
