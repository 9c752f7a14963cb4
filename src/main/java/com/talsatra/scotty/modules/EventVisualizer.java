/*
 * Draws ComponentAbstraction boxes and their event connections in an AWT panel. setComponents
 * stores the list and links the connections. paint draws the boxes, then either every connection
 * or only the selected box's. mouseReleased either shows a popup of the clicked connections'
 * events or selects the box under the pointer.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.vbt.MTPanel;
import com.talsatra.scotty.ComponentAbstraction;

import java.awt.Graphics;
import java.awt.PopupMenu;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Visualizes the event connections between components.
 */
public class EventVisualizer extends MTPanel {
    /**
     * Null until setComponents runs; paint and mouseReleased do nothing until then.
     */
    private Vector comps = null;
    private ComponentAbstraction actualcomponent = null;
    /**
     * The popup currently attached to mvcomponent, kept so that it can be removed before the next
     * one is added.
     */
    PopupMenu pm = null;

    public void setComponents(Vector v) {
        comps = v;
        calculateEventConnections();
    }

    /**
     * Two passes: map each component to its abstraction first, so every connection target can be
     * looked up.
     */
    private void calculateEventConnections() {
        if (comps == null)
            return;
        int l = comps.size();
        Hashtable ht = new Hashtable();
        for (int i = 0; i < l; i++) {
            ht.put(((ComponentAbstraction) comps.elementAt(i)).getComponent(),
                    comps.elementAt(i));
        }
        // calculate for all components the event connections
        for (int i = 0; i < l; i++) {
            ((ComponentAbstraction) comps.elementAt(i))
                    .calculateEventConnections(ht);
        }
    }

    /**
     * Each entry is a plain label with no listener, so the menu only displays information.
     */
    private void showPopUpMenu(int x, int y, Vector v) {
        if (pm != null) {
            mvcomponent.remove(pm);
        }
        pm = new PopupMenu();
        int vl = v.size();
        for (int i = 0; i < vl; i++) {
            pm.add(v.elementAt(i).toString());
        }
        mvcomponent.add(pm);
        pm.show(mvcomponent, x, y);
    }

    @Override
    public void paint(Graphics g) {
        if (g == null || comps == null)
            return;
        int s = comps.size();
        for (int i = 0; i < s; i++) {
            ((ComponentAbstraction) comps.elementAt(i)).drawComponent(g);
        }
        for (int i = 0; i < s; i++) {
            ComponentAbstraction ca = (ComponentAbstraction) comps
                    .elementAt(i);
            // With a selection, only that box draws its connection, in single mode; every other
            // box has its hotspot cleared instead. Without a selection, single mode is switched
            // off for all of them.
            if (actualcomponent != null) {
                if (comps.elementAt(i) == actualcomponent) {
                    ca.setSingleMode(true);
                    ca.drawEventConnection(g);
                } else
                    ca.clearHotspot();
            } else {
                ca.setSingleMode(false);
                ca.drawEventConnection(g);
            }
        }
    }

    /**
     * Same box pass as paint, followed by each box's incoming events in place of its connections.
     */
    protected void drawAllIncomingEvents(Graphics g) {
        if (g == null || comps == null)
            return;
        int s = comps.size();
        for (int i = 0; i < s; i++) {
            ((ComponentAbstraction) comps.elementAt(i)).drawComponent(g);
        }
        for (int i = 0; i < s; i++) {
            ComponentAbstraction ca = (ComponentAbstraction) comps
                    .elementAt(i);
            ca.drawIncomingEvents(g);
        }
    }

    /**
     * The last matching box in the list wins.
     */
    private boolean componentHit(int x, int y) {
        int s = comps.size();
        actualcomponent = null;
        for (int i = 0; i < s; i++) {
            if (((ComponentAbstraction) comps.elementAt(i)).inside(x, y)) {
                actualcomponent = (ComponentAbstraction) comps.elementAt(i);
            }
        }
        if (actualcomponent != null) {
            repaint();
            return true;
        } else
            return false;
    }

    @Override
    public void mouseReleased(MouseEvent ev) {
        if (comps == null)
            return;
        Vector pdat = null;
        int s = comps.size();
        for (int i = 0; i < s; i++) {
            ComponentAbstraction ela = (ComponentAbstraction) comps.elementAt(i);
            Object[] ec = ela.eventConnectionClicked(ev.getX(), ev.getY());
            if (ec != null) {
                // A "-" entry separates the groups of each clicked connection, and none is placed
                // before the first group.
                if (pdat != null)
                    pdat.addElement("-");
                if (pdat == null)
                    pdat = new Vector();
                // elb is the target component
                ComponentAbstraction elb = (ComponentAbstraction) ec[0];
                MAWTEvent ae[] = ela.getComponent().getEvents();
                MLayoutComponent elbc = elb.getComponent();
                for (int j = 0; j < ae.length; j++) {
                    // Only the events whose target is the component at the other end of the
                    // clicked connection are listed.
                    if (ae[j].target == elbc) {
                        String data = "()";
                        if (ae[j].extradatamodi == 1)
                            data = "(If Needed, '" + ae[j].extradata + "')";
                        else if (ae[j].extradatamodi == 2)
                            data = "(Always, '" + ae[j].extradata + "')";

                        // Long extra data is shortened. Example: a 50-character string keeps its
                        // first 34 characters plus "...')", giving 39 characters.
                        if (data.length() > 40) {
                            data = data.substring(0, 34) + "...')";
                        }
                        // Each entry reads as source:inevent --> target:event followed by the
                        // data, e.g. "a:click --> b:show()".
                        pdat.addElement(ela.getComponent().getName() +
                                ":" + ae[j].ineventname + " --> " +
                                elbc.getName() + ":" + ae[j].eventname
                                + data);
                    }
                }
            }
        }
        // A connection popup takes precedence and leaves the selection unchanged.
        if (pdat != null) {
            showPopUpMenu(ev.getX(), ev.getY(), pdat);
            return;
        }
        if (componentHit(ev.getX(), ev.getY()))
            return;
        // A click that hits nothing clears the selection and redraws every connection.
        actualcomponent = null;
        repaint();
    }
}
