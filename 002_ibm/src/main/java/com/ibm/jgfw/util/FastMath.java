/*
 * Precomputed sine, cosine and tangent values for each whole degree, together with bearing,
 * distance and line-segment intersection helpers.
 */
package com.ibm.jgfw.util;

public class FastMath {

	//radian
	public final static double RAD = 57.295779513;

	private static double sin[] = new double[360];
	private static double cos[] = new double[360];
	
	private static double dt[] = new double[360];
	
	static {
		for (int f=0; f<360; f++) {
			double h = f / RAD;
			double s = Math.sin(h);
			double c = Math.cos(h);
			// Table values are rounded to float precision.
			sin[f] = (float)s;
			cos[f] = (float)c;
			dt[f] = (float)(s / c);
		}
	}

	public static double sin(int bearing) {
		// The bearing must be from 0 to 359; any other value throws an index exception.
		return sin[bearing];
	}
	
	public static double cos(int bearing) {
		return cos[bearing];
	}
	
	public static double toRadians(int bearing) { 
		// (180 + b)/RAD + PI equals b in radians plus 2π; for example, 0 gives 2π.
		return (180.0d + (double) bearing)/ RAD + Math.PI; 
	}
		
	public static int getBearing(double dx, double dy) {
		double b = Math.atan2(dx, dy);
		// atan2(dx, dy) measures the angle from the +y axis. For example, dx=0, dy=1 gives 180,
		// and dx=1, dy=0 gives 90.
		return 180 - (int)(b * RAD);
	}
	
	public static float getDistance(double dx, double dy) {
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	public static double getSqrDistance(double x, double y) {
		return x * x + y * y;
	}
	
	public static boolean linesCross(double x1, double y1, double dx1, double dy1, double x2, double y2, double dx2, double dy2) {
		// Parallel segments (zero denominator) never count as crossing; otherwise c and d are the
		// positions along each segment and must both lie between 0 and 1.
		double denominator = dy2 * dx1 - dx2 * dy1;
		if (denominator == 0) {
			return false;
		}
		double c = ((x2 - x1) * dy1 - (y2 - y1) * dx1) / denominator;
		if (c < 0 || c > 1) {
			return false;
		}

		if (dx1 != 0) {
			double d = (x2 - x1 + c * dx2) / dx1;
			if (d < 0 || d > 1) {
				return false;
			}
		} else {
			double d = (y2 - y1 + c * dy2) / dy1;
			if (d < 0 || d > 1) {
				return false;
			}
		}

		return true;
	}

}
