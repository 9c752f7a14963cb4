/*
 * Lets the user wire events between two layout components of the current builder, test single
 * events on the selected component, and list the connections already made. editEvents starts a
 * selection mode. scottyRegisterUpdated then takes the source and the target from successive
 * ACTUALCOMPONENT updates and calls showEventEditor, which fills the EventEditorDialog with
 * newline-separated lists built by appendConnection. setEvents later parses the edited text and
 * rewrites the source's connections, reading the eventSource and eventTarget fields that the
 * selection left set, so it must follow a completed selection. Every builder lookup goes through
 * the "CurrentBuilderName" register.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MChangeStateListener;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MPanel;
import com.talsatra.scotty.ComponentAbstraction;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyMovable;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class EventEditor extends ScottyModule {
    public void initialize(Scotty scotty, String[] params) {
        super.initialize(scotty, params);
    }

    /* ---------------------------------------------------------------------------------------------- */
    /*                                            EVENTS                                              */
    /* ---------------------------------------------------------------------------------------------- */

    private TextArea eventsarea = new TextArea();

    /**
     * True while the module waits for the user to pick a source and then a target;
     * scottyRegisterUpdated ignores register changes while it is false.
     */
    private boolean editEvents = false;

    /**
     * Second component picked; it stays set after the dialog opens so setEvents knows which
     * connections to replace.
     */
    private MLayoutComponent eventTarget = null;

    /**
     * First component picked; setEvents reads and rewrites its connection array.
     */
    private MLayoutComponent eventSource = null;

    private MLayoutComponent actualcomponent = null;

    private EventVisualizer eventVisualizer = null;

    private EventViewer eventViewer = null;

    /**
     * Each call flips the mode and forgets both picks. Entering pushes a prompt tooltip and
     * leaving pops one, so pushes and pops stay paired.
     */
    public void editEvents() {
        editEvents = !editEvents;
        eventSource = eventTarget = null;
        if (!editEvents) {
            scotty.popToolTip();
        } else {
            scotty.pushToolTip(scotty.getTranslation("Scotty.EventModule.Event.SelectFirstComponent", "Events: Select first component ..."));
        };
    }

    /**
     * Uses the Hashtable as a seen-set and keeps the first occurrence of each string in its
     * original order, e.g. {"a","b","a"} gives {"a","b"}; null input gives null.
     */
    protected String[] removeDuplicateStrings(String[] names) {
        if (names == null) return null;
        Vector res = new Vector();
        Hashtable tab = new Hashtable();
        for (int i = 0;i < names.length;i++) {
            if (tab.get(names[i]) == null) {
                tab.put(names[i],names[i]);
                res.addElement(names[i]);
            }
        }
        String result[] = new String[res.size()];
        res.copyInto(result);
        return result;
    }

    /**
     * Fills the EventTester dialog with the events the selected component can receive and shows
     * it, preselecting the event last sent if that event is still offered. It returns silently
     * when there is no builder, no selection, or an empty event list.
     */
    public void sendEventsToActualComponent() {
        String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
        BuilderModule bm = (BuilderModule)scotty.getModule(bname);
        if (bm == null) return;
        MLayoutComponent mlc = bm.getActualComponent();
        if (mlc == null) return;
        String ev[] = mlc.getReceivableMAWTEvents();
        if (ev == null) return;
        if (ev.length == 0) return;
        // Sorting first makes the list alphabetical, and removeDuplicateStrings keeps that order.
        Tools.sortStrings(ev, 0, ev.length-1);
        ev = removeDuplicateStrings(ev);
        Hashtable ht = new Hashtable();
        ht.put("eventname.SETITEMS",Tools.arrayToString(ev, "\n"));
        DialogModule dm = (DialogModule)scotty.getModule("EventTester");
        if (dm != null) {
           dm.callComponent("SetData",ht);
           // Stays -1 when lastSelectedEvent is null or no longer among the events, and then no
           // preselection is made.
           int nr = -1;
           if (lastSelectedEvent != null) {
               for (int i=0;i<ev.length;i++) {
                   if (ev[i].equals(lastSelectedEvent)) {
                       nr = i;
                       break;
                   }
               }
           }
           if (nr > -1) {
              dm.callComponent("SelectEvent",ev[nr]);
           }
           dm.showDialog();
        }
    }

    /**
     * Name of the event last sent by sendEventToActualComponent, remembered so the tester dialog
     * can reselect it.
     */
    private String lastSelectedEvent = null;

    /**
     * Expects a Hashtable with "datatype", "eventname" and "Data", turns Data into a typed value
     * and lets the selected component react to it. A missing key throws inside the outer try and
     * is reported as "event not sent".
     */
    public void sendEventToActualComponent(Object obj) {
        try {
        String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
        BuilderModule bm = (BuilderModule)scotty.getModule(bname);
        if (bm == null) return;
        MLayoutComponent mlc = bm.getActualComponent();
        if (mlc == null) return;
        Hashtable ht = (Hashtable)obj;
        String ty = ht.get("datatype").toString();
        String en = ht.get("eventname").toString();
        lastSelectedEvent = en;
        String data = ht.get("Data").toString();
        Object res = null;
        try {
           // Default delimiters are whitespace, so numeric and boolean types use only the first
           // word, e.g. integer "12 34" gives 12.
           StringTokenizer st = new StringTokenizer(data);
           if (ty.equalsIgnoreCase("string")) res = data;
           else
           if (ty.equalsIgnoreCase("integer")) res = new Integer(st.nextToken());
           else
           if (ty.equalsIgnoreCase("Float")) res = new Float(st.nextToken());
           else
           if (ty.equalsIgnoreCase("Double")) res = new Double(st.nextToken());
           else
           if (ty.equalsIgnoreCase("boolean")) res = new Boolean(st.nextToken());
           else {
              // Any other datatype is read as comma-separated key=value pairs, e.g. "a=1,b=2"
              // gives {a=1, b=2}. A key without a value makes nextToken throw; the error is logged
              // and res stays null.
              Hashtable htt = new Hashtable();
              st = new StringTokenizer(data,",=",false);
              while (st.hasMoreTokens()) {
                  String k = st.nextToken();
                  String v = st.nextToken();
                  htt.put(k,v);
              }
              res = htt;
           }
        } catch (Throwable e) {
           Tools.printError(e,"wrong event data:'"+data+"'");
        }
        // A failed conversion still sends the event, with null data. The in-name and out-name are
        // both the chosen event.
        MAWTEvent me = new MAWTEvent(null,en,en,res);
        mlc.react(me);
        // Printing me.data after react shows whatever the component wrote back into the event.
        Tools.printInfo(this,"Data after "+en+"="+me.data);
        } catch (Exception ee) {
           Tools.printError(ee,"event not sent");
        }
    }

    /**
     * The flag goes into the register before the builder check, so it is recorded and saved
     * through getKeysToSave even when no builder is registered.
     */
    public void debugEvents(boolean debug) {
        String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
        scotty.setScottyRegister("DebugEvents", new Boolean(debug));
        if (bname == null) {
            Tools.printError(null, "No builder registered");
            return;
        }
        BuilderModule bm = (BuilderModule)scotty.getModule(bname);
        bm.setDebugMode(debug);
    }

    /**
     * Like debugEvents: the EventsOff register is set first, then passed to the current builder if
     * there is one.
     */
    public void turnoffEvents(boolean off) {
        String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
        scotty.setScottyRegister("EventsOff", new Boolean(off));

        if (bname == null) {
            Tools.printError(null, "No builder registered");
            return;
        }
        BuilderModule bm = (BuilderModule)scotty.getModule(bname);
        bm.setUsingEventsDisabled(off);
    }

    /**
     * Writes a header for each component abstraction collected from the builder root, followed by
     * one "component:event:targetname" line per outgoing connection.
     */
    public void printEvents() {
        String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
        if (bname == null) {
            Tools.printError(null, "No builder registered");
            return;
        }
        BuilderModule bm = (BuilderModule)scotty.getModule(bname);
        bm.getRootComponent();
        eventsarea.setText("");
        scotty.removeGUIPart(eventsarea);
        scotty.addGUIPart(eventsarea, "Center");
        Vector vd = new Vector();
        bm.collectComponentAbstractions(bm.getRootComponent(),vd,0,0);
        int vl = vd.size();
        for (int ii=0;ii<vl;ii++) {
            ComponentAbstraction ca = (ComponentAbstraction)vd.elementAt(ii);
            eventsarea.append("----------- - = "+ca.getName()+" = - -----------\n");
            MAWTEvent[] evs = ca.getComponent().getEvents();
            // Components without connections still get their header line.
            if (null==evs) continue;
            for (int i=0;i<evs.length;i++)
                eventsarea.append(ca.getName()+":"+evs[i]+":"+evs[i].target.getName()+"\n");
        }
        eventsarea.append("\n\n---");
        scotty.removeGUIPart(eventsarea);
        scotty.addGUIPart(eventsarea, "Center");
    }

    private MPanel visualizerPanel = new MPanel();

    /**
     * Collects the builder's component abstractions, sizes the visualizer to cover them all,
     * mounts the panel in the Center slot and hands the components over. Any error is only
     * printed.
     */
    public void showEvents_orig() {
        String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
        if (bname == null) {
            Tools.printError(null, "No builder registered");
            return;
        }
        try {
        BuilderModule bm = (BuilderModule)scotty.getModule(bname);
        Vector vd = new Vector();
        bm.collectComponentAbstractions(bm.getRootComponent(),vd,0,0);
        scotty.removeGUIPart(visualizerPanel.getInternalComponent());
        Dimension d = calculateNeededVisualizerSize(vd);
        eventVisualizer.setSize(d.width,d.height);
        scotty.addGUIPart(visualizerPanel.getInternalComponent(), "Center");
        eventVisualizer.setComponents(vd);
        } catch (Throwable th) {
           th.printStackTrace();
        }
    }

    /**
     * The start rectangle is 0x0 at the origin, so the union always includes the origin. The
     * result is the far corner plus a 5-pixel margin. E.g. boxes (10,10,50,20) and (40,5,30,30)
     * union to (0,0,70,35), giving 75x40; null or no components give 5x5.
     */
    protected Dimension calculateNeededVisualizerSize(Vector components) {
       Rectangle r = new Rectangle();
       if (components != null) {
           int s = components.size();
           for (int i=0;i<s;i++) {
               r.add(((ComponentAbstraction)components.elementAt(i)).getBoundingBox());
           }
       }
       System.err.println(r);
       return new Dimension(r.x + r.width + 5,r.y + r.height + 5);
    }

    /**
     * Appends without clearing, recursing depth-first into children. A container's children are
     * visited only when its change-state listener is a ScottyMovable whose module is not loaded.
     * Invisible components of an MSContainer are visited too. An exception stops that group of
     * children and is swallowed.
     */
    public void printEvents(MLayoutComponent comp) {
        if (null==comp)  {
           eventsarea.setText("no builder module");
           return;
        }
        eventsarea.append("----------- - = "+comp.getName()+" = - -----------\n");
        MAWTEvent[] evs = comp.getEvents();
        if (null!=evs) {
            for (int i=0;i<evs.length;i++)
                eventsarea.append(comp.getName()+":"+evs[i]+":"+evs[i].target.getName()+"\n");
        }
        try {
            if (comp instanceof MContainer) {
                MChangeStateListener mclis = ((MContainer)comp).getMChangeStateListener();
                if ((mclis instanceof ScottyMovable) && !((ScottyMovable)mclis).isModuleLoaded()) {
                    MLayoutComponent[] mlcomps = ((MContainer)comp).getMLayoutComponents();
                    if (mlcomps != null) {
                        for (int i=0;i<mlcomps.length;i++)
                            printEvents(mlcomps[i]);
                    }
                }
            }
        }
        catch (Exception exc) {
            }
        try {
            if (comp instanceof MSContainer) {
                MInvisibleComponent[] mlcomps = ((MSContainer)comp).getMInvisibleComponents();
                if (mlcomps != null) {
                    for (int i=0;i<mlcomps.length;i++)
                        printEvents(mlcomps[i]);
                }
            }
        }
        catch (Exception exc) {
        }
    }

    /**
     * The first ACTUALCOMPONENT update in the mode becomes the source, and the second becomes the
     * target and opens the editor. Each step pops the previous tooltip before pushing the next, so
     * only one stays on the stack, and the final pop removes it.
     */
    public void scottyRegisterUpdated(String reg) {
        if (! editEvents) return;
        if (reg.equalsIgnoreCase("ACTUALCOMPONENT")) {
            actualcomponent = (MLayoutComponent)scotty.getScottyRegister(reg);
            if (eventSource == null) {
                eventSource = actualcomponent;
                scotty.popToolTip();
                scotty.pushToolTip(eventSource.getName() + " ---> ...");
            } else if (eventTarget == null) {
                eventTarget = actualcomponent;
                scotty.popToolTip();
                scotty.pushToolTip(eventSource.getName() + " ---> " + eventTarget.getName());
                showEventEditor(eventSource,eventTarget);
                // Clearing the flag directly instead of calling editEvents() keeps eventSource and
                // eventTarget set for setEvents.
                editEvents = false;
                scotty.popToolTip();
            }
        }
    }

    /**
     * Hands source, target, their events and present connections to the EventEditorDialog and
     * shows it. The same values are returned as a table under the dialog's event names, for a host
     * that shows its own dialog.
     */
    public Hashtable showEventEditor(MLayoutComponent source, MLayoutComponent target) {
        DialogModule dm = (DialogModule)scotty.getModule("EventEditorDialog");
        Hashtable data = new Hashtable();
        {
            // Each event name is written twice on consecutive lines, e.g. {"click","focus"} gives
            // "click\nclick\nfocus\nfocus\n".
            String source_events[] = removeDuplicateStrings(source.getReceivableMAWTEvents());
            StringBuffer source_events_list = new StringBuffer();
            for (int i = 0; source_events != null && i < source_events.length; i++) {
                source_events_list.append(source_events[i]);
                source_events_list.append('\n');
                source_events_list.append(source_events[i]);
                source_events_list.append('\n');
            }

            String target_events[] = removeDuplicateStrings(target.getReceivableMAWTEvents());
            StringBuffer target_events_list = new StringBuffer();
            for (int i = 0; target_events != null && i < target_events.length; i++) {
                target_events_list.append(target_events[i]);
                target_events_list.append('\n');
                target_events_list.append(target_events[i]);
                target_events_list.append('\n');
            }

            MAWTEvent connections[] = source.getEvents();
            StringBuffer connections_list = new StringBuffer();
            if (connections != null) {
                for (int i = 0; i < connections.length; i++) {
                    // Identity comparison: only connections whose target is this exact object are
                    // listed.
                    if (connections[i].target == target) {
                        appendConnection(connections[i],connections_list);
                    }
                }
            }

            data.put("SetSourceName",source.getName());
            data.put("SetTargetName",target.getName());
            data.put("SetSourceEvents",source_events_list.toString());
            data.put("SetTargetEvents",target_events_list.toString());
            data.put("SetEventConnections",connections_list.toString());
            // Without the dialog module, the table of strings is returned before anything is
            // shown.
            if (dm == null) return data;
            dm.callComponent("SetSourceName",source.getName());
            dm.callComponent("SetTargetName",target.getName());
            dm.callComponent("SetSourceEvents",source_events_list);
            dm.callComponent("SetTargetEvents",target_events_list);
            dm.callComponent("SetEventConnections",connections_list);
            dm.showDialog();
        }
        return data;
    }

    /**
     * Appends one connection as 12 lines, the layout read back by setEvents.
     */
    protected void appendConnection(MAWTEvent ev, StringBuffer connections_list) {
        // The 12 lines are: in-event name twice, event name twice, extradata or an empty string,
        // an empty line, the mode label, the mode number, "-", an empty line, "Read/Change", and
        // an empty line.
        connections_list.append(ev.ineventname);
        connections_list.append('\n');
        connections_list.append(ev.ineventname);
        connections_list.append('\n');
        connections_list.append(ev.eventname);
        connections_list.append('\n');
        connections_list.append(ev.eventname);
        connections_list.append('\n');
        if (ev.extradata != null) {
            connections_list.append(ev.extradata.toString());
        } else {
            connections_list.append("");
        }
        connections_list.append('\n');
        connections_list.append('\n');
        // Mode 0 is "Never", 1 is "If Needed", and any other value is "Always".
        if (ev.extradatamodi == 0) {
            connections_list.append("Never");
        } else if (ev.extradatamodi == 1) {
            connections_list.append("If Needed");
        } else {
            connections_list.append("Always");
        }

        connections_list.append('\n');
        connections_list.append(ev.extradatamodi+"");
        connections_list.append('\n');
        connections_list.append("-");
        connections_list.append('\n');
        connections_list.append('\n');
        connections_list.append("Read/Change");
        connections_list.append('\n');
        connections_list.append('\n');
    }

    /**
     * Keeps the source's connections to other targets and replaces those to eventTarget with one
     * new event per 12-line block. E.g. two kept connections plus 24 lines give an array of 4,
     * with the new events at indices 2 and 3. Any exception, including a null eventSource, is
     * printed and leaves the old connections in place.
     */
    public void setEvents(Object obj) {
        try {
            String connection_list = obj.toString();
            MAWTEvent connections[] = eventSource.getEvents();
            Vector connections_vec = new Vector();
            if (connections != null) {
                for (int i = 0; i < connections.length; i++) {
                    if (connections[i].target != eventTarget) {
                        connections_vec.addElement(connections[i]);
                    }
                }
            }
            String connections_arr[] = Tools.stringToArray(connection_list);
            int offset = connections_vec.size();
            MAWTEvent[] connections_new = new MAWTEvent[offset + connections_arr.length / 12];
            connections_vec.copyInto(connections_new);
            for (int i = 0; i < connections_arr.length; i+=12) {
                MAWTEvent event = new MAWTEvent(eventTarget,connections_arr[i+1],connections_arr[i+3],null);
                event.extradatamodi = (short)Integer.parseInt(connections_arr[i+7]);
                if (event.extradatamodi != 0) {
                    event.extradata = connections_arr[i+4];
                }
                connections_new[offset+i/12] = event;
            }
            eventSource.setEvents(connections_new);


        }
        catch (Exception exc) {
            exc.printStackTrace();
        }

    }


    /* Save */

    public String[] getKeysToSave() {
        // Register keys saved for this module: the two flags set by debugEvents and turnoffEvents.
        String ret[] = {"DebugEvents","EventsOff"};
        return ret;
    }

}
