package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * MTCheckbox is a simple checkbox label. It can join an MTCheckboxGroup, in which only one
 * checkbox is selected at a time.
 */

public class MTCheckbox extends MTLabel implements KeyListener
{

	static final long serialVersionUID = -4939301284092717627L;
	protected boolean selected, isBoxVisible=true, isEditable=true;
	protected MTCheckboxGroup group;

	public MTCheckbox()
	{	mvcomponent.addKeyListener(this);
		setFocusTraversable(true);
		setInternLayout(2);

	}
	/**
	  * Set the selection state of the checkbox.
	  *@param selected If true the checkbox has the state selected.
	  */
	public void setState(boolean selected)
	{
		// Repaint and group notification happen only on an actual change.
		if (this.selected!=selected)
		{	//state has changed !
			// Only a switch to selected involves the group, which sends SETSTATE "false" to every
			// other member, so at most one stays selected. Turning a box off leaves the others
			// unchanged.
			if (selected && group!=null) group.setActiveCheckbox(this);
			this.selected=selected;
			repaint();
		}
		else
			this.selected=selected;
	}
	/**
	  * Get the selection state of the checkbox.
	  *@return selected If true the checkbox has the state selected.
	  */
	public boolean getState() { return selected; }


	public void setBoxVisible(boolean isBoxVisible) { this.isBoxVisible=isBoxVisible; }
	public boolean isBoxVisible() { return isBoxVisible; }

	/**
	  * Sets the checkbox-group this checkbox belongs (or does not belong
     * to anymore) to. Use null as group to get an independent checkbox.
	  *@param group The checkbox-group to join.
	  */
	public void setCheckboxGroup(MTCheckboxGroup group) { this.group=group; }
	/**
	  * Gets the checkbox-group this checkbox belongs to.
	  *@return group The checkbox-group this checkbox belongs to.
	  */
	public MTCheckboxGroup getMCheckboxGroup() { return group; }
	public void setEditable(boolean isEditable) { this.isEditable=isEditable; }
	public boolean isEditable() { return isEditable; }


	public void mouseReleased(MouseEvent e)
	{	mvcomponent.requestFocus();
		// Inside a group a click can only select, never clear, so the selected member stays
		// selected. Going through react rather than setState also fires SELECTED or DESELECTED and
		// STATECHANGED.
		if ((group==null || !getState()) && isEditable) react(new MAWTEvent(this, "SETSTATE", "SETSTATE", new Boolean(!getState())));
    super.mouseReleased(e);
	}
	public void keyTyped(KeyEvent e)
	{	if (e.getKeyChar()==' ' && (group==null || !getState()) && isEditable) react(new MAWTEvent(this, "SETSTATE", "SETSTATE", new Boolean(!getState())));
	}
	public void keyPressed(KeyEvent e) { ; }
	public void keyReleased(KeyEvent e) { ; }

	public void paint(Graphics gr)
	{	super.paint(gr);
		Dimension d=mvcomponent.getSize();
		// The box side is the smaller component side minus 6. For example, 40x20 gives 14.
		int size=d.width>d.height ? d.height-6 : d.width-6;
		if (isBoxVisible)
		{	int offset=0;
			if (is3D())	offset=3;
			int double_offset=offset*2;
			// CHECKBOXSIMPLE
			gr.setColor(getBackground());
			// In 3D mode the box moves in by 3 and shrinks by 6. With size 14 the outer rect is at
			// (6,6) and 8 wide.
			gr.draw3DRect(3+offset, 3+offset, size-double_offset, size-double_offset, false);
			if (isActive && isEditable()) gr.setColor(getForeground());
			gr.draw3DRect(4+offset, 4+offset, size-2-double_offset, size-2-double_offset, true);

			if (selected)
			{	gr.setColor(getForeground());
				gr.setPaintMode();
				// This is the check mark. With size 20 and offset 0: x {6,13,20,13}, y
				// {10,20,6,15}.
				int[] x_array={6+offset,size/2+3,size-offset,size/2+3};
				int[] y_array={size/2,size-offset,6+offset,size/2+5};
				// A disabled box shows only the outline of the mark.
				if (isEnabled()) gr.fillPolygon(x_array, y_array, 4);
				gr.drawPolygon(x_array, y_array, 4);
			}
		}
	}
	/**
	  * Returns an array containing all events this class wants to receive.
	  * This method should be overwritten in childclasses which want to receive
	  * additional events. <b>Don't forget to update your react-method as well!</b>
	  *@return An array containing all receivable events of MTCheckbox or subclasses.
	  */
	public String[] getReceivableMAWTEvents()
	{	String[] ret=
		{ "SETGROUP","SELECTED","DESELECTED","STATECHANGED",
		           "GETSTATE","GETSTATEASINTEGER","SETSTATE"
		};
		//get parent list
		String[] other=super.getReceivableMAWTEvents();
		//merge both list
 		ret=(String[])Tools.concatenate(other,ret);
    	return ret;
	}
	/**
	  * This method is invoked, when an MAWTEvent comes in which this class wants to receive.
 	  * This method should be overwritten in childclasses which want to receive
	  * additional events.
	  *@param ev The event object that is delivered.
	  *@see #getReceivableMAWTEvents
	  */
	public void react(MAWTEvent ev)
	{	if (ev.eventname.equals("SELECTED"))
		{	setState(true);
		}
		else if (ev.eventname.equals("SETGROUP"))
		{	if (ev.data==null || ev.data instanceof MTCheckboxGroup) setCheckboxGroup((MTCheckboxGroup)ev.data);
		}
		else if (ev.eventname.equals("DESELECTED"))		setState(false);
		else if (ev.eventname.equals("GETSTATE"))
		{	Object data=new Boolean(getState());
        	// The answer is both passed on and written into ev.data, so the sender can read it
        	// from the event.
        	react(ev, data);
        	ev.data=data;
        	return;
		}
		else if (ev.eventname.equals("GETSTATEASINTEGER"))
		{	Object data=getState() ? "1" : "0";
        	react(ev, data);
        	ev.data=data;
        	return;
		}
		else if (ev.eventname.equals("SETSTATE") && ev.data!=null)
		{	String data=ev.data.toString().trim();
			// "0" and "1" are accepted besides "true" and "false"
			if (data.equals("0")) setState(false);
	      	else if (data.equals("1")) setState(true);
	      	else setState(Boolean.valueOf(data).booleanValue());

			// The follow-up events go back through react. There setState finds no change, so no
			// repaint happens, and the event is forwarded at the end. Unlike MTCheckboxRadio, they
			// carry null as data.
			if (getState()) react(new MAWTEvent(this, "SELECTED", "SELECTED", null));
			else react(new MAWTEvent(this, "DESELECTED", "DESELECTED", null));
			if (!isChangedEventDisabled) react(new MAWTEvent(this, "STATECHANGED", "STATECHANGED", null));
		}
		else if (!ev.eventname.equals("STATECHANGED"))
		{	super.react(ev);
			return;
		}
		react(ev, ev.data);
	}


}
