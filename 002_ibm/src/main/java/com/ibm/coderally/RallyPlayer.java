/*
 * Wraps an ICarLogic so the game and UI see a player with cached, sanitised identity values and
 * pre-rendered images. The first query of name, team, color, number or eligibility calls
 * initLocal. initLocal pulls all of them from the logic once and replaces missing or bad values
 * with defaults. init and move are passed straight through. createImages draws the number onto the
 * skin image for the car's color and renders the name as outlined text, using the shared Component
 * that setComponent must supply before any image is requested.
 */
package com.ibm.coderally;

import com.ibm.coderally.objects.Car;
import com.ibm.jgfw.IPlayer;
import com.ibm.jgfw.ui.util.Images;
import com.ibm.jgfw.ui.util.UIUtil;
import com.ibm.jgfw.util.Settings;
import com.ibm.jgfw.util.Trace;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

public class RallyPlayer implements IPlayer, ICarLogic 
{    
	/**
	 * Being transient, these fields are null after deserialisation.
	 */
	protected transient ICarLogic logic;	
	protected transient Image image;
	protected transient Image nameImage;
	protected transient int nameImageWidth;
	
  private static final String NA = "N/A";
	private static final Font nameFont = Settings.getFont("carNameFont");
	private static final Font numberFont = Settings.getFont("carNumberFont");
	
	/**
	 * Null and -1 mean not yet fetched; initLocal fills every field with a usable value.
	 */
	private String name =null;
	private String schoolName = null;
	private String number = null;
	private byte color = -1;
	private boolean isEligable;
	
	private static Component comp;

	public RallyPlayer(ICarLogic logic)
	{
		this.logic = logic;
	}
	
	public ICarLogic getCarLogic() { return logic; }
	public byte getColor() { if(color < 0) initLocal(); return color; }
	public String getNumber() { if(number == null) initLocal(); return number; }
	public String getName() { if(name == null) initLocal(); return name; }
	public String getTeamName() { if(schoolName == null) initLocal(); return schoolName; }
	/**
	 * The name field serves as the marker that initLocal has run.
	 */
	public boolean isEligable() { if(name == null) initLocal(); return isEligable; }
	
	
	private void initLocal()
	{
		try 
		{
			name = logic.getName();
			// A null or empty name becomes "N/A", and anything over 25 characters is cut to 25.
			if(name == null || name.length() == 0)
				name = NA;
			else if(name.length() > 25)
				name = name.substring(0, 25);
		} 
		catch(Throwable t) 
		{
			Trace.trace((byte)0, "Error calling getName()", t);
			name = NA;
		}

		try 
		{
			schoolName = logic.getTeamName();
			if(schoolName == null || schoolName.length() == 0)
				schoolName = NA;
			else if(schoolName.length() > 25)
				schoolName = schoolName.substring(0, 25);
		} 
		catch(Throwable t) 
		{
			Trace.trace((byte)0, "Error calling getSchoolName()", t);
			schoolName = NA;
		}

		try 
		{ 
			color = logic.getColor(); 
			// Valid colors are 0 to 5, matching the CAR_ constants.
			if(color < 0 || color > 5)
				color = CAR_YELLOW;
		}
		catch(Throwable t) 
		{ 
			Trace.trace((byte)0, "Error calling getColor()", t);
			color = CAR_YELLOW; 
		}
		try 
		{
			number = logic.getNumber(); 
			// PlayerCarLogic always yields two characters; any longer value falls back to "00".
			if(number == null || number.length() > 2)
				number = "00";
		} 
		catch (Exception e) 
		{
			number = "00";
		}
		// Unlike the calls above, this one is not guarded, so an exception propagates to the
		// caller.
		isEligable = logic.isEligable();
	}
	
	public Image getImage() { if(image == null) createImages(); return image; }

	/**
	 * This checks image rather than nameImage; createImages sets both together.
	 */
	public Image getNameImage() { if(image == null) createImages(); return nameImage; }

	/**
	 * This stays 0 until one of the image getters has run.
	 */
	public int getNameImageWidth() { return nameImageWidth; }

	protected void createImages() 
	{
		if(name == null) initLocal();
		int w = 53;
		int h = 73;									
		Image overlayImage = comp.createImage(w, h);
		
		Graphics2D  g = (Graphics2D)overlayImage.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, w+1, h+1);
		g.setColor(Color.black);
		g.setFont(numberFont);
		FontMetrics fm = g.getFontMetrics();
		String num = getNumber();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The number is centred at (26.75, 43.75): x is shifted by half the string width, and the
		// baseline is the centre minus half the line height plus the ascent.
		g.drawString(num, 26.75f-(fm.stringWidth(num)/2f), 43.75f-(fm.getHeight()/2f)+fm.getAscent());
		g.dispose();

		int c = getColor();
		image = Images.createOverlayImage(RallySkin.getImage(c), overlayImage);
		overlayImage.flush();
		
		String name = getName();
		Rectangle2D rect = nameFont.getStringBounds(name, new FontRenderContext(null, false, false));
		w = (int)rect.getWidth();
		h = (int)rect.getHeight();
		// The bounds' y is the negative ascent, so a is the baseline offset from the top.
		int a = (int)Math.abs(rect.getY());
		Image temp = comp.createImage(w+4,h+4);
		// There is a 2-pixel margin around the text; a 100-pixel name gives a half-width of 52.
		nameImageWidth = w/2 + 2;
		Graphics bg = temp.getGraphics();
		// The green fill is the colour createTransparentImage later turns transparent, so the name
		// text itself must not use green.
		bg.setColor (Color.green);
		bg.fillRect(0,0,w+5,h+5);			
		bg.setFont (nameFont);
		UIUtil.drawOutlineString(bg, 0, 2+a, name, Color.black, Color.white, UIUtil.ALIGN_LEFT);
		bg.dispose();
		nameImage = Images.createTransparentImage(temp, Color.green);
		temp.flush();
		
		try 
		{
			// Each image build ends with a 50 ms pause on the calling thread.
			Thread.sleep(50);
		} 
		catch (Exception e) 
		{
		}
	}
	
	public String toString() 
	{
		// The fields are tab-separated, and an ineligible player gets an extra " [ineligable]"
		// field before the logic.
		StringBuffer sb = new StringBuffer("Player: #");
		sb.append("\t");
		sb.append(getNumber());
		sb.append("\t");
		sb.append(getName());
		sb.append("\t");
		sb.append(getTeamName());
		if(!isEligable())
		{
			sb.append("\t");
			sb.append(" [ineligable]");
		}
		sb.append("\t");
		sb.append(logic);
		return sb.toString();
	}

	public void init(Car car, IRallyState state) 
	{
		logic.init(car, state);
	}

	public void move(Car car, IRallyState state) 
	{
		logic.move(car, state);
	}
	
	public static void setComponent(Component newComp)
	{
		// Static, so one component serves image creation for all players.
		comp = newComp;
	}
}
