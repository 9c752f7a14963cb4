package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * A scroll bar component.
 */
public class MTScrollBar extends MVisibleComponent implements AdjustmentListener
{	
	
	static final long serialVersionUID = 5609020837094876096L;

	/**
	 * Every value change reaches adjustmentValueChanged and so becomes a SENDVALUE event.
	 */
	public MTScrollBar()
	{
		super();
		mvcomponent =  new MTScrollBarIntern();
		((MTScrollBarIntern)mvcomponent).addAdjustmentListener(this);
		((MTScrollBarIntern)mvcomponent).addMouseListener(this);
	}

	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#getReceivableMAWTEvents()
	 */
	public String[] getReceivableMAWTEvents()
	{
		// These names follow the superclass events in the returned list.
		String[] ret = { "GETVALUE","SETVALUE","SENDVALUE","SETMAXVALUE" };
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other,ret);
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MAWTComponentInterface#react(com.talsatra.common.awt.MAWTEvent)
	 */
	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("GETVALUE") || ev.eventname.equals("SENDVALUE"))
		{
			Integer i = new Integer(((MTScrollBarIntern)mvcomponent).getValue());
			// The value is passed on before ev.data is set. During propagation ev.data still holds
			// the old data; the caller sees the value in ev.data after react returns.
			react(ev,i);
			ev.data = i;
		}
		else if (ev.eventname.equals("SETVALUE") && ev.data !=  null)
		{
			// Non-numeric data leaves the value unchanged without notice. The event is still
			// passed on with its original data.
			try
			{
				((MTScrollBarIntern)mvcomponent).setValue(Integer.parseInt(ev.data.toString()));
				repaint();
			}
			catch(Exception exc) {}
			react(ev,ev.data);
		}
		else if (ev.eventname.equals("SETMAXVALUE"))
		{
			// Null or non-numeric data throws inside the try and the maximum stays unchanged. The
			// event is still passed on.
			try
			{
				setMaximum(Integer.parseInt(ev.data.toString()));
			}
			catch(Exception exc) {}
			react(ev,ev.data);
		}
		else
			super.react(ev);
	}
	
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// The event carries no data; react fills in the current value for SENDVALUE.
		react(new MAWTEvent(this,null,"SENDVALUE",null));
	}
	
	/**
	 * Sets whether the scrollbar is vertical
	
	 * @param vertical true for a vertical scrollbar, false for a horizontal one
	 */
	public void setVertical(boolean vertical)
	{
		if (vertical)
			((MTScrollBarIntern)mvcomponent).setOrientation(JScrollBar.VERTICAL);
		else
			((MTScrollBarIntern)mvcomponent).setOrientation(JScrollBar.HORIZONTAL);
	}
	
	/**
	 * Checks whether  the scrollbar is vertical
	
	 * @return Returns whether the scrollbar is vertical 
	 */
	public boolean isVertical()
	{
		// Every orientation other than VERTICAL counts as horizontal.
		if (((MTScrollBarIntern)mvcomponent).getOrientation() == JScrollBar.VERTICAL)
			return true;
		return false;
	}
	
	/**
	 * Sets the unit increment.
	
	 * @param inc The value to be set.
	 */
	public void setUnitIncrement(int inc)
	{
		((MTScrollBarIntern)mvcomponent).setUnitIncrement(inc);
	}
	 
	/**
	 * Returns unit increment
	
	 * @return Returns unit increment
	 */
	public int getUnitIncrement()
	{
		return ((MTScrollBarIntern)mvcomponent).getUnitIncrement();
	}
	
	/**
	 * Sets the block increment.
	
	 * @param inc The value to be set.
	 */
	public void setBlockIncrement(int inc)
	{
		((MTScrollBarIntern)mvcomponent).setBlockIncrement(inc);
	}
	 
	/**
	 * Returns block increment
	
	 * @return Returns block increment
	 */
	public int getBlockIncrement()
	{
		return ((MTScrollBarIntern)mvcomponent).getBlockIncrement();
	}
	
	/**
	 * Sets the maximum value
	
	 * @param inc The value to be set.
	 */
	public void setMaximum(int inc)
	{
		((MTScrollBarIntern)mvcomponent).setMaximum(inc);
	}
	 
	/**
	 * Returns maximum value
	
	 * @return Returns maximum value
	 */
	public int getMaximum()
	{
		return ((MTScrollBarIntern)mvcomponent).getMaximum();
	}
	
	/**
	 * Sets the minimum value
	
	 * @param inc The value to be set.
	 */
	public void setMinimum(int inc)
	{
		((MTScrollBarIntern)mvcomponent).setMinimum(inc);
	}
	 
	/**
	 * Returns minimum  value
	
	 * @return Returns minimum value
	 */
	public int getMinimum()
	{
		return ((MTScrollBarIntern)mvcomponent).getMinimum();
	}
	
	/**
	 * Sets the visible amount
	
	 * @param inc The value to be set.
	 */
	public void setVisibleAmount(int inc)
	{
		((MTScrollBarIntern)mvcomponent).setVisibleAmount(inc);
	}
	 
	/**
	 * Returns visible amount.
	
	 * @return Returns visible amount
	 */
	public int getVisibleAmount()
	{
		return ((MTScrollBarIntern)mvcomponent).getVisibleAmount();
	}
	
	/**
	 * Sets whether the component is transparent (filled with background color)
	   or not.
	 
	 */    
	public void setTransparent(boolean isTransparent) 
	{
		((MTScrollBarIntern)mvcomponent).setTransparent(isTransparent);
	}
	
	/**
	 * Returns whether the component is transparent.
	 
	 * @return Returns whether the component is transparent.
	 */
	public boolean isTransparent() 
	{
		return ((MTScrollBarIntern)mvcomponent).isTransparent();
	}
	    
	/**
	 * Sets whether triangle is filled
     
	 */    
	public void setFillTriangleEnabled(boolean     isFillTriangleEnabled) 
	{
		((MTScrollBarIntern)mvcomponent).setFillTriangleEnabled(isFillTriangleEnabled);
	}

	/**
	 * Returns whether triangle is filled
     
	 * @return Returns whether triangle is filled
	 */
	public boolean isFillTriangleEnabled() 
	{
		return ((MTScrollBarIntern)mvcomponent).isFillTriangleEnabled();
	}
    
	/**
	 * Sets triangle height
     
	 */    
	public void setTriangleHeight(int triangleHeight) 
	{
		((MTScrollBarIntern)mvcomponent).setTriangleHeight(triangleHeight);
	}
    
	/**
	 * Returns triangle height
	
     *  @return Returns triangle height
	 */
	public int getTriangleHeight() 
	{
		return ((MTScrollBarIntern)mvcomponent).getTriangleHeight();
	}
    
	/**
	 * Sets the value
	
	 * @param value The value to be set.
    */
	public void setValue(int value) 
	{
		((MTScrollBarIntern)mvcomponent).setValue(value);
	}
    
	/**
	 * Returns the value
	
	 * @return Returns the value
	 */
	public int getValue() 
	{
		return ((MTScrollBarIntern)mvcomponent).getValue();
	}
    
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#applyConfiguration(com.talsatra.common.tnmcore.Configuration)
	 */
	public void applyConfiguration(Configuration config)
	{
		// Mouse wheel handling is set up only after the superclass has applied the configuration.
		super.applyConfiguration(config);
		((MTScrollBarIntern)mvcomponent).initializeMouseWheel();
	}

}
