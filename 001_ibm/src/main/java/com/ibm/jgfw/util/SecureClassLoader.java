/*
 * A class loader that asks its parent first and, if the parent fails, reads .class files itself.
 * It tries, in order, a base directory, the output folder named in a .classpath file there, and
 * the bin subfolder. Each file is read whole and defined as is; if that fails and the file starts
 * with SECURE_INFO, the bytes after that header are inverted and defined instead. Each stage
 * returns null on failure so the next can try, and the parent's ClassNotFoundException is rethrown
 * when every stage misses.
 */
package com.ibm.jgfw.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Arrays;

public class SecureClassLoader extends ClassLoader {

	public static final byte SECURE_INFO[] = {
		'I', 'B', 'M'
	};

	protected String dir;
	public SecureClassLoader(ClassLoader parent, String dir) {
		super(parent);
		// The trailing separator lets callers append relative paths directly to dir.
		if(!dir.endsWith(File.separator))
			this.dir = dir+File.separator;
		else
			this.dir = dir;
	}

	/** 
	 * Attempts to load the class from the given path. If the class is not found
	 * or an error occurs, <code>null</code> is returned.
	 * @param baseDir the directory to load from
	 * @param className the name of the class
	 * @return the fully loaded class or <code>null</code>
	 */
	protected Class loadClassImpl(String baseDir, String className) {
		Trace.trace((byte) 2, "Loading "+className+" from "+baseDir);
		InputStream in = null;
		try {
			// Load the file
			String path = className.replace('.', File.separatorChar);
			in = new FileInputStream(baseDir+path+".class");
			// The buffer starts at 16 KiB and doubles each time it fills, e.g. a 40000-byte file
			// grows it to 32768 and then to 65536 bytes.
			int size = 16384;
			byte [] b = new byte[size];
			int index = 0;
			// Reading stops when available reports no more bytes; index then holds the byte count.
			while(in.available() > 0) {
				if(index == size)
					b = Arrays.copyOf(b, size *= 2);
				index += in.read(b, index, size-index);
			}
			Class cl = null;
			try {
				// Any failure to define the raw bytes falls through to the header check below.
				cl = defineClass(className, b, 0, index);
			} catch(Throwable t) {
                // No op
            }
			if(cl != null)
				return cl;

			size = SECURE_INFO.length;
			for(int i = 0; i < size; i++) {
                // A file that neither defines as is nor carries the header is rejected here and
                // ends as null.
                if (b[i] != SECURE_INFO[i]) {
                    throw new Exception("Security block");
				}
			}
			// decode this

			for(int i = size; i < b.length; i++)
				b[i] = (byte)-(b[i] + 1);

			// -(x+1) equals ~x in two's complement, so each byte after the header is bitwise
			// inverted, e.g. 0x00 becomes 0xFF. The class is defined from offset size, with the
			// header length removed from the count.
			return defineClass(className, b, size, index - SECURE_INFO.length);
		} catch(Throwable t) {
			Trace.trace((byte) 1, "Error defining class", t);
		} finally {
			try {
	            if (in != null)
		            in.close();				
			} catch(Exception e) {
			}
		}
		return null;
	}

	/**
	 * Finds the output folder in baseDir's .classpath and loads the class from that folder,
	 * relative to dir. Returns null when the file, the entry or the closing quote is missing.
	 */
	protected Class findOutputDir(String baseDir, String className) {
        File f = new File(baseDir+".classpath");
        if(!f.exists())
            return null;

        Trace.trace((byte) 2, "Loading from .classpath");
        BufferedReader br = null;
        try {
            // Find the output directory entry
            br = new BufferedReader(new FileReader(f));
            String line = br.readLine();
            while(line != null) {
                if(line.indexOf("kind=\"output\" path=\"") >= 0)
                    break;
                line = br.readLine();
            }
            // If no line matched, line is null here and the resulting exception is caught, giving
            // null.
            int index = line.indexOf("kind=\"output\" path=\"");
            if(index < 0) {
                return null;
            }
            // 20 is the length of the searched marker, so the substring starts at the path value;
            // e.g. kind="output" path="build/classes"/> yields build/classes after the cut at the
            // next quote.
            line = line.substring(index + 20, line.length());
            index = line.indexOf("\"");
            if(index < 0)
               return null;
            line = line.substring(0, index);
            // Both slash kinds are mapped to the platform separator so the path resolves on any
            // OS.
            line = line.replace('/', File.separatorChar);
            line = line.replace('\\', File.separatorChar);

            Class c = loadClassImpl(dir+line+File.separator, className);
            if(c != null)
                return c;
        } catch(Exception e) {
        } finally {
            try {
                br.close();
            } catch(Exception e) {
            }
        }
        return null;
    }

	/**
	 * Errors other than ClassNotFoundException, such as a runtime failure in the parent, are
	 * logged and give null rather than an exception.
	 */
	public Class loadClass(String className) throws ClassNotFoundException {
		if(className == null)
			throw new ClassNotFoundException("Could not find null class");
		Trace.trace((byte) 2, "Attempting to load class: "+className);
		try {
			return getParent().loadClass(className);
		} catch(ClassNotFoundException e) {
			Trace.trace((byte) 1, "Class not found in parent"); 
		    ClassNotFoundException cfe = e; // Preserve this

			// Load the file
			Class found = loadClassImpl(dir, className);
			if(found != null)
				return found;

            // Attempt to load using .classpath
            found = findOutputDir(dir, className);
            if(found != null)
                return found;

            // Attempt to load from bin
	        Trace.trace((byte) 2, "Loading from bin");
	        found = loadClassImpl(dir+"bin"+File.separator, className);

			if(found != null)
				return found;

			// Thrown from inside a catch clause, so it reaches the caller rather than the sibling
			// handler below.
			throw cfe;
		} catch(Exception e) {
			Trace.trace((byte) 4, "Error loading class", e);
		}
		return null;
	}
}
