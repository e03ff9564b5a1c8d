/*
 * Checks that SecureClassLoader, given a parent loader and a folder, loads a class whose file is
 * larger than 16384 bytes.
 */
package com.ibm.jgfw.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The class loader the games use to load a player's class from its folder.
 */
public class SecureClassLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void loadsAClassFileLargerThan16K() throws Exception {
		File dir = tmp.newFolder();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 20000; i++)
			text.append('x');
		File source = new File(dir, "Big.java");
		FileOutputStream out = new FileOutputStream(source);
		// A 20000-character string constant makes the compiled class file exceed 16384 bytes;
		// compiling it needs a JDK at test time.
		out.write(("public class Big { public String text = \"" + text + "\"; }").getBytes("UTF-8"));
		out.close();
		// Zero is the compiler's success code, and the size check makes sure the file really
		// crosses 16K.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		assertTrue(new File(dir, "Big.class").length() > 16384);

		Class c = new SecureClassLoader(getClass().getClassLoader(), dir.getPath()).loadClass("Big");
		assertEquals("Big", c.getName());
	}
}
