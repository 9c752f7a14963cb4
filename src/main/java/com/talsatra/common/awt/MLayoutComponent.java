/*
 * Gives a layout component event wiring, text lookup, user threads, drag-and-drop matching and a
 * small set of shared values. An incoming event enters react(MAWTEvent), which handles the
 * built-in names or starts a user thread, then passes it to the three-argument react. That method
 * walks the events array and forwards each matching link to its target, copying returned data back
 * into the incoming event. Enabling names split one action into a SENDREQUEST step and a later
 * SETRESPONSE step. Drag and drop pairs keys from a source's drag table with keys in a target's
 * drop table and fires both sides' events.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Point;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MLayoutComponent implements Serializable, Runnable
	{
    static final long serialVersionUID = -1403184139019723654L;
	/**
	 * Outgoing links; each entry's ineventname selects the incoming events it reacts to, and its
	 * target receives the forwarded event.
	 */
	protected MAWTEvent[] events=null;  //reactions to events

	protected MLayoutComponent parent=null; //parent of the component

	protected transient Configuration  configuration=null; //configuration continuously needed

	/**
	 * Lookup table read by getTranslation; set only through applyDictionary.
	 */
	protected transient Hashtable dictionary;

	public transient boolean debug_mode;
	/**
	 * When true, both react entry points return at once without forwarding anything.
	 */
	public transient boolean events_off;

	/**
	 * Maps each started user thread to the data its event carried, so run can fetch it by the
	 * current thread.
	 */
	protected transient Hashtable threadTable; //Helpertable for user-threads

	protected String[] userThreadNames=null; //Members for user-threads and user-events
	protected String[] userEventNames=null;   //"
	protected String[] enablingRequestsNames=null; //Names of events requests for enabling of component

	public static final String LISTENER_EVENT="";  //Eingangsname, der auf alle Events reagiert

	//********************** DND Support ***************************
	protected Hashtable dragEventsTable=null; //Hashtable to determine the dragging and drop events possible
											  //Key is the name of the MAEWTEvent to activate for source component and target component
											  //Value is an Array with dragging-key-modifiers and events in source and target
	protected Hashtable dropEventsTable=null; //"

	protected transient Point lastDropScreenLocation; //Special: transient members for Drag&Drop info
	protected transient Hashtable lastDropInternData;
	protected transient Hashtable dragInternData;
	//********************* End of DND **********************************


	public void setParent(MLayoutComponent comp)
		{
		parent=comp;
		}

	public MLayoutComponent getParent()
		{
		return parent;
		}

	public void setName(String name)	//Dieser Dummy soll von untergeordneten Komponenten überschrieben werden
		{
		}

	public String getName()
		{
		return null;	 //dito
		}

	public void setLastDropScreenLocation(Point screenLocation)
		{
		lastDropScreenLocation=screenLocation;
		}

	public void setLastDropInternData(Hashtable internData)
		{
		lastDropInternData=internData;
		}

	public Hashtable getDragInternData()
		{
		return dragInternData;
		}

	public void setDragInternData(Hashtable internData)
		{
		dragInternData=internData;
		}

	public void setEnablingRequestsNames(String[] names)
		{
		enablingRequestsNames=names;
		}

	public String[] getEnablingRequestsNames()
		{
		return enablingRequestsNames;
		}

	/**
	 * Returns the first dictionary hit, trying "name.type", then "classname.type" (only when type
	 * is non-null), then str itself, and falls back to str when nothing matches. If getName()
	 * returns null, the first key becomes "null.type". A Button subclass named "ok" asked with
	 * type "label" tries "ok.label" first.
	 */
	public String getTranslation(String str, String type)
		{
		Object obj=null;
		if(dictionary!=null)
			{
			if(type!=null)
				{
				try
					{
					// The key is encoded to UTF-16 and decoded back; an encoding failure is
					// printed and the class-name key is tried next.
					obj=dictionary.get(new String((getName()+'.'+type).getBytes("UnicodeBig"),"UnicodeBig"));
					}
				catch(Throwable exc) {exc.printStackTrace();}


				if(obj==null) obj=dictionary.get(getClass().getName()+'.'+type);
				}

			if(obj==null && str!=null) obj=dictionary.get(str);
			}

		if(obj==null) return str;

		return obj.toString();
		}



//*************************Event and Thread Section***************************************

	public MAWTEvent[] getEvents()
		{
		return events;
		}

	public void setEvents(MAWTEvent[] eventsArg)
		{
		events=eventsArg;
		}

	/**
	 * Each enabling name adds two entries: for "SAVE" these are "SAVE.ENABLING.SENDREQUEST" and
	 * "SAVE.ENABLING.SETRESPONSE".
	 */
	public String[] getReceivableMAWTEvents()
		{
		String[] ret={"GETTHIS","GETNAME","SETNAME","APPLYTHEME","APPLYDICTIONARY"};
		String[] enabling_arr;

		if(userThreadNames!=null) ret=(String[])Tools.concatenate(ret,userThreadNames);

		if(userEventNames!=null) ret=(String[])Tools.concatenate(ret,userEventNames);

		if(enablingRequestsNames!=null)
			{
			enabling_arr=new String[enablingRequestsNames.length*2];
			int i=0, j=0;
			while(i<enablingRequestsNames.length)
				{
				enabling_arr[j]=enablingRequestsNames[i]+".ENABLING.SENDREQUEST";
				enabling_arr[j+1]=enablingRequestsNames[i]+".ENABLING.SETRESPONSE";
				i++;
				j+=2;
				}
			ret=(String[])Tools.concatenate(ret,enabling_arr);
			}

		return ret;
		}

	public void react(MAWTEvent ev)
		{
		if(events_off) return;

		Object data;

		// For GETNAME and GETTHIS, ev.data is overwritten after forwarding, so the caller always
		// gets the name or this back, whatever the links returned.
		if(ev.eventname.equals("GETNAME"))
			{
			data=getName();
			react(ev,data);
			ev.data=data;
			}
		else if(ev.eventname.equals("SETNAME") && ev.data != null)
			{
			setName(ev.data.toString());
			react(ev,ev.data);
			}
		else if(ev.eventname.equals("APPLYTHEME") && ev.data instanceof Hashtable)
			{
			// Hashtable.clone is shallow, so only the table itself is protected; its values are
			// still shared with the sender.
			applyTheme((Hashtable)(((Hashtable)ev.data)).clone()); //Klonen, um Veränderungen auszuschliessen
			react(ev,ev.data);
			}
		else if(ev.eventname.equals("APPLYDICTIONARY") && ev.data instanceof Hashtable)
			{
			applyDictionary((Hashtable)ev.data);
			react(ev,ev.data);
			}
		else if(ev.eventname.equals("GETTHIS"))
			{
			react(ev,this);
			ev.data=this;
			}
		else if(Tools.indexOf(userThreadNames,ev.eventname)>-1)
           {
           Thread th=new Thread(this,ev.eventname);
           if(threadTable==null) threadTable=new Hashtable();
           if(ev.data!=null) threadTable.put(th,ev.data);
           th.start();
           }
		else
			{
			// A response for a known enabling name, such as "SAVE.ENABLING.SETRESPONSE", has its
			// suffix stripped. The links for "SAVE" then run with doEnablingRequest false, so the
			// real action fires only after the response arrives. Unknown responses are forwarded
			// like ordinary events.
			if(ev.eventname.endsWith(".ENABLING.SETRESPONSE"))  //enabling handling
				{
				int enabling_index=-1;
				MAWTEvent real_ev;

				if(enablingRequestsNames!=null) enabling_index=Tools.indexOf(enablingRequestsNames,ev.eventname.substring(0,ev.eventname.length()-".ENABLING.SETRESPONSE".length()));
				if(enabling_index>-1)
					{
					real_ev=new MAWTEvent(ev.target, enablingRequestsNames[enabling_index],enablingRequestsNames[enabling_index],ev.data);
					react(real_ev,ev.data,false);
					ev.data=real_ev.data;
					}
				else react(ev,ev.data);
				}
			else react(ev,ev.data);
			}
		}

	public void react(MAWTEvent ev, Object data)
		{
		int enabling_index=-1;

		// An event whose name is an enabling name is turned into a request rather than run
		// directly.
		if(enablingRequestsNames!=null) enabling_index=Tools.indexOf(enablingRequestsNames,ev.eventname);

		react(ev, data, (enabling_index>-1));
		}

	public void react(MAWTEvent ev, Object data, boolean doEnablingRequest) //Reaktion auf ein bestimmtes Event (rekursiv)
		{
		if(events_off) return;

		MAWTEvent event, reuest_ev;
		Object data_tmp, data2;
		int i;

		// Each matching link first gets the original data, so one link's result does not feed the
		// next. After the loop, ev.data holds the result of the last link that was not dropped.
		if(!doEnablingRequest)
			{
			data_tmp=ev.data;
			ev.data=data;

			// If the begin-receive check rejects the event, the caller's original data is put back
			// and no links fire.
			if(!Tools.isEventOk(ev,"doBeginReceiveEvent")) ev.data=data_tmp;
			else
				  {
				 if(events!=null && events.length>0)
					 {
					 for(i=0;i<events.length;i++)
						 {
						 event=events[i];
						 // A link also matches when its ineventname is the LISTENER_EVENT
						 // constant. Such a link is sent a fresh event carrying the incoming
						 // event's name.
						 if(event.ineventname.equals(ev.eventname) || event.ineventname==LISTENER_EVENT)
							{
							data2=data;

							// extradatamodi 2 always replaces the data with the link's extradata;
							// 1 uses it only when no data came in.
							if(event.extradatamodi==2) data2=event.extradata; //us event extra data
							else if(event.extradatamodi==1 && data2==null) data2=event.extradata;  //default event extra data

							event.data=data2;
							event.source=this;

							if(!Tools.isEventOk(event,"doBeginSendEvent")) {}
							else
								{
								try{
									if(event.ineventname==LISTENER_EVENT)
										{
										event=new MAWTEvent(event.target,ev.eventname,ev.eventname,event.data);
										event.source=this;
										event.target.react(event);
										}
									else event.target.react(events[i]);
									}
								catch(Throwable tr)
									{
									Tools.printErrorStack(tr,"In Event "+event.source+":"+event.ineventname
																						 +"--->"+event.target+":"+event.eventname+"("+event.data+") !");
									}
							  	}

						    // A rejected end-send check stops the loop, skipping the remaining
						    // links and this link's data copy.
						    if(!Tools.isEventOk(event,"doEndSendEvent")) break;

							if(!event.isDropped) ev.data=event.data;
							}
						 }
					 }
			  	}

			Tools.isEventOk(ev, "doEndReceiveEvent");
			}
		else
			{
			// Fires the links registered for "NAME.ENABLING.SENDREQUEST" and returns their result
			// in ev.data.
			reuest_ev=new MAWTEvent(ev.target,ev.eventname+".ENABLING.SENDREQUEST",ev.eventname+".ENABLING.SENDREQUEST",ev.data);
			react(reuest_ev,ev.data, false);
			ev.data=reuest_ev.data;
			}
		}

	protected boolean hasEvent(String ev)
		{
		if(events==null) return false;

		for(int i=0;i<events.length;i++)
			{
			if(events[i].ineventname.equals(ev)) return true;
			}
		return false;
		}

	public void applyConfiguration(Configuration config)
		{
		configuration=config;
		}

	public Configuration getActualConfiguration()
		{
		return configuration;
		}


	public void applyTheme(Hashtable config)
		{
		// for internal use
		}

	public void applyDictionary(Hashtable dict)
		{
		dictionary=dict;
		}

	public void finalizeComponent()
		{
		//for Synchronization only, so that the Component does not change anymore
		}

	/**
	 * Forwards the stored data under the thread's own name, then drops the entry. When no data was
	 * stored, it forwards null.
	 */
	public void run()
		{
		if(threadTable!=null)
			{
			Object data=threadTable.get(Thread.currentThread());
			String name=Thread.currentThread().getName();
			react(new MAWTEvent(this,name,name,data),data);
			threadTable.remove(Thread.currentThread());
			}
		}


	public void setUserThreadNames(String ev)
		{
		userThreadNames=Tools.stringToArray(ev);
		}

	public String getUserThreadNames()
		{
		return Tools.arrayToString(userThreadNames,"\n");
		}


	public void setUserEventNames(String ev)
		{
		userEventNames=Tools.stringToArray(ev);
		}

	public String getUserEventNames()
		{
		return Tools.arrayToString(userEventNames,"\n");
		}

	//**************************End threads and events section*******************************************************

	//******************************Drag And Drop Support Section*********************************************************

	public void setDragEvents(Hashtable dragEvents)
		{
		dragEventsTable=dragEvents;
		}

	public Hashtable getDragEvents()
		{
		return dragEventsTable;
		}

	public void setDropEvents(Hashtable dropEvents)
		{
		dropEventsTable=dropEvents;
		}

	public Hashtable getDropEvents()
		{
		return dropEventsTable;
		}

	/**
	 * An ACTUALROOT entry in the configuration takes precedence; otherwise the parent chain is
	 * climbed to its topmost component.
	 */
	public MLayoutComponent getDNDParent()
		{
		MLayoutComponent parent;

		if(configuration!=null)
			{
			parent=(MLayoutComponent)configuration.get("ACTUALROOT");
			if(parent!=null) return parent;
			}

		if(this.parent==null) return this;

		return this.parent.getDNDParent();
		}

	/**
	 * Returns this when any drag key of the source carries exactly the given modifiers and the
	 * same key in this component's drop table has equal modifiers at index 0. Any exception, such
	 * as a missing table, yields null.
	 */
	public MLayoutComponent getDNDTarget(MLayoutComponent parent,   //only DND for the moment
	                                     Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble)
		{
		try
			{
			Hashtable drag_events=source.getDragEvents();
			Hashtable drop_events=dropEventsTable;
			String dnd_event;
			Enumeration keys=drag_events.keys();

    		while(keys.hasMoreElements())
    			{
    			dnd_event=(String)keys.nextElement();
    			Object[] drag_event_data=(Object[])drag_events.get(dnd_event);
    			if(drag_event_data[0].equals(modifiers) && drop_events.containsKey(dnd_event))
    				{
    				Object[] drop_event_data=(Object[])drop_events.get(dnd_event);
    				if(drag_event_data[0].equals(drop_event_data[0])) return this;
    				}
    			}
			}
		catch(Exception exc){}

		return null;
		}

	/**
	 * For each drag key whose index-0 modifiers match both the given modifiers and the drop entry,
	 * index 1 of each entry names the event to fire. Matching keys are sorted, and for each one
	 * the source reacts first. The source's dragInternData is then taken, cleared and tagged with
	 * the source under "source", and the target reacts with the data the source left in the event.
	 */
	public static void processDND(MLayoutComponent source, MLayoutComponent target, Integer modifiers, Point screenLocation)  //only DND for the moment
		{
		target.setLastDropScreenLocation(screenLocation);

		Vector events_to_process=new Vector();
		String dnd_event;
		Hashtable drag_events=source.getDragEvents();
		Hashtable drop_events=target.getDropEvents();

		try
			{
			Enumeration keys=drag_events.keys();

    		while(keys.hasMoreElements())
    			{
    			dnd_event=(String)keys.nextElement();
    			Object[] drag_event_data=(Object[])drag_events.get(dnd_event);
    			if(drag_event_data[0].equals(modifiers) && drop_events.containsKey(dnd_event))
    				{
    				Object[] drop_event_data=(Object[])drop_events.get(dnd_event);
    				if(drag_event_data[0].equals(drop_event_data[0])) events_to_process.addElement(dnd_event);
    				}
    			}
			}
		catch(Exception exc) {}

		MAWTEvent event;
		String s_event,t_event;
		String[] events_arr=new String[events_to_process.size()];
		events_to_process.copyInto(events_arr);
		Tools.sortStrings(events_arr,0,events_arr.length-1);
		Hashtable drag_data;

		for(int i=0; i<events_arr.length; i++)
			{
			s_event=(String)((Object[])drag_events.get(events_arr[i]))[1];
			t_event=(String)((Object[])drop_events.get(events_arr[i]))[1];
			event=new MAWTEvent(source,s_event,s_event,null);
			event.source=source;
			source.react(event);
			drag_data=source.getDragInternData();
			source.setDragInternData(null);
			if(drag_data==null) drag_data=new Hashtable();
			drag_data.put("source",source); //transporting the source
			source.setLastDropInternData(drag_data);
			event=new MAWTEvent(target,s_event,t_event,event.data);
			event.source=source;
			target.react(event);
			}
		}

	//*****************************End DND Support Section******************************************************************

	//***************************Shared Bean Interface***********************************************************
  public Hashtable collectCurrentValues()
    {
    // Null values become empty strings because Hashtable rejects null values.
    Hashtable res=new Hashtable();

    String uen=getUserEventNames();
    res.put("comp.USEREVENTS",(uen==null)?"":uen);
    res.put("comp.NAME",(getName()==null)?"":getName());

    return res;
    }

  public void provideCurrentValues(Hashtable data)
    {
    if(data==null) return;

    try
      {
      // A missing "comp.NAME" throws before the user events are applied; the error is printed and
      // the call returns. Duplicate user event names are removed before storing.
      setName(data.get("comp.NAME").toString());
      setUserEventNames(Tools.arrayToString(Tools.removeDuplicateStrings(Tools.stringToArray(data.get("comp.USEREVENTS"))),"\n"));
      }
    catch(Exception ex) {ex.printStackTrace();}
    }
	//*********************End of Shared Bean Interface*******************************************************
	}
