/*
 * Moves the panel's visible child components upward, one pixel per step, on a background thread,
 * and wraps each child that has left the top to just below the lowest one. start creates a thread
 * only when none is set, and stop clears the field; the loop runs only while the field still
 * refers to the running thread. The children are collected once, when the thread begins. Only D_UP
 * changes locations; for other directions each child is set to its current location. STARTTICKER
 * and STOPTICKER events call start and stop.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Vector;

public class MTComponentTicker extends MTPanel implements Runnable {
    
	static final long serialVersionUID = 7105281582656685491L;
	
	/**
	 * Volatile, so a stop from another thread is seen by the scrolling loop.
	 */
	protected transient volatile Thread thread;
    protected transient MVisibleComponent[] componentsToScroll;
    
    /** direction constants */
    public static final int D_UP = 0, D_DOWN = 1, D_LEFT = 2, D_RIGHT = 3;
    
    //scroll direction and minimal distance between the last and the first component
    protected int direction = D_UP, distanceLastFirst = 10;
    
    //delay between updates
    protected int delay = 100;
    
    /** Creates new MTComponentTicker */
    public MTComponentTicker(){ super(); }
    
    public void start(){
        // A second start while a thread is set does nothing.
        if(thread==null){
            thread = new Thread(this);
            thread.start();
        }
    }
    
    /**
     * There is no interrupt: the loop notices the change at its next check, which can be up to one
     * delay later.
     */
    public void stop(){ thread = null; }
    
    public void run() {
        try {
            Vector v = new Vector();
            // Only children that are MVisibleComponents are scrolled; other children are left
            // where they are.
            if (children != null) {
                for (int i = 0;i < children.length;i++) 
                    if (children[i] instanceof MVisibleComponent)
                        v.addElement(children[i]);
            }
            componentsToScroll = new MVisibleComponent[v.size()];
            if (componentsToScroll.length>0) {
                v.copyInto(componentsToScroll);
                MVisibleComponent last= null;
                // Finds the child with the lowest bottom edge, which is used as the reference for
                // wrapping; for other directions the first child is kept.
                for (int i = 0;i < componentsToScroll.length;i++){
                    MVisibleComponent c = componentsToScroll[i];
                    if (last == null) last = c;
                    else {
                        if ((direction == D_UP)&((c.getLocation().y + c.getSize().height) > (last.getLocation().y + last.getSize().height))) last = c;
                    }
                }
                while (thread == Thread.currentThread()){
                    // The thread is also checked inside the pass, so a stop takes effect partway
                    // through a pass.
                    for(int i = 0;(i < componentsToScroll.length)&(thread == Thread.currentThread()); i++){
                        Dimension parent_size = getSize();
                        Point location = componentsToScroll[i].getLocation();
                        Dimension size = componentsToScroll[i].getSize();
                        Point last_location = last.getLocation();
                        Dimension last_size = last.getSize();
                        
                        if (direction == D_UP){
                            --location.y;
                            // A child wraps only when it is fully above the top (bottom below 1)
                            // and the current last child's bottom is already inside the parent.
                            if ((location.y + size.height < 1)&(last_location.y + last_size.height < parent_size.height)){
                                //change the location to the bottom of the parent
                                location.y = parent_size.height;
                                // Keeps at least distanceLastFirst between children. Example:
                                // parent 100 high, last child at y 85 and 10 high (bottom 95), new
                                // y 100, so diff is 5 and y becomes 105.
                                int diff = location.y - last_location.y - last_size.height;
                                if (diff < distanceLastFirst) location.y += (distanceLastFirst - diff);
                                //last can now be updated
                                last = componentsToScroll[i];
                            }
                        }
                        componentsToScroll[i].setLocation(location);
                    }
                    repaint();
                    try {
                        Thread.sleep(delay);
                    } catch(Exception e) {}
                }
            }
        } catch(Exception e) {}
        // The field is cleared only if it still refers to this thread, so a thread started after a
        // stop is not lost.
        if (thread == Thread.currentThread()) thread = null;
    }
    
    public String[] getReceivableMAWTEvents(){
        return (String[]) Tools.concatenate(
            super.getReceivableMAWTEvents(),
            new String[] {
        "STARTTICKER",
        "STOPTICKER"
            }
        );
    }
    
    public void react(MAWTEvent ev){
        if (ev.eventname.equals("STARTTICKER")) start();
        else if (ev.eventname.equals("STOPTICKER")) stop();
        else {
            super.react(ev);
            return;
        }
        // Runs only after start or stop; every other event returns once the superclass has handled
        // it.
        react(ev,ev.data);
    }
}
