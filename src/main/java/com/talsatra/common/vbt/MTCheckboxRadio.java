package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MCheckboxRadio implements a simple radiobutton. Radiobuttons sharing the same group name
 * are mutually exclusive; without a group name it is drawn as a simple checkbox.
 *
 */

public class MTCheckboxRadio extends MTLabel implements KeyListener
{

	static final long serialVersionUID = -4939301284092717627L;
    /**
     * The map is static, so every instance with the same name joins one group, keyed by name to a
     * Vector of members. Only setGroupName locks it.
     */
    protected static Hashtable groups=new Hashtable();
	protected boolean selected, isBoxVisible=true, isEditable=true;
	protected String groupName=null;

	/**
	  * Create MCheckboxRadio and set its intern layout.
	  */
	public MTCheckboxRadio()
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
		if (this.selected!=selected)
		{	//state has changed !
			// resetGroup also calls setState(false) on this box. That is a no-op only because
			// selected is still false here. Assigning first would clear this box again. Other
			// members are cleared without any SELECTED, DESELECTED or STATECHANGED events.
			if (selected && groupName!=null) resetGroup();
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
	  * Sets the name of the group this checkbox belongs to. Use null or a blank name
	  * to get an independent checkbox.
	  *@param name The name of the group to join.
	  */
    public void setGroupName(String name)
    {
    	// mapping to groups Hashtable

    	String old_name=groupName;
    	// A whitespace-only name counts as no group, the same as null.
    	if (name!=null && name.trim().length()==0) groupName=null;
    	else groupName=name;
        synchronized (groups)
        {	// remove object from old groups Vector (if any)
            // The box leaves its old Vector before joining the new one. The old Vector stays in
            // the map even when empty.
            if (old_name!=null)
            {	Vector group=(Vector)groups.get(old_name);
                if (group!=null) group.removeElement(this);
            }
            if (groupName!=null)
            {	// add object to the new groups Vector (if any)
                Vector group=(Vector)groups.get(groupName);
                if (group==null) groups.put(groupName,group=new Vector());
                // The contains check makes calling again with the same name harmless.
                // applyConfiguration relies on this.
                if (!group.contains(this)) group.addElement(this);
            }
        }
        repaint();
    }
	/**
	  * Gets the name of the group this checkbox belongs to.
	  *@return The name of the group, or null.
	  */
	public String getGroupName() { return groupName; }

	public void setEditable(boolean isEditable) { this.isEditable=isEditable; }
	public boolean isEditable() { return isEditable; }


	public void mouseReleased(MouseEvent e)
	{	mvcomponent.requestFocus();
		// A grouped radio can only be selected by click, never cleared. An ungrouped one toggles.
		if ((groupName==null || !getState()) && isEditable) react(new MAWTEvent(this, "SETSTATE", "SETSTATE", new Boolean(!getState())));
    super.mouseReleased(e);
	}
	public void keyTyped(KeyEvent e)
	{	if (e.getKeyChar()==' ' && (groupName==null || !getState()) && isEditable) react(new MAWTEvent(this, "SETSTATE", "SETSTATE", new Boolean(!getState())));
	}
	public void keyPressed(KeyEvent e) { ; }
	public void keyReleased(KeyEvent e) { ; }
	public void resetGroup()
	{
        if (groupName!=null)
        try
        {	Vector group=(Vector)groups.get(groupName);
            for (int i=0;i<group.size();++i)
            ((MTCheckboxRadio)group.elementAt(i)).setState(false);
        } catch (Throwable e) {}
	}

    /**
     * Returns the selected checkbox of this group (or its name), or null if none is selected.
     */
    public Object getSelectedObject(boolean returnName)
    {
        // This box is checked first. Otherwise the first selected member in group order is
        // returned, or null when none is selected or there is no group.
        if (selected) return returnName ? getName() : this;
        if (groupName!=null)
        try
        {	Vector group=(Vector)groups.get(groupName);
            for (int i=0;i<group.size();++i)
            {	MTCheckboxRadio object=(MTCheckboxRadio)group.elementAt(i);
                if (object.getState()) return returnName ? object.getName() : object;
            }
        } catch (Throwable e) {}
		return null;
    }

	public void paint(Graphics gr)
	{	super.paint(gr);
		Dimension d=mvcomponent.getSize();
		int size=d.width>d.height ? d.height-6 : d.width-6;
		if (isBoxVisible)
		{	int offset=0;
			if (is3D())	offset=3;
			int double_offset=offset*2;
			if (groupName!=null)
			{// CHECKBOXRADIO
				gr.setColor(getBackground().brighter());
				// Each ring is split along the 60°/240° line. The outer and inner rings use the
				// bright and dark halves in opposite positions.
				gr.drawArc(3+offset, 3+offset, size-double_offset, size-double_offset, 60, -180);
				gr.drawArc(5+offset, 5+offset, size-double_offset-4, size-double_offset-4, 60, 180);
				gr.setColor(getBackground().darker());
				gr.drawArc(3+offset, 3+offset, size-double_offset, size-double_offset, 60, 180);
				gr.drawArc(5+offset, 5+offset, size-double_offset-4, size-double_offset-4, 60, -180);

				if (isActive && isEditable())
				{	gr.setColor(getForeground());
					// The focus ring runs between the outer and inner rings.
					gr.drawArc(4+offset, 4+offset, size-double_offset-2, size-double_offset-2, 0, 360);
				}
			}
			else
			{	// CHECKBOXSIMPLE
				gr.setColor(getBackground());
				gr.draw3DRect(3+offset, 3+offset, size-double_offset, size-double_offset, false);
				// The simple box here has an inner rect inset by 2. The focus rect at inset 1
				// appears only when active and editable.
				gr.draw3DRect(5+offset, 5+offset, size-4-double_offset, size-4-double_offset, true);
				if (isActive && isEditable())
				{	gr.setColor(getForeground());
					gr.draw3DRect(4+offset, 4+offset, size-2-double_offset, size-2-double_offset, true);
				}
			}
			if (selected)
			{	gr.setColor(getForeground());
				gr.setPaintMode();
				int[] x_array={6+offset,size/2+3,size-offset,size/2+3};
				int[] y_array={size/2,size-offset,6+offset,size/2+5};
				if (isEnabled()) gr.fillPolygon(x_array, y_array, 4);
				gr.drawPolygon(x_array, y_array, 4);
			}
		}
	}
	/**
	  * Returns an array containing all events this class wants to receive.
	  * This method should be overwritten in childclasses which want to receive
	  * additional events. <b>Don't forget to update your react-method as well!</b>
	  *@return An array containing all receivable events of MTCheckboxRadio or subclasses.
	  */
	public String[] getReceivableMAWTEvents()
	{	String[] ret=
		{ "SETGROUPNAME","GETGROUPNAME","SELECTED","DESELECTED","STATECHANGED",
		           "GETSTATE","GETSTATEASINTEGER","SETSTATE","RESETGROUP",
		  "GETSELECTEDNAME","GETSELECTEDOBJECT"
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
		else if (ev.eventname.equals("SETGROUPNAME"))
		{	if (ev.data!=null) setGroupName(ev.data.toString());
			else setGroupName(null);
		}
        else if (ev.eventname.equals("GETGROUPNAME"))
		{	react(ev, groupName);
			ev.data=groupName;
        	return;
		}
        else if (ev.eventname.equals("GETSELECTEDOBJECT"))
		{	Object data=getSelectedObject(false);
			react(ev, data);
			ev.data=data;
        	return;
		}
        else if (ev.eventname.equals("GETSELECTEDNAME"))
		{	Object data=getSelectedObject(true);
			react(ev, data);
			ev.data=data;
        	return;
		}
        else if (ev.eventname.equals("DESELECTED"))		setState(false);
        else if (ev.eventname.equals("RESETGROUP"))		resetGroup();
		else if (ev.eventname.equals("GETSTATE"))
		{	Object data=new Boolean(getState());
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

			// Unlike MTCheckbox, the follow-up events carry the original ev.data and are forwarded
			// with it.
			if (getState()) react(new MAWTEvent(this, "SELECTED", "SELECTED", ev.data), ev.data);
			else react(new MAWTEvent(this, "DESELECTED", "DESELECTED", ev.data), ev.data);
			if (!isChangedEventDisabled) react(new MAWTEvent(this, "STATECHANGED", "STATECHANGED", ev.data), ev.data);
		}
		else if (!ev.eventname.equals("STATECHANGED"))
		{	super.react(ev);
			return;
		}
		react(ev, ev.data);
	}
	public void applyConfiguration(Configuration config)
	{
		super.applyConfiguration(config);
		// Passing the current name removes and re-adds this instance in the static map, so the
		// field and the map agree after configuration.
		setGroupName(groupName); //for groups vector!
	}


}
