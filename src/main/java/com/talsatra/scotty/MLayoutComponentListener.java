package com.talsatra.scotty;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

// This listener attaches event names to a component together with handler
// methods. When such an event reaches the listener, the registered handler
// methods are looked up by reflection and invoked.

public class MLayoutComponentListener extends MLayoutComponent {
	protected Hashtable listeners = new Hashtable();
	protected MLayoutComponent mlc;

	static final long serialVersionUID = -3976401192500253728L;

	public MLayoutComponentListener(MLayoutComponent mlc) {
		this.mlc = mlc;
	}

	@Override
	public String getName() {
		return mlc.getName() + "_listener";
	}

	public MLayoutComponent getMLayoutComponent() {
		return mlc;
	}

	public void addEvent(String eventName, String method, Object object) {
		MAWTEvent[] add_on = { new MAWTEvent(this, eventName, eventName, null) };
		mlc.setEvents((MAWTEvent[]) Tools.concatenate(mlc.getEvents(), add_on));

		Vector v = (Vector) listeners.get(eventName);
		if (v == null)
			listeners.put(eventName, v = new Vector());
		v.addElement(method);
		v.addElement(object);
	}

	// Set default-handler (empty eventname)...
	public void setDefaultHandler(String method, Object object) {
		if (mlc != null) {
			// Remove old handler.
			listeners.remove("");
			MAWTEvent[] events = mlc.getEvents();
			if (events != null) {
				for (int i = 0; i < events.length; i++) {
					if (events[i].target == this && events[i].ineventname.equals("")) {
						mlc.setEvents((MAWTEvent[]) Tools.removeElement(events, i));
						break;
					}
				}
			}
			if (method != null) {
				addEvent("", method, object);
			}
		}
	}

	public void removeEvents() {
		MAWTEvent[] ev = mlc.getEvents();
		if (ev != null) {
			Vector ev_new = new Vector();
			for (int i = 0; i < ev.length; i++) {
				if (ev[i].target != this)
					ev_new.addElement(ev[i]);
			}
			ev = new MAWTEvent[ev_new.size()];
			ev_new.copyInto(ev);
			mlc.setEvents(ev);
			listeners.clear();
		}
	}

	// This method calls the given ineventname of the underlying component
	// with data.
	// The data parameter is passed as MAWTEvent.data field.
	public Object callComponent(String eventname, Object data) {
		if (mlc != null) {
			MAWTEvent[] events = mlc.getEvents();
			if (events != null) {
				for (int i = 0; i < events.length; i++) {
					if (events[i].target == this && events[i].ineventname.equals(eventname)) {
						// Temporary remove this event, in order to avoid a
						// recursion.
						events[i].ineventname = "";
						MAWTEvent ev = new MAWTEvent(mlc, eventname, eventname, data);
						ev.source = this;
						try {
							mlc.react(ev);
						} catch (Throwable exc) {
							exc.printStackTrace();
						}
						// Renew this event.
						events[i].ineventname = eventname;
						return ev.data;
					}
				}
			}
			MAWTEvent ev = new MAWTEvent(mlc, eventname, eventname, data);
			ev.source = this;
			mlc.react(ev);
			return ev.data;
		}
		return data;
	}

	// Override this method.. Search for appropriate event handler...
	@Override
	public void react(MAWTEvent ev) {
		Vector v = (Vector) listeners.get(ev.eventname);
		// Search for default-handler...
		if (v == null)
			v = (Vector) listeners.get("");
		Object ret = null;
		if (v != null) {
			for (int i = 0; i < v.size(); i += 2) {
				String method = (String) v.elementAt(i);
				Object object = v.elementAt(i + 1);
				Method m = null;
				try {
					Class arg_types[] = { MAWTEvent.class };
					if (object instanceof Class) {
						m = ((Class) object).getMethod(method, arg_types);
					} else {
						m = object.getClass().getMethod(method, arg_types);
					}
				} catch (Exception exc) {
					// Try with Object as parameter instead of MAWTEvent...
					try {
						Class arg_types[] = { Object.class };
						if (object instanceof Class) {
							m = ((Class) object).getMethod(method, arg_types);
						} else {
							m = object.getClass().getMethod(method, arg_types);
						}
					} catch (Exception exc2) {
						Tools.printError(exc2, "Method " + method + "" + object + "not found!");
					}
				}

				if (m != null) {
					try {
						if (m.getParameterTypes()[0].equals(MAWTEvent.class)) {
							Object[] arg_objects = { ev };
							ret = m.invoke(object, arg_objects);
						} else {
							Object[] arg_objects = { ev.data };
							ret = m.invoke(object, arg_objects);
						}
					} catch (Exception exc) {
						Tools.printError(exc, "In method " + method + "(" + ev.data + "" + object + " !");
					}
				}
			}
			ev.data = ret;
		} else {
			ev.isDropped = true;
		}
	}
}
