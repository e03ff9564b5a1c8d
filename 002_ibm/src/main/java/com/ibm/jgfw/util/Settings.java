/*
 * Reads typed values from one lazily loaded properties resource, preferring an OS-prefixed key
 * over the plain key. The prefix is "win_" when os.name contains "win", and "linux_" for every
 * other name. The font, color and int getters parse the looked-up text; on any failure they trace
 * the error and return null, or -1 for int.
 */
package com.ibm.jgfw.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class Settings {
	
	private static Properties props;
	
	private static String OS;
	static {
		String os = System.getProperty("os.name");
		if (os.toLowerCase().indexOf("win") >= 0) {
			OS = "win_";	
		} else {
			OS = "linux_";
		}		
	}
	
	public static final Font getFont(String id) {
		try {
			String fontSettings = getById(id);				
						
			Map fontAttributeMap = new HashMap();
			
			StringTokenizer st = new StringTokenizer(fontSettings, ",");
			String fontName = st.nextToken().trim();
			String fontStyle = st.nextToken().trim();
			String fontSize = st.nextToken().trim();
	
			fontAttributeMap.put(TextAttribute.FAMILY, fontName);
			fontAttributeMap.put(TextAttribute.FAMILY, fontName);
			if (fontStyle.indexOf("B")>=0) {
				fontAttributeMap.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);		
			}
			if (fontStyle.indexOf("C")>=0) {
				fontAttributeMap.put(TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED);
			}
			if (fontStyle.indexOf("I")>=0) {
				fontAttributeMap.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
			}
			fontAttributeMap.put(TextAttribute.SIZE, new Float(fontSize));
					
			return new Font(fontAttributeMap);
					
		} catch (Exception e) {
			Trace.trace((byte) 3, "Could not load font: "+id, e);
			return null;
		}		
	}
			
	public static final Color getColor(String id) {
		try {
			String colorSettings = getById(id);				
						
			StringTokenizer st = new StringTokenizer(colorSettings, ",");
			String r = st.nextToken().trim();
			String g = st.nextToken().trim();
			String b = st.nextToken().trim();			
					
			// Each component must be from 0 to 255; an out-of-range value makes Color throw, which
			// yields null.
			return new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
					
		} catch (Exception e) {
			Trace.trace((byte) 3, "Could not load color: "+id, e);
			return null;
		}		
	}

	public static final int getInt(String id) {
		try {
			String intString = getById(id);				
						
			// A missing key makes trim throw, so the result is -1.
			return Integer.parseInt(intString.trim());
					
		} catch (Exception e) {
			Trace.trace((byte) 3, "Could not load int: "+id, e);
			return -1;
		}		
	}

	public static final String getById(String id) {
		try {
			// For example, id "font" on Windows looks up "win_font" first and falls back to
			// "font".
			String value = (String) getProperties().get(OS+id);
			if (value != null) {
				return value;
			}
			value = (String) getProperties().get(id);
			return value;
		} catch (Exception e) {
			return null;
		}		
	}

	public static final Properties getProperties() {
		if (props==null) {
			Trace.trace((byte) 2, "Loading settings");
			props = new Properties();
			try {
				// The resource is read through the system class loader. If it is missing or
				// unreadable, the error is traced and the empty Properties object is kept, so
				// loading is not retried.
				InputStream in = ClassLoader.getSystemResourceAsStream("META-INF/settings.properties");
				try {
					props.load(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Trace.trace((byte) 3, "Could not load settings", e);
			}
		}
		return props;
			
		
	}

}
