/*
 * Turns a subclass's public methods into event handlers found by reflection, so a plugin needs no
 * hand-written react branches. Method names are mapped to event names on first use, and react
 * invokes the matching method with the event's data, writing its return value back into the event.
 * mreact wraps this for direct calls. Events with no matching method go to the superclass.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;

public class MVisiblePlugin extends MVisibleComponent { 
	/**
	 * maps event names to the public methods handling them
	 */
	private transient Hashtable componenteventtable = null;
	
	public MVisiblePlugin() {
	}
	
	/**
	 * Registers public methods as events: "mreactX" as "X",
	 * "mgetX" as "getX" and "msetX" as "setX".
	 */
	private synchronized void fillComponentEventTable() {
		// getMethods also returns inherited public methods; the table is transient, so it is
		// rebuilt after deserialization.
		Method[] m = getClass().getMethods();
		componenteventtable = new Hashtable();
		for (int i=0; i<m.length; i++) {
			if (Modifier.isPublic(m[i].getModifiers())) {
				String name = m[i].getName();
				if (name.startsWith("mreact")) {
					String ename = name.substring(6);
					// This skips mreact itself, whose suffix is empty; among methods that map to
					// the same name, the one stored last wins, and getMethods has no set order.
					if (ename.length()>0) {
						componenteventtable.put(ename, m[i]);
					}
				} else
				if (name.startsWith("mget")) {
					String ename = name.substring(1);
					// Dropping the leading "m" turns mgetColor into the event getColor.
					componenteventtable.put(ename, m[i]);
				} else
				if (name.startsWith("mset")) {
					String ename = name.substring(1);
					componenteventtable.put(ename, m[i]);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#getReceivableMAWTEvents()
	 */
	public String[] getReceivableMAWTEvents() {
		String[] other = super.getReceivableMAWTEvents();
		if (componenteventtable==null) fillComponentEventTable();
		int kn = componenteventtable.size();
		String[] pe = getPluginEvents();
		int pel = 0;
		if (pe!=null) pel =pe.length; 

		// Table keys follow Hashtable enumeration, which has no fixed order.
		String[] res = new String[other.length + kn + pel];
		int ol = other.length;

		for (int i=0; i<ol; i++) {
			res[i] = other[i];
		}
		Enumeration en = componenteventtable.keys();
		while (en.hasMoreElements()) {
			res[ol] = (String)en.nextElement();
			ol++;
		}
		
		for (int i=0; i<pel; i++) {
			res[ol+i] = pe[i];
		}
		return res;
	}
	
	/**
	 * returns the possible Plugin events
	 * @return String[]
	 */
	public String[] getPluginEvents() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#react(com.talsatra.common.awt.MAWTEvent)
	 */
	public void react(MAWTEvent ev) {
		if (componenteventtable==null) fillComponentEventTable();
		Method m = (Method)componenteventtable.get(ev.eventname);
		if (m!=null) {
			Object res = null;
			try {
				Object[] dat = new Object[1];
				dat[0] = ev.data;
				// The method gets ev.data as its only argument, so it must take exactly one
				// parameter; failures are printed and the event does not reach super.react.
				res = m.invoke(this,dat);
				react(ev, res);
				// Callers read the method's result from ev.data.
				ev.data = res;
			} catch (java.lang.Exception e) {
				Tools.printError(e, "While calling event "+ev.eventname+" !");
			}
		} else {
			super.react(ev);
		}
	}
	
	/**
	 * direct method call
	 *
	 * @param eventname
	 * @param eventdata
	 * @return Object
	 */
	public Object mreact(String eventname, Object eventdata) {
		MAWTEvent ev = new MAWTEvent(this, eventname, eventname, eventdata);
		react(ev);
		return ev.data;
	}
	
}
