package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The MCheckboxGroup groups several checkboxes for a 
 * one-out-of-N selection, the MCheckboxWithImage implements
 * the contents, but member of a group.<br>
 * The targets of the SENDGROUP events of this component
 * become the members of the group.
 * 
 */
public class MCheckboxGroup extends MCheckboxWithImage {
	protected Vector groupVector;
	protected int    actualCheckboxIndex=0;
    static final long serialVersionUID = -212395394284197875L;

    /**
     * A plain constructor for the MCheckboxGroup.
     */
    public MCheckboxGroup() {
	    groupVector = new Vector();
	    // The group itself is member 0 and its own group, so it takes part in the one-of-N
	    // selection like any other member.
	    groupVector.addElement(this);
	    group = this;
    }

    /**
     * Declares a MCheckboxWithImage subobject of the group
     * to be the active MCheckboxWithImage and clears all
     * other MCheckboxWithImage in the group.
     */
    public void setActiveCheckbox(MVisibleComponent obj) {
	    int index = groupVector.indexOf(obj);
	    if (index==-1) return; /* The checkbox is not member of this group! */
	    actualCheckboxIndex=index;
	    int len = groupVector.size();
	    // DESELECTED never sets a member's state to true, so it does not call back into this
	    // method.
	    if (len>1) {
            MAWTEvent ev = new MAWTEvent(this,null,"DESELECTED",null);
	        for (int i=0; i<len; i++) {
    	        if (i != actualCheckboxIndex) {
	        	    // One event is reused for all members. data is reset each time, so every
	        	    // member receives null regardless of what the previous one left. A failing
	        	    // member is printed and skipped.
	        	    try	{ ev.data=null;((MVisibleComponent)groupVector.elementAt(i)).react(ev); }
    		        catch (Exception exc) { exc.printStackTrace(); }
                }
	        }
        }
    }

    /**
     * Returns the current active checkbox.
     */
    public MVisibleComponent getActiveCheckbox() {
        return (MVisibleComponent)groupVector.elementAt(actualCheckboxIndex);
    }

    /**
     * Rebuilds the group: this group is sent to the targets of all
     * SENDGROUP events, which then become the members of the group.
     */
    public void setGroupActive(Object nothing) {
	    // The old membership is discarded. Each SENDGROUP target receives this group as data and
	    // is added only if its react did not throw.
	    groupVector = new Vector();
    	groupVector.addElement(this);
	    group = this;
    	if (events!=null)
	        for (int i=0;i<events.length;i++) {
	    	    if (events[i].ineventname.equals("SENDGROUP"))
    	    		try {
	    	    		events[i].data = this;events[i].target.react(events[i]);
	    	    		groupVector.addElement(events[i].target);
		    	    } catch (Exception exc) { exc.printStackTrace(); }
		    }
    }
    
    /**
     * Selects a checkbox as a string.
     */
    public void setActivCheckboxAsString(String name) {
        int len = groupVector.size();
        for (int i=0;i<len;i++) {
            MVisibleComponent mlc = (MVisibleComponent)groupVector.elementAt(i);
            if (mlc.getName().equals(name)) {
                mlc.react(new MAWTEvent(null,null,"SELECTED",null));
                return;
            }
        }
        // Falls back to a position in groupVector, where 0 is the group itself. Example: "2"
        // selects the third member. Unmatched, non-numeric or out-of-range strings are ignored.
        try {
            int index = Integer.parseInt(name);
            if (index>=0 && index<len) ((MVisibleComponent)groupVector.elementAt(index)).react(new MAWTEvent(null,null,"SELECTED",null));
        } catch(Exception e) {}
    }

    /**
     * Returns the active checkbox as a string.
     */
    public String getActivCheckboxAsString() {
        return ((MVisibleComponent)groupVector.elementAt(actualCheckboxIndex)).getName();
    }

    /**
     * Defines the selectability of the checkboxes in this group.
     */
    public void setSelectableCheckboxes(String str_names) {
        String[] names=Tools.stringToArray(str_names);
        if (names==null) return;
        Hashtable local_cache = new Hashtable();
        for (int i=0;i<names.length;i++) local_cache.put(names[i],names[i]);
        int len = groupVector.size();
        for (int i=0;i<len;i++) {
            MVisibleComponent mlc = (MVisibleComponent)groupVector.elementAt(i);
            // The Hashtable serves as a set of names. Every member not listed, including the group
            // itself, is disabled. A null list leaves everything unchanged.
            mlc.setEnabled(local_cache.get(mlc.getName())!=null);
        }
    }

    /**
     * Returns the list of selectable checkboxes in this group.
     */
    public String getSelectableCheckboxes() {
        StringBuffer ret = new StringBuffer();
        int len = groupVector.size();
        for (int i=0;i<len;i++) {
            MVisibleComponent mlc = (MVisibleComponent)groupVector.elementAt(i);
            if (mlc.isEnabled()) {
                // Names are joined by newlines, e.g. "a\nb".
                if (ret.length()>0) ret.append("\n");
                ret.append(mlc.getName());
            }
        }
        return ret.toString();
    }

    /**
     * Defines the hidden checkboxes at the surface.
     */
    public void setHiddenCheckboxes(String str_names) {
        String[] names=Tools.stringToArray(str_names);
        if (names==null) return;
        Hashtable local_cache = new Hashtable();
        for (int i=0;i<names.length;i++) local_cache.put(names[i],names[i]);
        int len = groupVector.size();
        for (int i=0;i<len;i++) {
            MVisibleComponent mlc = (MVisibleComponent)groupVector.elementAt(i);
            // Listed members are hidden and all others are shown.
            mlc.setVisible(local_cache.get(mlc.getName())==null);
        }
    }

    /**
     * Returns the list of hidden checkboxes at the surface.
     */
    public String getHiddenCheckboxes() {
        StringBuffer ret = new StringBuffer();
        int len = groupVector.size();
        for (int i=0;i<len;i++) {
            MVisibleComponent mlc = (MVisibleComponent)groupVector.elementAt(i);
            if (!mlc.isVisible()) {
                if (ret.length()>0) ret.append("\n");
                ret.append(mlc.getName());
            }
        }
        return ret.toString();
    }

    /**
     * returns a string array of the receivable events for
     * this component plus those of the superclass.
     */
    public String[] getReceivableMAWTEvents() {
        String[] ret={"SENDGROUP", "SELECTSLAVE", "SETSELECTABLECHECKBOXES", "SETHIDDENCHECKBOXES"};
        String[] other = super.getReceivableMAWTEvents();
        ret=(String[])Tools.concatenate(other, ret);
        return ret;
    }
    
    /**
     *
     * reacts to OutEvents.<br>
     * The following events supported:<br>
     * SENDGROUP rebuilds the group.<br>
     * SELECTSLAVE with a plain text the data part setting 
     * the selection to a slave,
     * which name is the one mentioned in the datapart, 
     * or a derived numerical index.<br>
     * SETSELECTABLECHECKBOXES, each checkbox in the given list is 
     * enabled, all others which are not mentioned in the list 
     * are disabled.<br>
     * SETHIDDENCHECKBOXES, each checkbox in the given list 
     * is not visible, all others which are not mentioned in 
     * the list are displayed on the surface.<br>
     */
    public void react(MAWTEvent ev) {
        // Events with null data fall through to the superclass.
        if (ev.eventname.equals("SENDGROUP"))
            { setGroupActive(null);return; }
        else
        if (ev.eventname.equals("SELECTSLAVE") && ev.data!=null)
            setActivCheckboxAsString(ev.data.toString());
        else
        if (ev.eventname.equals("SETSELECTABLECHECKBOXES") && ev.data!=null)
            setSelectableCheckboxes(ev.data.toString());
        else
        if (ev.eventname.equals("SETHIDDENCHECKBOXES") && ev.data!=null)
            setHiddenCheckboxes(ev.data.toString());
        else super.react(ev);
    }
}
