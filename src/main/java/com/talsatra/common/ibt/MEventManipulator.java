package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.util.Hashtable;
import java.util.Vector;

/**
 * MEventManipulator is an invisible component that reacts on
 * &lt;eventname&gt;.START by sending &lt;eventname&gt;.RECEIVEVALUE and &lt;eventname&gt;.SENDVALUE
 */

public class MEventManipulator extends MInvisibleComponent
{
  static final long serialVersionUID = -3542846923100042772L;

  /**
   * A list of global usable events.
   * @see #getUserEvents
   */
  protected String[] userevents;

  /**
   * Sets the global usable events list. The given string will be converted to a string array.
   * @see #userevents, #getUserEvents
   */
  public void setUserEvents(String events)
  {
    userevents = Tools.stringToArray(events);
  }

  /**
   * Returns the global usable events list.
   * @return String
   * @see #userevents, #setUserEvents
   */
  public String getUserEvents()
  {
    return Tools.arrayToString(userevents,"\n");
  }

  /**
   * Retrieves an array of events that can be sent to this component.
   * @see #react
   */
  public String[] getReceivableMAWTEvents()
  {
    Vector v = new Vector();
    if(userevents != null)
      for(int i = 0; i < userevents.length;i++)
      {
        // Each user event name yields three receivable events.
        v.addElement(userevents[i]+".START");
        v.addElement(userevents[i]+".RECEIVEVALUE");
        v.addElement(userevents[i]+".SENDVALUE");
      }
    String[] res = new String[v.size()];
    v.copyInto(res);
    return (String[])Tools.concatenate(super.getReceivableMAWTEvents(),res);
  }

  /**
   * Looks for userevents and reacts to them as declared by the react definition.
   * It could be overided by subclasses.
   * When the event &lt;name&gt;.START is received, the events &lt;name&gt;.RECEIVEVALUE and
   * &lt;name&gt;.SENDVALUE are sent and &lt;name&gt;.START is retriggered.
   */
  public void react(MAWTEvent ev)
  {
    // Once a list is set, any name ending in ".START" is handled here, whether or not it appears
    // in the list.
    if((userevents != null) && ev.eventname.endsWith(".START"))
    {
      // 6 is the length of ".START", so "LOAD.START" gives "LOAD".
      String user_event = ev.eventname.substring(0,ev.eventname.length()-6);
      MAWTEvent r_event = new MAWTEvent(this,user_event+".RECEIVEVALUE",user_event+".RECEIVEVALUE", ev.data);
      react(r_event,ev.data);
      // SENDVALUE carries the data held by the RECEIVEVALUE event after that event was sent.
      MAWTEvent s_event = new MAWTEvent(this,user_event+".SENDVALUE",user_event+".SENDVALUE",r_event.data);
      react(s_event,r_event.data);
      // START is sent again last, with its original data.
      react(ev,ev.data);
    }
    else
      super.react(ev);
  }

  /**
   * Returns a hashtable containing component values, that are to be stored.
   * The keys of the hashtable are a fully qualified names of the varables
   * to be stored.
   */
  public Hashtable collectCurrentValues()
  {
    Hashtable res = new Hashtable();
    res.put("comp.NAME",getName());
    res.put("comp.USEREVENTS",(getUserEvents()==null)?"":getUserEvents());
    return res;
  }

  /**
   * Sets all loaded values.
   * The keys of the hashtable are a fully qualified names of the varables
   * to be setted.
   */
  public void provideCurrentValues(Hashtable data)
  {
    if(data == null)
      return;
    // Expects both keys that collectCurrentValues writes.
    setName(data.get("comp.NAME").toString());
    setUserEvents(data.get("comp.USEREVENTS").toString());
  }
}
