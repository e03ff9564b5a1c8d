/*
 * Loads a player's RallyCar class through a SecureClassLoader and calls its methods by reflection,
 * each call on its own daemon SecureThread with a time limit. The name, team, color, init and move
 * calls all go through invoke, which returns false on a timeout. A timeout sets outOfMatch. After
 * that, queries return null or -1 and move does nothing until init runs again. Method handles are
 * looked up once into static fields shared by every instance, and each move call receives how long
 * the previous move took.
 */
package com.ibm.coderally;

import com.ibm.jgfw.internal.util.SecureClassLoader;
import com.ibm.jgfw.internal.util.SecureThread;
import com.ibm.jgfw.util.Trace;
import com.ibm.rally.Car;
import com.ibm.rally.ICar;

import java.lang.reflect.Method;
import java.net.InetAddress;

public class PlayerCarLogic implements ICarLogic
{
	/**
	 * Besides being the reflection target, this instance's hashCode is the last fallback in
	 * getNumber.
	 */
	Car car;
	private static final String CLASS_NAME = "RallyCar";
	
	/**
	 * Limits in milliseconds passed to Thread.join; they become 0 when time limits are off, and
	 * join(0) waits until the call returns.
	 */
	private static final int PROPERTY_TIMEOUT = 200;
	private static final int INIT_TIMEOUT = 1000;
	private static final int MOVE_TIMEOUT = 500;
	private static SecureThread thread;
	static Object returnObj;
	/**
	 * Set when any call exceeds its limit; only init clears it.
	 */
	private boolean outOfMatch = false;
	/**
	 * Wall-clock milliseconds the previous move took, thread startup included; -1 before the first
	 * move, and init does not reset it.
	 */
	private int lastMoveTime = -1;
	/**
	 * Never changed in this class, so isEligable() always reports true.
	 */
	private boolean isEligable = true;
	
	private String dir;
	private boolean noTimeLimits = false;
	boolean testing = false;

	private String number;

	/**
	 * If loading fails, the error is only traced and car stays unset; such a car sits out every
	 * match.
	 */
	public PlayerCarLogic(String dir, boolean isSecure)
	{
		try
		{
			this.dir = dir;
			SecureClassLoader scl = new SecureClassLoader(getClass().getClassLoader(), dir, isSecure);
			Class cla = scl.loadClass(CLASS_NAME);
			this.car = (Car)cla.newInstance();
		}
		catch(Exception e)
		{
			Trace.trace((byte)4, "Error loading Car from "+dir, e);
		}

		String tl = System.getProperty("timelimits");
		if("false".equals(tl))
			noTimeLimits = true;
		
		// Any value of rally.car turns on testing, so errors inside the player's methods are also
		// printed to stdout with a stack trace.
		String rallyCar = System.getProperty("rally.car");
		if(rallyCar != null)
			testing = true;

		// Lookups happen once; later constructions return early because initMethod is already set.
		initMethod();        
	}
	
	/**
	 * Looked up on the base Car type, so they apply to whatever subclass the loader produced.
	 */
	protected static Method initMethod, moveMethod, nameMethod, schoolMethod, colorMethod;
	
    private static void initMethod()
    {
        if(initMethod != null) return;
        Class clas = Car.class;
        try 
        {
            initMethod = clas.getMethod("initialize", null);
            // This parameter list must match the four-element argument array that move builds.
            moveMethod = clas.getMethod("move", new Class[] { int.class,
                boolean.class,
                ICar.class,
                ICar.class});
            nameMethod = clas.getMethod("getName", null);
            schoolMethod = clas.getMethod("getSchoolName", null);
            colorMethod = clas.getMethod("getColor", null); 
        } 
        catch (Exception e) 
        {
        	Trace.trace((byte)4, "Could not get Car methods", e);
        }
    }
    
    public boolean isEligable() { return isEligable; }
	public String getName()
	{
		if(outOfMatch)
			return null;
		
		// A call that throws still returns true with returnObj null, so the cast yields null
		// rather than removing the car.
		if(invoke(nameMethod, null, PROPERTY_TIMEOUT))
		{
			try 
			{
				return (String)returnObj;
			}
			catch (Exception e) 
			{
			}
		}
		else
			outOfMatch = true;

		return null;
	}

    protected String getHostname() {
        try 
        {
        	return InetAddress.getLocalHost().getHostName();
        }
        catch(Exception e) 
        {
        	return "unknown";
        }
    }
    
    public String getNumber() 
    {
    	if(number == null)
    	{
	    	String s = "";
	    	int num = -1;
	    	/** player class directory can end with /03 to specify a car number */
        	int size = dir.length();
        	// Only the last two characters of dir are scanned: "players/07" gives "07" and 7, and
        	// "team3" gives "3" and 3.
        	int start = Math.max(size - 2, 0);
        	for (int i = start; i < size; i++) 
        	{
	    		char c = dir.charAt(i);
	    		if(Character.isDigit(c))
	    			s += dir.charAt(i);            				
        	}
        	
        	try 
        	{
        		num = Integer.parseInt(s);
        	}
        	catch (Exception e) 
        	{
        	}
        	
	    	if(num == -1)
	    	{ // no number in the directory name, try the host name
	    		// All digits of the host name are used, so "lab-pc142" gives 142.
	    		String hostname = getHostname();
	            s = "";
	            if(hostname != null)
	            {
	            	size = hostname.length();
	    	    	for (int i = 0; i < size; i++)
	            		if (Character.isDigit(hostname.charAt(i)))
	            			s += hostname.charAt(i);
	            }

	            try 
	            {
	            	num = Integer.parseInt(s);
	            }
	            catch(Exception e) 
	            {
	            	num = -1;
	            }
	    	}
	    	
	    	if(num == -1 && car != null)
	    		num = car.hashCode();
				
            try 
            {
	            // The value is folded into 0..99 and padded to two digits: 142 becomes 42 and then
	            // "42", and 7 becomes "07".
	            if(num < 0) num = Math.abs(num);   		            	
	            if(num > 99) num = num%100;
            	
	            if(num < 10)
	            	number = "0"+num;
	            else
	            	number = ""+num;
            }
            catch(Exception e) 
            {
            	number = "00";
            }
    	}
    	
        return number;
    }

	
	public String getTeamName()
	{
		if(outOfMatch)
			return null;
		if(invoke(schoolMethod, null, PROPERTY_TIMEOUT))
		{
			try 
			{
				return (String)returnObj;
			}
			catch (Exception e) 
			{
			}
		}
		else
			outOfMatch = true;
		return null;
	}
	public byte getColor() 
	{
		if(outOfMatch)
			return -1;
		
		if(invoke(colorMethod, null, PROPERTY_TIMEOUT))
		{
			try 
			{
				// If the call threw, returnObj is null, the unboxing throws, and the catch falls
				// through to -1.
				return ((Byte)returnObj).byteValue();
			}
			catch (Exception e) 
			{
			}
		}
		else
			outOfMatch = true;
		return -1;
	}

    /**
     * Runs method on car in a fresh thread and waits up to timeout; it returns false only when the
     * thread is still alive after the wait.
     */
    private boolean invoke(final Method method, final Object args[], int timeout) 
    {
    	try 
    	{
    		if(noTimeLimits == true) timeout = 0;
    		// The result goes through the static returnObj and thread fields, so only one invoke
    		// may run at a time across all instances. A call that throws leaves it null.
    		returnObj = null;
    		thread = new SecureThread("Player invoke()") {
      		public void run() 
	        	{ 
	        		try 
	        		{
	        			returnObj = method.invoke(car, args); 
					}
	        		catch(Exception e) 
	        		{
	        			Trace.trace((byte)1, "invoke() error: "+ PlayerCarLogic.this + " " +
	        					method.getName()+" "+e.getMessage());
	        			if(testing)
	        			{
							System.out.println("Error invoking "+method.getName()+"(): "+e.getMessage());
							e.printStackTrace();
	        			}
					}
	        	} 
	        };
	
	        try 
	        {
	        	// A stalled player thread will not keep the JVM running.
	        	thread.setDaemon(true); // do not prevent process end.
	        	thread.start();    
	        	thread.join(timeout); // wait until finish or timeout
	        	if (thread.isAlive()) 
	            { 
	        		Trace.trace((byte)3,"Player timeout "+this  + " " + method.getName());
	        		// The stalled thread is stopped, and the false result tells the caller to take
	        		// the car out of the match.
	        		thread.stop();
		            return false;
	            } 
	            else
	            	return true;
	        } 
	        catch(Exception e) 
	        {
	        	Trace.trace((byte)4, "Error invoke()ing method: "+ method.getName(), e);
	        	// A failure while starting or waiting is traced and counted as success, so the car
	        	// stays in.
	        	return true;
	        }    
		} 
	    finally 
	    {
		    // Runs on every exit path, including the timeout return.
		    thread = null;
		}
    }

	public void init(com.ibm.coderally.objects.Car targetObject, IRallyState state)
	{
		if(car == null)
			return;
		car._implInit(state, targetObject);
		int timeout = INIT_TIMEOUT;
		// A car that timed out in an earlier match gets a fresh start here.
		outOfMatch = false;
		if(!invoke(initMethod, null, timeout))
			outOfMatch = true;
	}
	
	public void move(com.ibm.coderally.objects.Car targetObject, IRallyState state)
	{
		if(car == null)
			return;
		// This runs even for a car already out of the match, before the outOfMatch check.
		car._implInit(state, targetObject);
		if(outOfMatch)
			return;
		
		
		int timeout = MOVE_TIMEOUT;
		long time = System.currentTimeMillis();
		// The arguments are the previous move's duration, whether the car hit a wall, and the car
		// and spare tire it hit, boxed for Method.invoke.
		if(!invoke(moveMethod, new Object[]{ new Integer(lastMoveTime),
			new Boolean(targetObject.getHasHitWall()),
				targetObject.getHitCar(),
				targetObject.getHitSpareTire() }, timeout))
		{
			outOfMatch = true;
		}
		// This includes thread creation and the join wait, so it can exceed the player's own run
		// time.
		lastMoveTime = (int)(System.currentTimeMillis()-time);
	}

	public String toString() 
	{
		return "Logic["+dir+"]";
	}
}
