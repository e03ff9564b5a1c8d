/*
 * Loads classes parent-first, and only when the parent throws ClassNotFoundException does it look
 * for a .class file in three places in turn: under dir, under the output path named in dir's
 * .classpath file, and under dir's bin subdirectory. In secure mode each file must start with the
 * SECURE_INFO marker, and the bytes after it are complemented before defineClass. This undoes the
 * scrambling that Server's writeSecurePacket applies to the files it sends.
 */
package com.ibm.jgfw.internal.util;

import com.ibm.jgfw.util.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

public class SecureClassLoader extends ClassLoader {
	protected String dir;
	protected boolean secure;
	public static final byte[] SECURE_INFO=new byte[] { (byte)'I', (byte)'B', (byte)'M' };
	public SecureClassLoader(ClassLoader parent,String dir,boolean secure) {
		super(parent);
		// The trailing separator lets loadClassImpl and findOutputDir join relative names straight
		// onto dir.
		if (!dir.endsWith(File.separator)) this.dir=dir+File.separator;
		else this.dir=dir;
		this.secure=secure;
	}
	/**
	 * Returns null instead of throwing on any failure (missing file, missing marker, defineClass
	 * error), so loadClass can fall through to the next place.
	 */
	protected Class loadClassImpl(String baseDir,String name) {
		// Read the class and return its Class value
		Trace.trace((byte)2,"Loading "+name+" from "+baseDir);
		InputStream in=null;
		try {
			// For example, a.b.C becomes a/b/C on Unix, so the file read is baseDir+"a/b/C.class".
			String base=name.replace('.',File.separatorChar);
			in=new FileInputStream(baseDir+base+".class");
			// Read entire thing
			int bufsize=in.available();
			byte[] buffer=new byte[bufsize];
			int cur=0;
			while (in.available()>0) {
				cur+=in.read(buffer,cur,bufsize-cur);
			}
			// Ok -- need to verify security information.
			if (secure) {
				int off=SECURE_INFO.length;
				for (int i=0;i<off;i++) {
					if (buffer[i]!=SECURE_INFO[i]) throw new Exception("Security block");
				}
				// Expect things to be scrambled
				// UNscramble!
				for (int i=off;i<buffer.length;i++) {
					// -1-b is the bitwise complement of b, so 0x10 becomes 0xEF; doing it twice
					// gives the byte back.
					buffer[i]=(byte)(-1-buffer[i]);
				}
				// Defines the class from the bytes after the marker: offset 3, with a length of
				// cur minus 3.
				return defineClass(name,buffer,off,cur-SECURE_INFO.length);
			} else {
				return defineClass(name,buffer,0,cur);
			}
		} catch (Exception e) {
			Trace.trace((byte)1,"Error defining class",e);
			return null;
		} finally {
			try { if (in!=null) in.close(); } catch (Exception ee) { }
		}
	}
	/**
	 * Takes the first line of .classpath that contains kind="output" path="..." and tries
	 * loadClassImpl under baseDir plus that path; returns null if there is no such file or line,
	 * or no class is found there.
	 */
	protected Class findOutputDir(String baseDir,String name) {
		File cp=new File(baseDir+".classpath");
		if (!cp.exists()) return null;
		Trace.trace((byte)2,"Loading from .classpath");
		BufferedReader br=null;
		try {
			br=new BufferedReader(new FileReader(cp));
			String line=br.readLine();
			while (line!=null) {
				if (line.indexOf("kind=\"output\" path=\"")>=0) {
					break;
				}
				line=br.readLine();
			}
			if (line==null) return null;
			int st=line.indexOf("kind=\"output\" path=\"");
			if (st<0) return null;
			// 20 is the length of the searched text, so the substring starts at the path itself; a
			// line ending path="bin"/> leaves bin.
			line=line.substring(st+20,line.length());
			st=line.indexOf("\"");
			if (st<0) return null;
			line=line.substring(0,st);
			// Convert both kinds of separators to the platform's
			line=line.replace('/',File.separatorChar);
			line=line.replace('\\',File.separatorChar);
			Class ret=loadClassImpl(baseDir+line+File.separator,name);
			if (ret==null) return null;
			return ret;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				br.close();
			} catch (Exception e) { }
		}
	}
	public Class loadClass(String name) throws ClassNotFoundException {
		if (name==null) throw new ClassNotFoundException("Could not find null class");
		Trace.trace((byte)2,"Attempting to load class: "+name+" "+secure);
		ClassNotFoundException cfe=null;
		try {
			// A class the parent can load is never read from dir.
			return getParent().loadClass(name);
		} catch (ClassNotFoundException cfe2) {
			Trace.trace((byte)1,"Class not found in parent");
			cfe=cfe2;
		} catch (Exception ee) {
			Trace.trace((byte)4,"Error loading class",ee);
			// Any failure other than ClassNotFoundException returns null without searching dir.
			return null;
		}
		// Delegate
		Class ret=loadClassImpl(dir,name);
		if (ret!=null) return ret;
		// Look inside .classpath
		ret=findOutputDir(dir,name);
		if (ret!=null) return ret;
		// Attempt inside "bin":
		Trace.trace((byte)2,"Loading from bin");
		ret=loadClassImpl(dir+"bin"+File.separator,name);
		if (ret!=null) return ret;
		// Rethrows the parent's exception when none of the three places produced the class.
		throw cfe;
	}
}
