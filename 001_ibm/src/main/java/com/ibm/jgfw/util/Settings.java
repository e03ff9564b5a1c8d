/*
 * Reads fonts, colors, integers and strings from a properties resource that is loaded on first use
 * and cached statically. getById is the single lookup path. It prefers a key with an OS prefix
 * chosen at class load, win_ on Windows and linux_ otherwise, and falls back to the bare key. The
 * typed getters parse the comma-separated value and return null or -1 when a key is missing or a
 * value is malformed, logging the parse error.
 */
package com.ibm.jgfw.util;

import com.ibm.jgfw.internal.Game;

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
        // Any os.name containing win, in any case, gets the Windows prefix.
        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().indexOf("win") >= 0) // windows
            OS = "win_";
        else // everything that isn't windows
            OS = "linux_";
    }

    public static final Font getFont(String id) {
        try {
            String s = getById(id);
            if(s == null)
                return null;
            Map map = new HashMap();
            StringTokenizer st = new StringTokenizer(s, ",");
            String fontName = st.nextToken().trim();
            String fontStyle = st.nextToken().trim();
            String fontSize = st.nextToken().trim();

            map.put(TextAttribute.FAMILY, fontName);
            map.put(TextAttribute.FAMILY, fontName);
            if(fontStyle.indexOf("B") >= 0)
                map.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            if(fontStyle.indexOf("C") >= 0)
                map.put(TextAttribute.WIDTH, TextAttribute.WIDTH_CONDENSED);
            if(fontStyle.indexOf("I") >= 0)
                map.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
            map.put(TextAttribute.SIZE, new Float(fontSize));

            return new Font(map);
        } catch(Exception e) {
            Trace.trace((byte) 3, "Could not load font: "+id, e);
            return null;
        }
    }

    /**
     * Expects three integers r, g, b, each from 0 to 255, e.g. "255, 128, 0"; fewer tokens or an
     * out-of-range value make the method return null.
     */
    public static final Color getColor(String id) {
        try {
            String s = getById(id);
            if(s == null)
                return null;
            StringTokenizer st = new StringTokenizer(s, ",");
            String r = st.nextToken().trim();
            String g = st.nextToken().trim();
            String b = st.nextToken().trim();

            return new Color(Integer.parseInt(r), Integer.parseInt(g), Integer.parseInt(b));
        } catch(Exception e) {
            Trace.trace((byte) 3, "Could not load color: "+id, e);
            return null;
        }
    }

    /**
     * -1 stands for both missing and unparsable values, so it cannot be told apart from a stored
     * -1.
     */
    public static final int getInt(String id) {
        try {
            String s = getById(id);
            if(s == null)
                return -1;
            return Integer.parseInt(s.trim());
        } catch(Exception e) {
            Trace.trace((byte) 3, "Could not load int: "+id, e);
            return -1;
        }
    }

    /**
     * E.g. on Windows the id "board.size" is looked up as "win_board.size" first.
     */
    public static final String getById(String id) {
        try {
            // OS specific overrides general
            String s = (String)getProperties().get(OS + id);
            if(s != null)
                return s;
            s = (String)getProperties().get(id);
            return s;
        } catch(Exception e) {
            return null;
        }
    }
    
    public static final Properties getProperties() {
        if(props == null) {
            Trace.trace((byte) 2, "Loading settings");
            // props is assigned before loading, so a missing or unreadable resource leaves an
            // empty set cached that is never reloaded.
            props = new Properties();
            InputStream in = null;
            try {
                in = Game.getResourceAsStream("META-INF/settings.properties");
                props.load(in);
            } catch(Exception e) {
                Trace.trace((byte) 3, "Could not load settings", e);
            } finally {
				try { in.close(); } catch(Exception e) { }
            }
        }
        return props;
    }
}
