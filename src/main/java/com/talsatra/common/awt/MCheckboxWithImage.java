package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

/**
 * The <code>MCheckboxWithImage</code> class implements a 
 * checkbox graphic combined with a label image only.<br>
 * To show or hide the checkbox graphic, use the method
 * <code>setBoxVisible(boolean)</code><br>
 */
public class MCheckboxWithImage extends MLabelWithImage implements KeyListener {
    protected boolean             selected;
    protected boolean             isBoxVisible=true;
    protected boolean             isEditable=true;
	protected MCheckboxGroup      group;
    static final long serialVersionUID = -1842077390013724668L;

	public MCheckboxWithImage() { 
        mvcomponent.addKeyListener(this);
        setInternLayout(2);
	}

    public void setState(boolean selected) {
        if (isEditable) {
    		// The group is told on every selection, even if this box was already selected, so the
    		// other members are always deselected. A non-editable box ignores both its state and
    		// the group.
    		if (selected && group!=null) group.setActiveCheckbox(this);
	        if (this.selected!=selected) {
		        this.selected=selected;
        	    // Repaints only on a real change.
        	    repaint();
	        } else this.selected=selected;
        }
    }

    public boolean getState() {
    	return selected;
    }

    public void setBoxVisible(boolean isBoxVisible) {
    	this.isBoxVisible=isBoxVisible;
    }

    public boolean isBoxVisible() {
    	return isBoxVisible;
    }

    public void setCheckboxGroup(MCheckboxGroup group) {
    	this.group=group;
    }

    public MCheckboxGroup getMCheckboxGroup() {
    	return group;
    }

    public void setEditable(boolean isEditable) {
    	this.isEditable=isEditable;
    }

    public boolean isEditable() {
    	return isEditable;
    }

	public void mouseReleased(MouseEvent e) {
    	// Inside a group, releasing the mouse on a selected box does nothing, so the only way to
    	// change the selection is to pick another member. Outside a group the click toggles the
    	// state.
    	if ((group==null ||  !getState()) && isEditable) react(new MAWTEvent(this,null,"SETSTATE",new Boolean(!getState())));
    	super.mouseReleased(e);
	}

    /**
     * This component listens to the SPACE key.
     */
	public void keyTyped(KeyEvent e) {
        // The toggle goes through SETSTATE, so the usual events fire and setState's editable check
        // applies.
        if (e.getKeyChar()==' ' && (group==null || !getState())) react(new MAWTEvent(this,null,"SETSTATE",new Boolean(!getState())));
    }

	public void keyPressed(KeyEvent e) {}

	public void keyReleased(KeyEvent e) {}

    /**
     * The checkbox is drawed at the left inner side of the component,
     * if the box is set to be visible.
     */
	public void paint(Graphics gr) {
        super.paint(gr);
    	Dimension d = mvcomponent.getSize();        
        // The box side is the smaller dimension minus 6. Example: 20x100 gives 14, with a sunken
        // frame at 3,3 and a raised one inside.
        int size = d.width>d.height?d.height-6:d.width-6;
        if (isBoxVisible) {
	    	gr.setColor(getBackground());
    	    gr.draw3DRect(3,3,size,size,false);
		    gr.draw3DRect(4,4,size-2,size-2,true);
    	    if (selected) {
	    	    gr.setColor(getForeground());
		        gr.setPaintMode();
        		// Tick polygon for size 14: x {6,10,14,10}, y {7,14,6,12}. It is filled only when
        		// enabled, but the outline is always drawn.
        		int[] x_array={6,size/2+3,size,size/2+3};
		        int[] y_array={size/2,size,6,size/2+5};
		        if (isEnabled()) gr.fillPolygon(x_array,y_array,4);
        	    gr.drawPolygon(x_array,y_array,4);
    	    }
        }
	}

    /**
     * Returns the list of the receivable events.  An event is a
     * message with a name and an optional data.<br>
     * The following events are supported:<br>
     * <code>SETGROUP</code> Links the checkbox to a group. Make sure,
     * that the group object is already build before using this 
     * method!<br>
     * <code>SELECTED</code> Sets the state of the component to selected<br>
     * <code>DESELECTED</code> Sets the state of the component to deselected<br>
     * <code>GETSTATE</code> The internal state of the component is placed into the data object as a Boolean value<br>
     * <code>SETSTATE</code> The state of the component is changed according to the given Boolean value in the data object<br>
     * <code>STATECHANGED</code> Passes on the current state of the component as a Boolean value<br>
     * All other events are handled by the method <code>react(MAWTEvent ev)</code> of the
     * superclass <code>MLabelWithImage</code>
     * @return  The events which should work with the react method
     * @see MVisibleComponent#getReceivableMAWTEvents
     * @see MVisibleComponent#react(MAWTEvent)
     */
    public String[] getReceivableMAWTEvents() {
        String[] ret={"SETGROUP", "SELECTED", "DESELECTED", "STATECHANGED", 
                      "GETSTATE", "SETSTATE"};
        String[] other = super.getReceivableMAWTEvents();
        ret=(String[])Tools.concatenate(other, ret);
        return ret;
    }

    /**
     * Reacts to the several events according to the event name.<br>
     * The following events are supported:<br>
     * <code>SETGROUP</code> Links the checkbox to a group. Make sure,
     * that the group object is already build before using this 
     * method!<br>
     * <code>SELECTED</code> Sets the state of the component to selected<br>
     * <code>DESELECTED</code> Sets the state of the component to deselected<br>
     * <code>GETSTATE</code> The internal state of the component is placed into the data object as a Boolean value<br>
     * <code>SETSTATE</code> The state of the component is changed according to the given Boolean value in the data object<br>
     * <code>STATECHANGED</code> Passes on the current state of the component as a Boolean value<br>
     * All other events are handled by the method <code>react(MAWTEvent ev)</code> of the
     * superclass <code>MLabelWithImage</code>.
     * @param ev    The event to process
     * @see MVisibleComponent#getReceivableMAWTEvents
     * @see MVisibleComponent#react(MAWTEvent)
     */
    public void react(MAWTEvent ev) {
        if (ev.eventname.equals("SELECTED"))
            setState(true);
        else
        if (ev.eventname.equals("SETGROUP"))
        {
            // Null detaches the box from its group. Data of any other type is ignored.
            if (ev.data==null || ev.data instanceof MCheckboxGroup) setCheckboxGroup((MCheckboxGroup)ev.data);
        }
        else
        if (ev.eventname.equals("DESELECTED"))
            setState(false);
        else
        if (ev.eventname.equals("GETSTATE"))
            ev.data=new Boolean(getState());
        else
        if (ev.eventname.equals("SETSTATE") && ev.data!=null)
        {
            // Boolean.valueOf gives true only for "true" in any case. Any other text deselects.
            setState(Boolean.valueOf(ev.data.toString()).booleanValue());
            if (getState())
                react(new MAWTEvent(this,null,"SELECTED",null));
            else
                react(new MAWTEvent(this,null,"DESELECTED",null));
            react(new MAWTEvent(this,null,"STATECHANGED",null));
        }
        else
        if (!ev.eventname.equals("STATECHANGED"))
            { super.react(ev);return; }
        react(ev,new Boolean(getState()));
    }
}
