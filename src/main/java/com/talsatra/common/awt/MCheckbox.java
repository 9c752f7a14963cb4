package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The <code>MCheckbox</code> class implements a checkbox graphic
 * combined with a label.<br>
 * <br>
 * The following events will be fired from such a checkbox:<br>
 * <code>SELECTED</code> The user selected this checkbox<br>
 * <code>DESELECTED</code> The user deselected this checkbox<br> 
 * <code>STATECHANGED</code> The user changed the state of this checkbox<br> 
 * 
 */
public class MCheckbox extends MLabel implements ItemListener {
    static final long serialVersionUID = -1633503489493901908L;

	public MCheckbox() {
		// All three sizes report the current bounds, so the label text never changes the size
		// chosen by a layout.
		mvcomponent = new Checkbox() {
            static final long serialVersionUID = -7703408074702510473L;

            /**
             * Returns the minimal size.
             */
            public Dimension getMinimumSize() { return getSize(); }
            
            /**
             * Returns the maximal size.
             */
            public Dimension getMaximumSize() { return getSize(); }

            /**
             * Returns the preferred size.
             */
            public Dimension getPreferredSize() { return getSize(); }
		}; 
        ((Checkbox)mvcomponent).addItemListener(this);
        ((Checkbox)mvcomponent).addMouseListener(this);
	}

    public String getText() {
        return ((Checkbox)mvcomponent).getLabel();
    }

    public void setText(String text) {
        // A null text is stored as an empty label.
        if (text==null) text="";
        ((Checkbox)mvcomponent).setLabel(text);
    }

    public void setState(boolean val) {
        ((Checkbox)mvcomponent).setState(val);
    }

    public boolean getState() {
        return ((Checkbox)mvcomponent).getState();
    }

    /**
     * Returns the list of the receivable events.  An event is a
     * message with a name and an optional data.<br>
     * The following events are supported:<br>
     * <code>SELECTED</code> Sets the state of the component to selected<br>
     * <code>DESELECTED</code> Sets the state of the component to deselected<br>
     * <code>GETSTATE</code> The internal state of the component is placed into the data object as a Boolean value<br>
     * <code>SETSTATE</code> The state of the component is changed according to the given Boolean value in the data object<br>
     * <code>REQUESTFOCUS</code> Requests the focus for this component at the run time surface<br>
     * All other events are handled by the method <code>react(MAWTEvent ev)</code> of the
     * superclass <code>MLabel</code>
     * @return  The events which should work with the react method
     * @see MVisibleComponent#getReceivableMAWTEvents
     * @see MVisibleComponent#react(MAWTEvent)
     */
    public String[] getReceivableMAWTEvents() {
        String[] ret={"SELECTED", "DESELECTED", "STATECHANGED", "GETSTATE", "SETSTATE", "REQUESTFOCUS"};
        String[] other = super.getReceivableMAWTEvents();
        // This component's events are combined with those of MLabel.
        ret=(String[])Tools.concatenate(other, ret);
        return ret;
    }

    /**
     * Reacts to the several events according to the event name.<br>
     * The following events are supported:<br>
     * <code>SELECTED</code> Sets the state of the component to selected<br>
     * <code>DESELECTED</code> Sets the state of the component to deselected<br>
     * <code>GETSTATE</code> The internal state of the component is placed into the data object as a Boolean value<br>
     * <code>SETSTATE</code> The state of the component is changed according to the given Boolean value in the data object<br>
     * <code>REQUESTFOCUS</code> Requests the focus for this component at the run time surface<br>
     * All other events are handled by the method <code>react(MAWTEvent ev)</code> of the
     * superclass <code>MLabel</code>.
     * @param ev    The event to process
     * @see MVisibleComponent#getReceivableMAWTEvents
     * @see MVisibleComponent#react(MAWTEvent)
     */
    public void react(MAWTEvent ev) {
        if (ev.eventname.equals("SELECTED"))
        {
            setState(true);
        }
        else
        if (ev.eventname.equals("DESELECTED"))
        {
            setState(false);
        }
        else
        if (ev.eventname.equals("GETSTATE"))
        {
            ev.data=new Boolean(getState());
        }
        else
        if (ev.eventname.equals("REQUESTFOCUS"))
        {
            mvcomponent.requestFocus();
        }
        else
        if (ev.eventname.equals("SETSTATE") && ev.data!=null)
        {
            // Data that is not a Boolean leaves the state unchanged, but the current state is
            // still passed on at the end. SETSTATE with null data goes to the superclass.
            if (ev.data instanceof Boolean) {
                setState(((Boolean)ev.data).booleanValue());
                // SELECTED or DESELECTED is fired after the change, then STATECHANGED. Each
                // re-entry only sets the same state again.
                if (getState())
                    react(new MAWTEvent(this,null,"SELECTED",null));
                else    
                    react(new MAWTEvent(this,null,"DESELECTED",null));
                react(new MAWTEvent(this,null,"STATECHANGED",null));
            }
        }
        else
        if (!ev.eventname.equals("STATECHANGED"))
        {
            super.react(ev);
            return;
        }
        // Every event handled here except SETSTATE with null data ends here and is passed on with
        // the current state.
        react(ev,new Boolean(getState()));
    }

	public void itemStateChanged(ItemEvent e) {
		// The AWT checkbox has already changed state at this point. The events restate it and then
		// notify via STATECHANGED.
		if (e.getStateChange()==ItemEvent.SELECTED) react(new MAWTEvent(this,null,"SELECTED",null));
        else
        if (e.getStateChange()==ItemEvent.DESELECTED) react(new MAWTEvent(this,null,"DESELECTED",null));
        react(new MAWTEvent(this,null,"STATECHANGED",null));
	}
}
