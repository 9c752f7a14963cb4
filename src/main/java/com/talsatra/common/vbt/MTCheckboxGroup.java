package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.util.Hashtable;
import java.util.Vector;

/**
 * MCheckboxGroup implements a checkboxgroup. It holds a collection of checkboxes that have to be
 * mutually exclusive.
 *
 */

public class MTCheckboxGroup extends MTCheckbox
{

	static final long serialVersionUID = -8470220923298687001L;

    protected Vector groupVector;
    /**
     * Index 0 is the group itself, so it counts as active until another member is selected.
     */
    protected int actualCheckboxIndex=0;

  	/**
   	  * Creates a new instance of an MTCheckboxGroup.
   	  */
    public MTCheckboxGroup()
    {   groupVector=new Vector();
        // The group is itself a member at index 0, and group=this makes it obey its own exclusion.
        groupVector.addElement(this);
        //also initialize default group on itself
        group=this;
    }
    /**
      * Set the active checkbox in the group.
      *@param obj A checkbox of this group.
      */
    public void setActiveCheckbox(MVisibleComponent obj)
    {   int index=groupVector.indexOf(obj);
        // Components that are not members are ignored, and the active index is unchanged.
        if (index==-1) return;
        actualCheckboxIndex=index;
        int len=groupVector.size();
        if (len>1)
		{	Object data;
			// One event is reused for all members, with the group as source. data is set again
			// before each call so that every member gets "false", whatever a previous receiver did
			// with it.
			MAWTEvent ev=new MAWTEvent(this,null,"SETSTATE",null);
			for (int i=0; i<len; ++i)
			{	if (i!=actualCheckboxIndex)
				try
				{	data="false";
					ev.data=data;
                    ((MVisibleComponent)groupVector.elementAt(i)).react(ev);
				}
				catch (Exception exc) { exc.printStackTrace(); }
			}
		}
    }
    /**
      * Get the active checkbox in the group.
      *@return The active checkbox.
      */
    public MVisibleComponent getActiveCheckbox() { return (MVisibleComponent)groupVector.elementAt(actualCheckboxIndex); }
	/**
	 * This rebuilds membership from scratch. Members are the group plus the targets of its
	 * SENDGROUP events, each of which first receives the event carrying this group as data. A
	 * target whose react throws is not added. The parameter is unused.
	 */
	public void setGroupActive(Object nothing)
	{	groupVector=new Vector();
        groupVector.addElement(this);
		//also initialize default group on itself
    	group=this;
		//now check all groups associated with this checkboxgroup
		if (events!=null)
		{	for (int i=0; i<events.length; ++i)
			{	if (events[i].ineventname.equals("SENDGROUP"))
				try
				{	events[i].data=this;
                    events[i].target.react(events[i]);
                    //add the new checkbox to the group
                    groupVector.addElement(events[i].target);
				}
				catch(Exception exc) { exc.printStackTrace(); }
			}
		}
	}
	/**
	 * A matching name wins over an index, so a member named "2" is chosen before index 2.
	 * Non-numeric or out-of-range text selects nothing.
	 */
	public void setActivCheckboxAsString(String name)
	{	int len=groupVector.size();
		//first pass, check in name
		for (int i=0; i<len; ++i)
		{	MVisibleComponent mlc=(MVisibleComponent)groupVector.elementAt(i);
			if (mlc.getName().equals(name))
			{	mlc.react(new MAWTEvent(null, null, "SETSTATE", "true"));
				return;
			}
		}
		//second pass, check for index
		try
		{	int index=Integer.parseInt(name);
			// Selecting through SETSTATE lets the member's setState notify this group, which
			// clears the others.
			if (index>=0 && index<len)	((MVisibleComponent)groupVector.elementAt(index)).react(new MAWTEvent(null, null, "SETSTATE", "true"));
		}
		catch(Exception exc) {  }
	}
	public String getActivCheckboxAsString()
	{	return ((MVisibleComponent)groupVector.elementAt(actualCheckboxIndex)).getName();
	}
	/**
	 * The text is split by Tools.stringToArray. Listed names are enabled and every other member,
	 * the group included, is disabled. A null array leaves all unchanged.
	 */
	public void setSelectableCheckboxes(String str_names)
	{	String[] names=Tools.stringToArray(str_names);
		if (names==null) return;
		Hashtable local_cache=new Hashtable();
		for (int i=0; i<names.length; ++i) local_cache.put(names[i], names[i]);
		int len=groupVector.size();
		MVisibleComponent mlc;
		for (int i=0; i<len; ++i)
		{	mlc=(MVisibleComponent)groupVector.elementAt(i);
			mlc.setEnabled(local_cache.get(mlc.getName())!=null);
		}
	}
	/**
	 * Names are joined with newlines, in member order.
	 */
	public String getSelectableCheckboxes()
	{	StringBuffer ret=new StringBuffer();
		int len=groupVector.size();
		MVisibleComponent mlc;
		for (int i=0; i<len; ++i)
		{	mlc=(MVisibleComponent)groupVector.elementAt(i);
			if (mlc.isEnabled())
			{	if (ret.length()>0) ret.append("\n");
				ret.append(mlc.getName());
			}
		}
		return ret.toString();
	}
	/**
	 * Listed names are hidden and every other member is made visible.
	 */
	public void setHiddenCheckboxes(String str_names)
	{	String[] names=Tools.stringToArray(str_names);
		if (names==null) return;
		Hashtable local_cache=new Hashtable();
		for (int i=0; i<names.length; ++i) local_cache.put(names[i], names[i]);
		int len=groupVector.size();
		MVisibleComponent mlc;
		for (int i=0; i<len; ++i)
		{	mlc=(MVisibleComponent)groupVector.elementAt(i);
			mlc.setVisible(local_cache.get(mlc.getName())==null);
		}
	}
	public String getHiddenCheckboxes()
	{	StringBuffer ret=new StringBuffer();
		int len=groupVector.size();
		MVisibleComponent mlc;
		for (int i=0; i<len; ++i)
		{	mlc=(MVisibleComponent)groupVector.elementAt(i);
			if (!mlc.isVisible())
			{	if (ret.length()>0) ret.append("\n");
				ret.append(mlc.getName());
			}
		}
		return ret.toString();
	}
	/**
	  * Returns an array containing all events this class wants to receive.
	  * This method should be overwritten in childclasses which want to receive
	  * additional events. <b>Don't forget to update your react-method as well!</b>
	  *@return An array containing all receivable events of MTCheckboxGroup or subclasses.
	  */
	public String[] getReceivableMAWTEvents()
	{	String[] ret=
		{	"SENDGROUP","SELECTSLAVE","GETSELECTEDSLAVE",
			"SETSELECTABLECHECKBOXES",
			"SETHIDDENCHECKBOXES",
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
	{	if (ev.eventname.equals("SENDGROUP"))
		{	setGroupActive(null);
			return;
		}
		else if (ev.eventname.equals("SELECTSLAVE") && ev.data!=null) setActivCheckboxAsString(ev.data.toString());
		else if (ev.eventname.equals("SETSELECTABLECHECKBOXES") && ev.data!=null) setSelectableCheckboxes(ev.data.toString());
		else if (ev.eventname.equals("SETHIDDENCHECKBOXES") && ev.data!=null) setHiddenCheckboxes(ev.data.toString());
		else if (ev.eventname.equals("GETSELECTEDSLAVE"))
		{	react(ev, getActivCheckboxAsString());
			ev.data=getActivCheckboxAsString();
        	return;
		}
		else
		{	super.react(ev);
			return;
		}
		react(ev, ev.data);
	}

}
