/*
 * Holds one frame of a rally game as an array of track objects plus a parallel array of proxy
 * objects, and builds each following frame from the one before. The first constructor picks a
 * random checkpoint route, random fuel and spare-tire depot spots and car start slots, wraps each
 * object in a proxy and calls each player's logic init with its car and this state. move() creates
 * the next state, which carries the previous object references forward, lets each one update or
 * drop out, calls each object's move and then applies car physics. throwTire and oilSpill append
 * objects during a step, the getters hand out proxies by object kind, and getPoints reports
 * scores.
 */
package com.ibm.coderally;

import com.ibm.coderally.objects.Car;
import com.ibm.coderally.objects.CheckPoint;
import com.ibm.coderally.objects.FuelDepot;
import com.ibm.coderally.objects.IRallyObject;
import com.ibm.coderally.objects.OilSpill;
import com.ibm.coderally.objects.ProxyCar;
import com.ibm.coderally.objects.ProxyObject;
import com.ibm.coderally.objects.ProxySpareTire;
import com.ibm.coderally.objects.SpareTire;
import com.ibm.coderally.objects.SpareTireDepot;
import com.ibm.jgfw.IState;
import com.ibm.rally.ICar;
import com.ibm.rally.IObject;
import com.ibm.rally.ISpareTire;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/*
 * Contains and creates all of the state objects.  Each call to move()
 * produces the next state.
 */
public class RallyState implements IState, IRallyState
{
    
    private static final long   serialVersionUID = 2003L;
    /**
     * Fixed capacity of both the object and proxy arrays in every state after the first; every
     * scan in this class runs over this many slots.
     */
    private static final int MAX_OBJECTS           = 120;
    private static final int NUM_FUEL_DEPOT        = 3;
    private static final int NUM_SPARE_TIRE_DEPOT  = 3;
    
    // Number of frames (states) per game.
    protected static final int    NUM_FRAMES             = 600;
    
    // To randomize startup locations.
    protected static final Point[] FUEL_DEPOT_LOCATIONS = 
    {   new Point( 663, 510 ),
        new Point( 260, 144 ),
        new Point( 806,  46 ),
        new Point(  60, 468 ),
        new Point( 468, 264 ),
        new Point( 877, 296 ),
        new Point( 241, 384 )
    };
    
    /**
     * Fourteen candidate spots; three distinct ones are drawn per game by getRandomInts.
     */
    protected static final Point[] TIRE_DEPOT_LOCATIONS =
    {   new Point( 262,  39 ),
        new Point( 134, 172 ),
        new Point(  31, 379 ),
        new Point( 375, 346 ),
        new Point( 425, 170 ),
        new Point( 470, 426 ),
        new Point( 817, 521 ),
        new Point( 962, 392 ),
        new Point( 986, 169 ),
        new Point( 667,  65 ),
        new Point( 818, 189 ),
        new Point( 657, 269 ),
        new Point( 749, 383 ),
        new Point( 213, 515 )
    };
   
    /**
     * Twenty-five checkpoint positions; a route refers to them by index, so one spot can serve
     * several routes.
     */
    protected static final Point[] CHECKPOINT_LOCATIONS =
    {   new Point( 297,  68 ),  // 0
        new Point( 449, 131 ),  // 1
        new Point( 554, 214 ),  // 2
        new Point( 629, 345 ),  // 3
        new Point( 714, 458 ),  // 4
        new Point( 865, 465 ),  // 5
        new Point( 942, 343 ),  // 6
        new Point( 935, 184 ),  // 7
        new Point( 792, 120 ),  // 8
        new Point( 655, 193 ),  // 9
        new Point( 539, 309 ),  // 10
        new Point( 416, 407 ),  // 11
        new Point( 255, 460 ),  // 12
        new Point( 111, 399 ),  // 13
        new Point(  79, 254 ),  // 14
        new Point( 141, 109 ),  // 15
        new Point( 339, 151 ),  // 16
        new Point( 472,  57 ),  // 17
        new Point( 654,  80 ),  // 18
        new Point( 755, 196 ),  // 19
        new Point( 719, 368 ),  // 20
        new Point( 615, 470 ),  // 21
        new Point( 427, 498 ),  // 22
        new Point( 325, 391 ),  // 23
        new Point( 299, 277 )   // 24
    };
    
    // Routes through the checkpoints.
    protected static final List routes = new ArrayList();
    /**
     * Ten routes in five pairs, each odd-numbered route being the exact reverse of the one before
     * it, so the same path can be driven either way; lengths range from 14 to 18 checkpoints.
     */
    static
    {
        // Each route is an array of checkpoint indexes.
        int[] route;
        
        route = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};        
        routes.add(route);
        
        route = new int[] { 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};
        routes.add(route);
        
        route = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 23, 24, 16};        
        routes.add(route);
        
        route = new int[] { 16, 24, 23, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1};
        routes.add(route);
        
        route = new int[] { 12, 13, 14, 15, 0, 1, 2, 3, 21, 22, 23, 24, 16, 17, 18, 9, 10, 11};
        routes.add(route);
        
        route = new int[] { 11, 10, 9, 18, 17, 16, 24, 23, 22, 21, 3, 2, 1, 0, 15, 14, 13, 12};
        routes.add(route);
        
        route = new int[] { 17, 18, 8, 7, 6, 5, 4, 21, 22, 12, 13, 14, 15, 0};
        routes.add(route);
        
        route = new int[] { 0, 15, 14, 13, 12, 22, 21, 4, 5, 6, 7, 8, 18, 17};
        routes.add(route);
        
        route = new int[] { 0, 1, 2, 9, 8, 7, 6, 5, 4, 3, 10, 11, 12, 13, 14, 15};
        routes.add(route);
        
        route = new int[] { 15, 14, 13, 12, 11, 10, 3, 4, 5, 6, 7, 8, 9, 2, 1, 0};
        routes.add(route);        
    }

    
    // The static state.
    public static final Random rand;
    static
    {
        rand        = new Random();
        // Seeding from the clock gives a different layout each run; this single generator is
        // shared by every state and by getRandomInts.
        rand.setSeed( System.currentTimeMillis() );
    }
    
    // Instance variables - all state data.
    protected IRallyObject[]  objects;
    /**
     * Proxy at slot i always wraps the object at slot i, so the getters can find an object by type
     * and return the proxy at the same index.
     */
    protected ProxyObject[]   proxy;
    
    /**
     * Next free slot; throwTire and oilSpill write here and advance it.
     */
    protected int                           index                       = 0;
    /**
     * Frame number: 0 for the initial state and one more for each state made by move().
     */
    protected int                           count                       = 0;

    /**
     * Chosen once in the range 0 to 359 and copied unchanged into every later state.
     */
    protected int                           smokeHeading                = 0;

    
    /*
     * Constructor for initial setup.
     */
    public RallyState( RallyPlayer[] players )
    {
        this.smokeHeading = rand.nextInt( 360 );
        this.objects = new IRallyObject[MAX_OBJECTS];
        int index = 0;

        // Add checkpoints.
        int size = routes.size();
        // One of the ten routes is picked at random; its checkpoints occupy the first slots of the
        // object array.
        int route = rand.nextInt( size );
        int[] nums = (int[])routes.get( route );
        size = nums.length;
        CheckPoint cp;
        for ( int i = 0; i < size; ++i )
        {
            // Each checkpoint gets its position in the route, the route length and a random value
            // below CheckPoint.MAX_COUNT.
            cp = new CheckPoint( i, size, rand.nextInt( CheckPoint.MAX_COUNT ) );
            cp.setPosition( CHECKPOINT_LOCATIONS[nums[i]].x, CHECKPOINT_LOCATIONS[nums[i]].y );
            this.objects[index++] = cp;            
        }
        
        // Add fuel depots.
        nums = getRandomInts( NUM_FUEL_DEPOT, FUEL_DEPOT_LOCATIONS.length );
        FuelDepot fd;
        for ( int i = 0; i < NUM_FUEL_DEPOT; ++i )
        {
            fd = new FuelDepot( rand.nextInt( FuelDepot.MAX_COUNT ) );
            fd.setPosition( FUEL_DEPOT_LOCATIONS[nums[i]].x, FUEL_DEPOT_LOCATIONS[nums[i]].y );
            this.objects[index++] = fd;            
        }

        // Add tire depots.
        nums = getRandomInts( NUM_SPARE_TIRE_DEPOT, TIRE_DEPOT_LOCATIONS.length );
        SpareTireDepot std;
        for ( int i = 0; i < NUM_SPARE_TIRE_DEPOT; ++i )
        {
            std = new SpareTireDepot( rand.nextInt( SpareTireDepot.MAX_COUNT ) );
            std.setPosition( TIRE_DEPOT_LOCATIONS[nums[i]].x, TIRE_DEPOT_LOCATIONS[nums[i]].y );
            this.objects[index++] = std;            
        }
               
        // Add cars for each player.
        int playerStart = index;
        size = players.length;
        // Draws one distinct start slot out of 22 per player, so at most 22 players can be placed;
        // with more, getRandomInts returns null.
        nums = getRandomInts( size, 22 );
        Car car;
        for ( int i = 0; i < size; ++i )
        {
            car = new Car( players[i] );
            car.setHeading( rand.nextInt( 360 ) );
            // Slot n maps to grid cell n*2 in a grid nine cells wide and 100 pixels apart: n=5
            // gives 10, so x=105+1*100=205 and y=80+1*100=180; n=21 gives 42, so x=705 and y=480.
            car.setPosition( 105 + nums[i]*2%9*100, 80 + nums[i]*2/9*100 );
            this.objects[index++] = car;            
        }
        
        // Create proxy objects.
        this.proxy = new ProxyObject[index];
        
        for ( int i = 0; i < index; ++i )
        {
            if ( this.objects[i] instanceof Car )
            {                
                this.proxy[i] = new ProxyCar();
            }
            else
            {
                this.proxy[i] = new ProxyObject();
            }
            this.proxy[i]._setImpl( this.objects[i] );
        }
        
        // Initialize all players.
        ICarLogic logic;
        // Cars were stored in player order from playerStart, so players[i] is given the car at
        // playerStart+i.
        for ( int i = 0; i < size; ++i )
        {
            logic = players[i].getCarLogic();
            logic.init( (Car)this.objects[playerStart+i], this );
        }        
        
    }
    

    /*
     * Constructor for moving to the next state.
     */
    public RallyState( RallyState state )
    {
        this.objects = new IRallyObject[MAX_OBJECTS];
        this.proxy = new ProxyObject[MAX_OBJECTS];

        // Chains the frame counter that move() checks against NUM_FRAMES.
        this.count = state.count + 1;
        this.smokeHeading = state.smokeHeading;
        
        // Copy the existing objects, compacting out empty slots.
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            // Slots emptied in the previous step are dropped here, so live objects are packed from
            // slot 0 and index ends up as their count, ready for new tires or oil.
            if ( state.objects[i] != null )
            {
                this.objects[this.index] = state.objects[i];
                this.proxy[this.index++] = state.proxy[i];
            }            
        }

        // Update the objects.
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null )
            {
                // moveObject may return a different object or null; a null leaves the slot empty,
                // and it is compacted out in the next state.
                this.objects[i] = this.objects[i].moveObject( this );
            }
            
            if ( this.objects[i] != null )
            {
                // Retargets the existing proxy at the updated object, so a proxy held by player
                // code keeps tracking the same slot's object.
                this.proxy[i]._setImpl( this.objects[i] );
            }            
        }
        
        // Get player moves.
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null )
            {
                this.objects[i].move( this );
            }
        }

        // Apply physics to the cars.
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null && (this.objects[i] instanceof Car) )
            {
                ((Car)this.objects[i]).physics();
            }
        }
    }

    /**
     * Places a new tire at the next free slot with its own spare-tire proxy; advance() is called
     * once right after positioning, before it is stored.
     */
    public void throwTire( Car owner, double x, double y, int heading, double power )
    {
        SpareTire st = new SpareTire( owner, power, heading );
        st.setPosition( x, y );
        st.advance();
        this.objects[this.index] = st;
        this.proxy[this.index] = new ProxySpareTire();
        this.proxy[this.index]._setImpl( st );
        this.index++;
    }
    
    public void oilSpill( double x, double y )
    {
        // New oil spills are ignored once 85 or more slots are in use.
        if ( this.index > 84 )
        {
            return;
        }
        
        OilSpill os = new OilSpill();
        os.setPosition( x, y );
        this.objects[this.index] = os;
        this.proxy[this.index] = new ProxyObject();
        this.proxy[this.index]._setImpl( os );
        this.index++;
    }
    
    /*
     * Returns the next state, or null after the last frame.
     */    
    public IState move()
    {        
        // States are numbered 0 through 599, so returning null at 599 ends the game after
        // NUM_FRAMES states in total.
        if ( this.count == NUM_FRAMES - 1 )
        {
            return null;
        }        

        return new RallyState( this );        
    }

    /**
     * Collects every car in this state whose equals does not match the given car; the list holds
     * the real Car objects, not proxies.
     */
    public List getOtherCars( Car car )
    {
        List list = new ArrayList();   
        
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof Car) )
            {
                if ( !this.objects[i].equals( car ) )
                {
                    list.add( this.objects[i] );
                }                
            }
        }
        
        return list;
    }

    /**
     * Same filter as getOtherCars but returns the proxies at the matching slots.
     */
    public List getOtherCarsProxy( ICar car )
    {
        List list = new ArrayList();   
        
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof Car) )
            {
                if ( !this.objects[i].equals( car ) )
                {
                    list.add( this.proxy[i] );
                }                
            }
        }
        
        return list;
    }

    
    /**
     * Returns the proxy in the first slot holding a car equal to the given one, or null if none
     * matches.
     */
    public ProxyCar getCarProxy( Car car )
    {        
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof Car)
                    && this.objects[i].equals( car ) )
                {
                return (ProxyCar)this.proxy[i];
            }
        }
        
        return null;
    }

    /**
     * Finds the car in this state that equals the given car, or null; the returned object is the
     * one stored here, not the argument.
     */
    public Car getSameCar( Car car )
    {        
        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null
                    && (this.objects[i] instanceof Car) 
                    && this.objects[i].equals( car ) )
            {
                return (Car)this.objects[i];
            }
        }
        return null;
    }

    /**
     * Returns the fuel depot proxies in slot order; the array is empty if there are none.
     */
    public IObject[] getFuelDepots()
    {
        List list = new ArrayList();        

        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof FuelDepot) )
            {
                list.add( this.proxy[i] );
            }
        }
        
        IObject[] objs = new IObject[ list.size() ];
        list.toArray( objs );
        
        return objs;
    }

    /**
     * Checkpoints were stored first and in route order, so the returned proxies come back in route
     * order as long as none are removed.
     */
    public IObject[] getCheckpoints()
    {
        List list = new ArrayList();        

        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof CheckPoint) )
            {
                list.add( this.proxy[i] );
            }
        }
        
        IObject[] objs = new IObject[ list.size() ];
        list.toArray( objs );
        
        return objs;
    }

    public IObject[] getSpareTireDepots()
    {
        List list = new ArrayList();        

        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof SpareTireDepot) )
            {
                list.add( this.proxy[i] );
            }
        }
        
        IObject[] objs = new IObject[ list.size() ];
        list.toArray( objs );
        
        return objs;
    }

    /**
     * Tires are created only by throwTire, so this array is empty until a tire has been thrown and
     * stays on the board.
     */
    public ISpareTire[] getSpareTires()
    {
        List list = new ArrayList();        

        for ( int i = 0; i < MAX_OBJECTS; ++i )
        {
            if ( this.objects[i] != null 
                    && (this.objects[i] instanceof SpareTire) )
            {
                list.add( this.proxy[i] );
            }
        }
        
        ISpareTire[] objs = new ISpareTire[ list.size() ];
        list.toArray( objs );
        
        return objs;
    }
        
    /**
     * Makes two passes over all slots, one to size the array and one to fill it, so scores appear
     * in slot order; empty slots fail the instanceof test.
     */
    public int[] getPoints()
    {
        // Count how many points to return.
        int count = 0;
        int size = this.objects.length;
        for ( int i = 0; i < size; ++i )
        {
            if ( this.objects[i] instanceof ICar )
            {
                ++count;
            }            
        }

        int[] points = new int[ count ];

        // Fill the array.
        count = 0;
        ICar car;
        for( int i = 0; i < size; ++i )
        {
            if ( this.objects[i] instanceof ICar )
            {
                car = (ICar)this.objects[i];
                // A score is the car's points plus a tenth of its fuel in integer division: 3
                // points with 257 fuel gives 3 + 25 = 28.
                points[count++] = car.getPoints() + car.getFuel()/10;
            }
        }
        
        return points;
    }
    
    public int getCount()
    {
        return this.count;
    }
    
    /**
     * Picks num distinct values in the range 0 to max-1 by drawing at random and discarding
     * repeats; it returns null when num exceeds max, since that many distinct values cannot exist.
     */
    protected static int[] getRandomInts( int num, int max )
    {
        if ( num > max )
        {
            return null;
        }
        
        int[] ran = new int[num];
        int n;
        boolean used;
        
        for ( int i = 0; i < num; )
        {
            n = rand.nextInt( max );
            used = false;
            // Linear check against the values kept so far; a repeat leaves i unchanged so the draw
            // is retried: num 3, max 7 with draws 4, 4, 1, 6 yields 4, 1, 6.
            for ( int j = 0; !used && j < i; ++j )
            {
                if ( ran[j] == n )
                {
                    used = true;
                }
            }
            
            if ( !used )
            {
                ran[i++] = n;
            }
            
        }
        
        return ran;       
    }
    
    public String toString()
    {
        return new StringBuffer("RallyState ").append( this.count ).toString();
    }
    
}
