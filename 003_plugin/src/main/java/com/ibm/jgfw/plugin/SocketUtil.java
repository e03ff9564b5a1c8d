package com.ibm.jgfw.plugin;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Random;

/**
 * Socket utilities. 
 */
public class SocketUtil {
    // attempts
    private static final int MAX_ATTEMPTS = 10;

    /**
     * Seeded from the clock, so each run tries a different sequence of ports.
     */
    private static final Random fgRandom = new Random(System.currentTimeMillis());

    /**
     * Finds and returns an unused port, or -1 if none can be found.
     * Port numbers must be in the range specified.
     */
    public static int findUnusedLocalPort(String host, int minPort, int maxPort) {
        // A refused connection means nothing listens there, so the port counts as unused; an
        // accepted one is closed and another port tried.
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            Socket s = null;
            int port = getRandomPort(minPort, maxPort);
            try {
                s = new Socket(host, port);
            } catch (ConnectException e) {
                return port;
            } catch (IOException e) {
                // try another port...
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns a random port in the given range.
     */
    private static int getRandomPort(int low, int high) {
        // Yields low up to just below high: with low 8000 and high 9000, a nextFloat of 0.5 gives
        // 8500.
        return (int) (fgRandom.nextFloat() * (high - low)) + low;
    }
}
