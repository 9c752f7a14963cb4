package com.talsatra.scotty;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.scotty.modules.EventViewer;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * This class represents 1 Component.
 * This means: It knows the location, and all Events leading from this component to other components
 * and the events where this component is only targetted, as well.
 */
public class ComponentRepresentation implements SelectionListener {

    // layout of an entry in the arrays:
    // Object[] {
    //    0 event name of source event,
    //    1 event name of target event,
    //    2 target ComponentRepresentation instance,
    //    3 modi string if exists, otherwise ()
    //    4 Boolean: true, if selected event
    //    5 component representation who selects this event
    // }
    
    
    /**
     * These are the events which send an event to somebody else.
     * These events are selectable.
     */
    protected Object[][] toEvents;
    
    /**
     * These are events which are send from somebody to this component.
     */
    protected Object[][] backEvents;

    /**
     * The index to the entry in the toEvents array which stores the source event, that means: the event
     * which will be send to the target component.
     */
    public static int C_SOURCE_EVENT_NAME = 0;
    
    /**
     * The index to the entry in the toEvents array which stores the target event name.
     */
    public static int C_TARGET_EVENT_NAME = 1;
    
    /**
     * The index to the entry in the toEvents and backEvents array list which stores the target instance.
     */
    public static int C_TARGET = 2;
    

    /**
     * The index to the entry in the toEvents array which stores the mode ().
     */
    public static int C_EVENT_MODE = 3;

    /**
     * The index to the entry in the toEvents array which stores whether this event is selected.
     */
    public static int C_SELECTED = 4;
    
    /**
     * The index to the entry in the toEvents array which stores whether this event will be selected
     * by some other component representation.
     */
    public static int C_SELECTED_BY = 5;
    
    /**
     * The number of expected indices of entries in the toEvents and backEvents array.
     * C_EVENT_MODE is the highest index of the backEvents array list, C_SELECTED_BY is
     * the highest index of the toEvents array list.
     */
    public static int LENGTH_SHORT = C_EVENT_MODE + 1,
            LENGTH_LONG = C_SELECTED_BY + 1; 
  
    /**
     * The mapped MLayoutComponent, that is the component, this class represents.
     */
    MLayoutComponent component;
    /**
     * Ok, the position is in fact a BoundingBox: So, not only a point but 
     * a rectangle.
     */
    Rectangle boundingBox;
    
    /**
     * The width of the arrows.
     */
    public static int arrowHeadWidth=5,
           /**
            * The height of the arrows.
            */
           arrowHeadLength=5;
    
    /**
     * draw top and left borders bigger, bottom and right borders smaller
     * to simulate same dimension of components as in shell
     * the value in % indicates the amount of invisible space
     */
    public static int invisiblearea = 20;

    /**
     *
     * @param x The horizontal, positive x coordinate of the top left ComponentRepresentation's point
     * @param y The vertical, positive y coordinate of the top left ComponentRepresentation's point
     * @param width The width
     * @param height The height
     * @param comp The represented component
     * @param size The size used to place non visible components below the visible ones
     */    
    public ComponentRepresentation(int x, int y, int width, int height, MLayoutComponent comp, Point size) {
        // layout of the shell is not in absolute terms: we only know the location of the top left point   
        double fak = ((double)(100-ComponentRepresentation.invisiblearea))/100;
        // fak is (100 - invisiblearea)/100, 0.8 with the default of 20. A component at x=100 with
        // width 50 is drawn at x=80 with width 40. The casts truncate toward zero.
        if(comp instanceof MVisibleComponent) {
            x = (int)(x * fak);
            y = (int)(y * fak);
            width = (int)(width * fak);
            height = (int)(height * fak);
        } else {
            x = (int)(x*fak);
            // Non-visible components are shifted down by the scaled size.y so they appear below
            // the visible ones. With size.y=300 and y=10 the box starts at 240+8=248.
            y = (int)(fak * size.y) + (int)(y * fak);
            width = (int)(width * fak);
            height = (int)(height * fak);
        }
        boundingBox = new Rectangle(x, y, width, height);
        component = comp;
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {}
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        
    }

    /**
     * Returns the data that this class contains as String, used e.g. for testing.
     * @return A String with the representation data of this class instance: Location and events in special format.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(component.getName());
        sb.append(",");
        sb.append(boundingBox.toString());
        sb.append(",toEvents:");
        if(toEvents!=null) {
            for(int j=0; j < toEvents.length; j++) {
                sb.append("("+toEvents[j][C_SOURCE_EVENT_NAME]+","+toEvents[j][C_TARGET_EVENT_NAME]+","+
              ((ComponentRepresentation)(toEvents[j][C_TARGET])).component.getName()+","+toEvents[j][C_EVENT_MODE]+"),");
            }
        } else {
            sb.append("null");
        }
        sb.append(" backEvents:");
        // For backEvents the third printed field is the sending component.
        if(backEvents!=null) {
          for(int k=0; k < backEvents.length; k++) {            
            sb.append("("+backEvents[k][C_SOURCE_EVENT_NAME]+","+backEvents[k][C_TARGET_EVENT_NAME]+","+
              ((ComponentRepresentation)(backEvents[k][C_TARGET])).component.getName()+","+backEvents[k][C_EVENT_MODE]+"),");
          }
        } else {
            sb.append("null");
        }
        return sb.toString();
    }
    
    /**
     * Returns the mapped MLayoutComponent
     * @return the mapped MLayoutComponent
     */
    public MLayoutComponent getMLayoutComponent() {
        return component;
    }
    
    /**
     * Calculates a string for a modi.
     * Example: ()
     * (Always, 'data')
     * @param ev A MAWTEvent.
     */
    protected String calculateModi(MAWTEvent ev) {
        String data = "()";
        
        // extradatamodi 1 renders as "If Needed" and 2 as "Always"; any other value gives "()".
        if(ev.extradatamodi==1) {
            data = "(If Needed, '"+ev.extradata+"')";
        } else if(ev.extradatamodi==2) {
            data = "(Always, '"+ev.extradata+"')";
        }
        
        // Long modes are cut to their first 34 characters plus "...')", so the result is 39
        // characters and still closes the quote and parenthesis. A 50-character mode string
        // becomes 39 characters.
        if(data.length()>40) {
            data = data.substring(0, 34) + "...')";
        }
               
        return data;
    }
    
    /**
     * Initializes the events of this class. Note that this method should
     * only be called once.
     * @param otable Maps MLayoutComponents to their ComponentRepresentations.
     * @param allcomponents All ComponentRepresentations currently available in the current layout.
     */
    public void initializeEvents(Hashtable otable, Vector allcomponents) {
        // otable must already map every component of the layout to its representation, because
        // targets and senders are looked up there. Call this only after all representations exist.
        MAWTEvent[] ev = component.getEvents();
        // With no events, toEvents is left as it was (null for a new instance) rather than set to
        // an empty array.
        if(ev!=null) {
            // The four vectors grow together and are read back by the same index, so an element
            // added to one must be added to all.
            Vector outcoming = new Vector();
            Vector outcontent = new Vector();
            Vector targets = new Vector();
            Vector modis = new Vector();      
            for(int i=0; i < ev.length; i++) {                
                MLayoutComponent target = ev[i].target;
                Object tar= otable.get(target);
                // Events whose target has no representation here are dropped, so toEvents can be
                // shorter than getEvents().
                if ( tar!= null  ) {  //layout might only contain components from another layout
                  outcoming.addElement(ev[i].ineventname);
                  outcontent.addElement(ev[i].eventname);
                  targets.addElement(tar);
                  modis.addElement(calculateModi(ev[i]));
                }
            }
            int s = outcoming.size();
            Object[][] res = new Object[s][LENGTH_LONG];
            for(int i=0; i < s; i++) {
                res[i][C_SOURCE_EVENT_NAME] = outcoming.elementAt(i);
                res[i][C_TARGET_EVENT_NAME] = outcontent.elementAt(i);
                res[i][C_TARGET] = targets.elementAt(i);
                res[i][C_EVENT_MODE] = modis.elementAt(i);
                // Rows only ever hold the Boolean.TRUE or Boolean.FALSE constants. Selection
                // checks throughout the class compare by identity, so any other Boolean instance
                // would not count.
                res[i][C_SELECTED] = Boolean.FALSE;
                res[i][C_SELECTED_BY] = null;
            }
            toEvents = res;
        }
        
        // Every representation, this one included, is scanned for events aimed at this component,
        // compared by identity. A self-targeted event therefore appears in both arrays.
        Vector incoming = new Vector();
        Vector incontent = new Vector();
        Vector sources = new Vector();
        Vector ins_modis = new Vector();       
        int ss = allcomponents.size();
        for(int i=0; i < ss; i++) {
            ComponentRepresentation cr = (ComponentRepresentation)allcomponents.elementAt(i);
            MLayoutComponent mlc = cr.getMLayoutComponent();
            MAWTEvent[] ev2 = mlc.getEvents();
            if(ev2!=null) {
              for (int j = 0; j<ev2.length; j++) {
                  if(ev2[j].target == component) {
                      incoming.addElement(ev2[j].ineventname);
                      incontent.addElement(ev2[j].eventname);
                      // In backEvents the C_TARGET column holds the sending representation, not
                      // this one. It is null if the sender is missing from otable.
                      sources.addElement(otable.get(mlc));
                      ins_modis.addElement(calculateModi(ev2[j]));
                  }
              }
          }
      }
      int s = incoming.size();
      // backEvents rows have only LENGTH_SHORT = 4 columns, so C_SELECTED and C_SELECTED_BY must
      // never be read on them. backEvents is always replaced, with an empty array when nothing
      // targets this component.
      Object[][] res = new Object[s][LENGTH_SHORT];
      for(int j=0; j < s; j++) {
          res[j][C_SOURCE_EVENT_NAME] = incoming.elementAt(j);
          res[j][C_TARGET_EVENT_NAME] = incontent.elementAt(j);
          res[j][C_TARGET] = sources.elementAt(j);
          res[j][C_EVENT_MODE] = ins_modis.elementAt(j);
      }
      backEvents = res;      
    }

    /**
     * Marks the event at index as selected by the value Boolean.TRUE and sets this
     * component as selecting component of all not yet selected dependent events of its target.
     * If index is invalid no action is performed.
     * @param index The index to the selection event.
     * @see #isEventCalledByEvent
     */
    public void setSelectedEventIndex(int index) {
        // toEvents must be non-null, that is, initializeEvents found events; otherwise this throws
        // NullPointerException. The same holds for unsetSelectedEventIndex,
        // unsetAllSelectedEventIndexes, getSelectedEventCount and
        // addClickedtoSelectedEventConnections.
        if(index < toEvents.length && index > -1) {
            // Claims are made only when a row goes from unselected to selected, and only on target
            // rows nobody has claimed yet. So the first component to select a chain into the
            // target keeps it. Selecting claims only the direct target's rows, not rows further
            // along the chain.
            if(toEvents[index][C_SELECTED]!=Boolean.TRUE) {
                ComponentRepresentation target = (ComponentRepresentation)toEvents[index][C_TARGET];
                if(target.toEvents!=null) {
                    for(int i=0; i < target.toEvents.length; i++) {
                        if(target.toEvents[i][C_SELECTED_BY] == null
                           && isEventCalledByEvent(target.toEvents[i], toEvents[index]) ) {
                                target.toEvents[i][C_SELECTED_BY] = this;
                        }
                    }
                }        
            }
            // Set after the claim loop, so a repeated call on a selected row does not claim again.
            toEvents[index][C_SELECTED] = Boolean.TRUE;
        }
    }
    
    /**
     * Unsets a selected event for this component ant at the same time to all
     * dependent events selected by this component and their dependents by the value Boolean.FALSE.
     * If index is invalid no action is performed.
     * @param index The index to the selection event.
     * @see #isEventCalledByEvent
     */
    public void unsetSelectedEventIndex(int index) {
        if(index < toEvents.length && index > -1) {
            if(toEvents[index][C_SELECTED]==Boolean.TRUE) {
                ComponentRepresentation target = (ComponentRepresentation)toEvents[index][C_TARGET];
                if(target.toEvents!=null) {
                    for(int i=0; i < target.toEvents.length; i++) {                        
                        // Only rows claimed by this component are released. Each is first
                        // unselected in the target, so that its own claims further down are
                        // released before this claim is cleared.
                        if(target.toEvents[i][C_SELECTED_BY] == this && 
                           isEventCalledByEvent(target.toEvents[i], toEvents[index])) {
                                // Any failure in the nested unset is swallowed, so the claim on
                                // this row is still cleared and the remaining rows are processed.
                                try {
                                    target.unsetSelectedEventIndex(i);
                                } catch(Throwable t) {};
                                target.toEvents[i][C_SELECTED_BY] = null;
                        }
                    }
                }        
            }
            // Cleared even if the row was not selected, so calling this on an unselected index
            // only sets FALSE again.
            toEvents[index][C_SELECTED] = Boolean.FALSE;
        }
    }
    
    /**
     * Removes all selections of events.
     */
    public void unsetAllSelectedEventIndexes() {
        for(int i=0; i < toEvents.length; i++) {
            unsetSelectedEventIndex(i);
        }    
    }
    
    /**
     * Counts the selections in this component.
     * @return The number of selected events of this component.
     */
    public int getSelectedEventCount() {
        int count = 0;
        for(int i=0; i < toEvents.length; i++) {
            if(toEvents[i][C_SELECTED]==Boolean.TRUE) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Determines wether targetEvent may be called by sourceEvent.
     * 
     * Criteria:
     *    1. sourceEvent calls targetEvent directly, that is the target event name of sourceEvent
     *       equals the source event name of targetEvent.
     *    2. isAddonEvent returns true for the target of sourceEvent.
     * 
     * @param targetEvent The potential called event.
     * @param sourceEvent The calling event.
     *
     * @return true If it is possible that targetEvent is called by sourceEvent.
     */
    public boolean isEventCalledByEvent(Object[] targetEvent,
            Object[] sourceEvent) {    
        // equals is called on the target row's source event name, so that column must not be null.
        if(targetEvent[C_SOURCE_EVENT_NAME].equals(sourceEvent[C_TARGET_EVENT_NAME])) {
            return true;
        }
        ComponentRepresentation target = (ComponentRepresentation)sourceEvent[C_TARGET];
        // The hook is asked only when there is no direct match. The base implementation always
        // answers false, so without an override only direct name matches count.
        if(isAddonEvent(target.getMLayoutComponent(), (String)sourceEvent[C_TARGET_EVENT_NAME],
                         (String)targetEvent[C_SOURCE_EVENT_NAME])) {
            return true;
        }
        return false;
    }
      
    /**
     * Determines whether the event will be called implicitly (via mouse and keyboard event.
     * This method should be overwritten for future extensions.
     * 
     * @param object Implementation depends on implementation.
     * @param sourceEvent The source event.
     * @param targetEvent The target event.
     * 
     * @return true If sourceEvent will be called by targetEvent.
     */
    public boolean isAddonEvent(Object object,
            String sourceEvent, String targetEvent) {
        return false;
    }
    
    
    /**
     * Tests whether the pattern string matches the event string. 
     * Examples:
     *   pattern: test1*, event test1 return true.
     *   pattern: *test1, event bmtest1 return true.
     *   e.g. "test1*" AND any string with prefix "test1" return true.
     * @param pattern The pattern to test on.
     * @param sourceEvent An event string to test.
     * @return true The event matches the pattern.
     * @see #getOtherPart
     */
    public boolean areEventsEqual(String pattern, String sourceEvent) {
        // React like String.equals first.
        if(pattern.equals(sourceEvent)) {
            return true;
        }
        // Null means no wildcard match; an empty other part still counts as a match.
        if(getOtherPart(pattern, sourceEvent)!=null) {
            return true;
        }
        return false;    
    }

    /**
     * Tests whether the pattern strings match the event strings in a special way.
     * This means: targetPattern.equals(targetEvent) or
     *      ( targetPattern matches targetEvent and sourcePattern.equals(sourceEvent) ) or
     *      ( the other part calculated out of sourcePattern and sourceEvent equals
     *        the other part calculated out of targetPattern and targetEvent )
     *
     * NOTE: If you want implement implicit events you might add these here.
     * 
     * @param sourcePattern The source evnet pattern.
     * @param sourceEvent The source event.
     * @param targetPattern The target event pattern.
     * @param targetEvent The target event.
     * 
     * @return true If the events match the patterns as described above.
     */
    public boolean areEventsEqual(String sourcePattern, String sourceEvent, String targetPattern, String targetEvent) {
        if(targetPattern.equals(targetEvent)) {
            return true;
        }
        // t_obj is null when the target pattern does not match.
        Object t_obj = getOtherPart(targetPattern, targetEvent);
        if(sourcePattern.equals(sourceEvent) && t_obj!=null) {
            return true;
        } else {
            // Example: source "on*"/"onClick" and target "do*"/"doClick" both leave "Click", so
            // they match. s_obj.equals(null) is false, so a non-matching target never passes here.
            Object s_obj = getOtherPart(sourcePattern, sourceEvent);
            if(s_obj!=null && s_obj.equals(t_obj)) {
                return true;
            }
        }
        return false;    
    }
    
    /**
     * Returns the OtherPart of the event.
     * @param pattern a shorted or complete event pattern, that means ending with *, e.g. "test1*"
     *                or starting with *, e.g "*ee".
     * @param event Event string to be used for patternX*
     * @return The otherpart or null if the event does not match the pattern.
     *         if pattern is "test1*" and event is "test1testbusiness" then
     *           otherpart is "testbusiness".
     *         if pattern is "*ee" and event is "testee" then
     *           otherpart is "test".
     */
    public String getOtherPart(String pattern, String event) {
        // A leading "*" is tested before a trailing one, so "*x*" is matched as the literal suffix
        // "x*". "*" alone matches any event and returns it whole. Example: "*ee" with "testee"
        // returns event.substring(0, 6-3+1) = "test".
        if(pattern.startsWith("*")
                && event.endsWith(pattern.substring(1))) {
            return event.substring(0, event.length()-pattern.length()+1);
        } else if(pattern.endsWith("*")
                && event.startsWith(pattern.substring(0, pattern.length()-1))) {
            // "test1*" with "test1testbusiness" returns substring(5) = "testbusiness". An exact
            // prefix match returns "", which is non-null and counts as a match. A pattern without
            // "*" never matches here.
            return event.substring(pattern.length()-1);
        }
        return null;
    }
    
    /**
     * Returns a Vector list of all toEvents of the sourceEvent target which
     * have this component as selecting component and are called by sourceEvent.
     * 
     * @param sourceEvent An Object array which is typically a
     *                    toEvents list entry.
     */
    public Vector getTargetEvents(Object[] sourceEvent) {
        Vector result = new Vector();        
        ComponentRepresentation target = (ComponentRepresentation)sourceEvent[C_TARGET];        
        if(target.toEvents == null) {
            return result;
        }           
        for(int i=0; i < target.toEvents.length; i++) {
            if(target.toEvents[i][C_SELECTED_BY] == this &&
                    isEventCalledByEvent(target.toEvents[i], sourceEvent) ) {
                // The rows themselves are returned, not copies, so changing an element changes the
                // target's toEvents.
                result.addElement(target.toEvents[i]);
            }
        }
        return result;
    }
    
    /**
     * Returns a Vector list of all selected targetEvents from sourceEvent
     * target which are currently selected.
     * 
     * NOTE: This method creates the original vector and removes the not selected ones.
     * 
     * @param sourceEvent An Object array which is typically a
     *                    toEvents list entry.
     */
    public Vector getSelectedTargetEvents(Object[] sourceEvent) {
        Vector result = getTargetEvents(sourceEvent);
        int len = result.size();
        int j = 0;
        // j only advances past kept rows, because each removal shifts the rest left; the loop runs
        // the original size times. Example: [F,T,F] removes at j=0, keeps at j=0, then removes at
        // j=1, leaving [T].
        for(int i=0; i < len; i++) {
            // Only rows holding exactly Boolean.FALSE are removed.
            if(((Object[])(result.elementAt(j)))[C_SELECTED] == Boolean.FALSE) {
                result.removeElementAt(j);;
            } else {
                j++;
            }
        }
        return result;
    }
    
    /**
     * Reutrns the BoundingBox of this component.
     * @return The BoundingBox of this component.
     */
    public Rectangle getBoundingBox() {
        return boundingBox;
    }
    
    /**
     * This method draws the component including frame and caption in
     * the given graphics.
     */
    public void drawComponent(GC g) {
        drawComponentBorder(g, false);
        
        int coor_y = g.getFontMetrics().getHeight();
        // Containers put the label one font height below their top edge. Other components put it
        // two heights down, but never below their bottom edge when the box is shorter than that.
        if (component instanceof MContainer || component instanceof MSContainer) {
            coor_y += boundingBox.y; 
        } else {    
            if (coor_y*2 > boundingBox.height) {
                coor_y =  boundingBox.height+boundingBox.y; 
            } else {
                coor_y =  coor_y*2+boundingBox.y;
            }
        }
        String label = component.getName();
        // Width is estimated as average character width times length, not measured.
        int str_width = g.getFontMetrics().getAverageCharWidth()*label.length();
        String label_local = label;
        if(str_width > boundingBox.width-2) {
            // shorten the label until it fits together with the "..." suffix
            int suffix_width = g.getFontMetrics().getAverageCharWidth()*3;
            int str_width2 = boundingBox.width-2-suffix_width;
            int len = label_local.length();
            // The label is shortened one character at a time until it fits with room for "...". If
            // nothing fits it stops at one character. Example: a box width of 50 and an average
            // width of 6 leave 50-2-18 = 30 pixels, so the first 5 characters plus "..." are
            // drawn.
            for(int i=len-1; i>0; i--) {
                label_local = label.substring(0, i);
                if((g.getFontMetrics().getAverageCharWidth()*label_local.length()) <= str_width2) {
                    break;
                }
            }
            label_local = label_local + "...";
        }      
        g.drawString(label_local, boundingBox.x+2, coor_y);      
    }    
    
    /**
     * This method draws the component border in
     * the given graphics.
     */
    public void drawComponentBorder(GC g, boolean isSelected) {
        // The selected colour wins over the type colours. Containers are tested before
        // MVisibleComponent, so this order decides the colour when more than one test would hold.
        if(isSelected) {
            g.setForeground(EventViewer.toEventColor2);
        } else if (component instanceof MContainer || component instanceof MSContainer) {
            g.setForeground(EventViewer.containerComponentColor);
        } else if(component instanceof MVisibleComponent) {
            g.setForeground(EventViewer.visibleComponentColor);
        } else {
            g.setForeground(EventViewer.invisibleComponentColor);
        }
        
        g.drawRectangle(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);  //only paint border
    }
    
    /**
     * Returns the center point of the ComponentRepresentation instance.
     * @return the center point of the ComponentRepresentation instance.
     */
    public java.awt.Point getCenter() {
         // Integer division: a width of 5 puts the centre 2 pixels right of x.
         return new java.awt.Point(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2);
    }
    
    /**
     * Returns the sign of a number, 1 for greater 0 or 0 for 0 and -1 for
     * less than 0.
     * @param x The number to test.
     * @return The sign of x.
     */
    protected int sign(int x) {
        if(x>0) return 1;
        if(x==0) return 0;
        return -1;
    }
    

    /**
     * Routes drawing request to drawToEventConnection() if isRecursive is set and
     * there are selected events, otherwise draws all toEvent connections directly.
     * @see #drawToEventConnection
     */
    public void drawToEventConnections(GC g, boolean isRecursive) {
        if (toEvents==null) return;

        Vector to_events = new Vector();
        if(isRecursive && toEvents!=null) {
            for(int i=0; i < toEvents.length; i++) {
                if(toEvents[i][C_SELECTED]==Boolean.TRUE) {
                    to_events.addElement(toEvents[i]);
                }
            }
        }
        // With isRecursive and at least one selected row, only the selected chains are drawn.
        // Otherwise every direct connection is drawn in toEventColor, without recursion.
        if(to_events.size() > 0) {
            drawToEventConnection(g, to_events);
        } else {
            java.awt.Point m, ac;
            m = getCenter();
            for (int i=0; i<toEvents.length; i++) {
              g.setForeground(EventViewer.toEventColor);
              ac = ((ComponentRepresentation)toEvents[i][C_TARGET]).getCenter();

              //draw line
              drawEventArrow(m.x,m.y,ac.x,ac.y,g);
            }
        }
    }

    /**
     * This method draws all targed events with this component as source recursively into g.
     * It should be used to draw only the selected events. If there are not selected events
     * then all will be painted.
     * 
     * @param g The Graphics to paint into.
     * @param to_events The collection of selected target event connections.
     */
    public void drawToEventConnection(GC g, Vector to_events)  {
        drawToEventConnection(g, to_events, new Hashtable());
    }

    private void drawToEventConnection(GC g, Vector to_events, Hashtable cache)  {
        for(int i=0; i < to_events.size(); i++) {
            Object[] connection = (Object[])to_events.elementAt(i);
            if(cache.containsKey(connection)) {
                continue;
            }
            cache.put(connection, this);
            ComponentRepresentation target = (ComponentRepresentation)connection[C_TARGET];
            java.awt.Point m, ac;
            m = getCenter();
            ac = target.getCenter();

            //draw line
            g.setForeground(EventViewer.toEventColor2);
            drawEventArrow(m.x,m.y,ac.x,ac.y,g);
            // At each level the selected rows claimed by this component are followed. If none of
            // them is selected, all its claimed rows are followed, so a chain shows fully until a
            // selection narrows it.
            Vector target_events = getSelectedTargetEvents(connection);
            if(target_events.size()==0) {
                target_events = getTargetEvents(connection);
            }
            // Recursion ends where the target has no claimed rows or a row was already drawn, so
            // the depth follows the claim chains set by setSelectedEventIndex.
            target.drawToEventConnection(g, target_events, cache);
        }
    }

    
    /**
     * This method draws all source event connections leading to this component.
     * @param g The Graphics to paint into.
     */
    public void drawFromEventConnections(GC g) {
        if (backEvents==null) return;
        java.awt.Point m, ac;
        m = getCenter();
        for (int i=0; i<backEvents.length; i++) {
          g.setForeground(EventViewer.fromEventColor);
          ac = ((ComponentRepresentation)backEvents[i][C_TARGET]).getCenter();
          if ( sign(ac.x-m.x) == sign(ac.y-m.y) ) {  //the line is a falling straight from top left to bottom right
              // The arrow runs from the sending component to this one, so the head sits on this
              // component.
              drawEventArrow(ac.x,ac.y,m.x,m.y,g);
          } else {
              drawEventArrow(ac.x,ac.y,m.x,m.y,g);
            }
        }
    }
        
    /**
     * Draws a line from (x0,y0) with an arrow head at (x1,y1) and a small circle
     * in the middle of the line.
     */
    protected void drawEventArrow(int x0, int y0, int x1, int y1,GC gr) {
      // The head covers the last arrowHeadLength pixels of the line. The tail point lies
      // 2*arrowHeadLength back from the tip, and the base of the triangle is centred halfway
      // between tail and tip. With the defaults of 5 and 5, the tail is 10 px back and the base
      // centre 5 px back.
      int head_length = 2*arrowHeadLength;
      int head_width = arrowHeadWidth;
      double lenght = Math.sqrt((x0-x1)*(x0-x1) + (y0-y1)*(y0-y1));
      // Endpoints less than one pixel apart would divide by zero when placing the tail, so the
      // line and head are skipped. The midpoint circle is still drawn.
      if (lenght >= 1) {
          double dd = 0;
          double tail_x, tail_y;

              dd = head_length;

              tail_x = x1 + (x0 - x1) * dd / lenght;
              tail_y = y1 + (y0 - y1) * dd / lenght;

              // dd is reused here as the ratio arrowHeadWidth / (2*arrowHeadLength), 0.5 with the
              // defaults. Turning the tail-to-tip vector by 90 degrees and scaling it by dd puts
              // each base corner arrowHeadWidth pixels off the line. Example: a line from (0,0) to
              // (100,0) gives tail (90,0), base centre (95,0) and corners (95,-5) and (95,5).
              dd = head_width / dd;
              double prepared_xx = (tail_x + x1) / 2;
              double prepared_yy = (tail_y + y1) / 2;
              int xx0 = (int)Math.round(prepared_xx - (tail_y - y1)*dd);
              int yy0 = (int)Math.round(prepared_yy + (tail_x - x1)*dd);
              int xx1 = (int)Math.round(prepared_xx + (tail_y - y1)*dd);
              int yy1 = (int)Math.round(prepared_yy - (tail_x - x1)*dd);
          // The shaft stops at the base centre, so the filled head covers its end.
          gr.drawLine(x0,y0, (int)Math.round(prepared_xx), (int)Math.round(prepared_yy));
          int[] xyarray = {x1, y1, xx0, yy0, xx1, yy1 };         
          gr.setBackground(EventViewer.headColor);
          gr.fillPolygon(xyarray);
      }
      Color old = gr.getBackground();
      gr.setBackground(EventViewer.pointColor);
      // The circle sits at the integer midpoint of the two endpoints. The click tests in
      // addEventInfoIfClicked, addClickedtoEventConnections and addClickedBackEventConnections
      // compare against this same point.
      gr.fillOval((x0+x1)/2-3,(y0+y1)/2-3,6,6);  //draw small circle
      gr.setBackground(old);
    }
    
    /**
     * Determines wether the specified <i>x</i> and <i>y</i> coordinates is
     * inside the component's bounding box.
     * @param x The horizontal, positive x coordinate of the top left
     *          lefts point
     * @param y The vertical, positive y coordinate of the top left
     *          point
     * @return true, if the specified position is located
     * inside this component's bounding box, false otherwise.
     */
    public boolean inside(int x, int y) {
        return boundingBox.contains(x,y);
    }
    
    
    /**
     * Adds info about the events to target if (x,y) is located in near of the middle
     * of both components.
     * @param mx Center of this component, horizontal.
     * @param my Center of this component, vertical.
     * @param target A source or target ComponentRepresentation instance between which the
     *               connection is and in which the events will be created:
     *               Like: this -- target.
     * @param x Click position horizontal.
     * @param y Click position vertical.
     * @param eventConnectionList The list in which all found connection info are stored.
     * @param elist the event list.
     */
    protected void addEventInfoIfClicked(int mx, int my,
            ComponentRepresentation target, int x, int y,
            Vector eventConnectionList, Object[][] elist) {
        java.awt.Point tc = target.getCenter();
        int mmx=(mx+tc.x)/2, mmy=(my+tc.y)/2; //middlepoint of two components
        // The strict comparisons accept 7 positions on each axis around the midpoint. For mmx=50
        // that is x from 47 to 53, a square slightly larger than the 6-pixel circle drawn there.
        if (mmx-4<x && x<mmx+4 && mmy-4<y && y<mmy+4) { //Is point inside mx-4..mx+4 and my-4..my+4 ?
            if(elist!=null) {
                for (int j=0;j<elist.length;j++) {
                    // Rows are matched to target by identity, and every row for that pair is
                    // added, so parallel events between the same two components all show.
                    if(elist[j][C_TARGET]==target) {
                        addEventInfo(eventConnectionList, this, target,
                                elist[j][C_EVENT_MODE], elist[j][C_SOURCE_EVENT_NAME],
                                    elist[j][C_TARGET_EVENT_NAME]);                     
                    }
                }
            }
        }
    }
    
    /**
     * Adds a string representation of the event to the event connection list.
     * @param eventConnectionList The list in which all found connection info are stored.
     * @param from The source ComponentRepresentation instance.
     * @param target A ComponentRepresentation instance, stored into each target column.
     * @param data The mode as string and as it should be.
     * @param ename The event name of the source.
     * @param ename2 The event name of the target.
     */
    protected void addEventInfo(Vector eventConnectionList, ComponentRepresentation from,
            ComponentRepresentation target, Object data, Object ename, Object ename2) {
        // Produces e.g. "A:click --->  B:show()", with the mode string appended directly after the
        // target event name.
        eventConnectionList.addElement(from.component.getName()+":"
                +ename+" --->  "+target.component.getName()+":"
                +ename2+data); //data is modistring
    }
    
    /**
     * Adds info about each slected target events to this component.
     * @param x Click position horizontal.
     * @param y Click position vertical.
     * @param eventConnectionList The list in which all found connection info are stored.
     * @param popup The menu the menu items are created in.
     */
    public void addClickedtoSelectedEventConnections(int x, int y, Vector eventConnectionList,  
            Menu popup) {
        // One cache is shared across all selected rows, so a row reachable from several selected
        // chains is listed only once.
        Hashtable cache = new Hashtable();
        for(int j=0; j < toEvents.length; j++) {
            if(toEvents[j][C_SELECTED]==Boolean.TRUE) {
               addClickedtoEventConnections(x, y, eventConnectionList, true, j,
                       cache, popup);
            }
        }
    }
    
    /**
     * Adds all toEventConnections info.
     */
     
    public void addClickedtoEventConnections(int x,int y, Vector eventConnectionList, 
            boolean useMenuItems, Menu popup) {
        // Index -1 with no cache lists every direct connection under the click, without recursion.
        addClickedtoEventConnections(x, y, eventConnectionList, useMenuItems, -1, null,
               popup );
    }
    
    /**
     * Collects the info of connections of this component to all other components events.
     * Recursively collects the info from the target if index > -1.
     * @param x Click position horizontal.
     * @param y Click position vertical.
     * @param eventConnectionList The list in which all found connection info are stored.
     * @param useMenuItems If true a MenuItem list else a String list will be used, that is the event info
     *                     entries will be constructed.
     * @param index -1 means that all Events will be handled.
     *              0 to #toEvents-1 means the index of the starting toEvent.
     * @param cache A table of already visited toEvents entries to avoid cycles. If null then it will be ignored.
     * @param popup The menu the menu items are created in.
     */
    protected void addClickedtoEventConnections(int x, int y, Vector eventConnectionList, 
            boolean useMenuItems, int index, Hashtable cache,  Menu popup)
      {
        java.awt.Point mp = getCenter();     // center of this component

        ComponentRepresentation old = null;

        Object[][] to_events = toEvents;

        if (to_events!=null) {
            for(int i=0; i<to_events.length; i++) {
                // With index >= 0 only that one row is examined. With -1 every row is examined and
                // there is no recursion.
                if(index > -1 && index != i) {
                    continue;
                }
                if(cache!=null) {
                    // The cache key is the row array itself, compared by identity, so a row
                    // reached again through another chain or a cycle is listed once. When the
                    // revisited row is the one this call was started for, index is reset to -1 and
                    // the loop is left. This also skips the recursion below and ends that branch.
                    if(cache.containsKey(to_events[i])) {
                        if(index>-1) {
                            index = -1;
                            break;
                        }
                        continue;
                    } else {
                        cache.put(to_events[i], this);                    
                    }
                }
                java.awt.Point tc = ((ComponentRepresentation)to_events[i][C_TARGET]).getCenter();
                int mmx=(mp.x +tc.x)/2, mmy=(mp.y+tc.y)/2; //middlepoint of two components
                if (mmx-4<x && x<mmx+4 && mmy-4<y && y<mmy+4) { //Is point inside mx-4..mx+4 and my-4..my+4 ?

                    // old is local, so "-" separators only split consecutive hits within one call
                    // that point to different targets. The first hit of a recursive call gets no
                    // separator.
                    if (old!=null && old!=(ComponentRepresentation)to_events[i][C_TARGET])   //new event connection to __another__ component...
                        eventConnectionList.addElement("-");  //connection separator line
                    old = ((ComponentRepresentation)to_events[i][C_TARGET]);

                    String label = component.getName()+":"
                        +to_events[i][C_SOURCE_EVENT_NAME]+" --->  "+((ComponentRepresentation)to_events[i][C_TARGET]).getMLayoutComponent().getName()+":"
                        +to_events[i][C_TARGET_EVENT_NAME]+to_events[i][C_EVENT_MODE];

                    if(useMenuItems) {
                        MenuItem item = new MenuItem(popup, SWT.CHECK);
                        item.setText(label);
                        item.setSelection(to_events[i][C_SELECTED]==Boolean.TRUE);
                        // The item data holds the row's index within this component's toEvents as
                        // a string. The listener registered for the item is this component.
                        item.setData(String.valueOf(i));
                        item.addSelectionListener(this);
                        eventConnectionList.addElement(item);                        
                    } else {
                        eventConnectionList.addElement(label);
                    }
                }
            }
        }
        
        //RECURSION
        if(index > -1) {
            // Recursion follows only those rows of the target that are claimed by this component
            // and whose source event is called by the chosen row. These are the rows
            // setSelectedEventIndex claims.
            ComponentRepresentation target = (ComponentRepresentation)to_events[index][C_TARGET];
            if(target.toEvents!=null) {
                for(int i=0; i < target.toEvents.length; i++) {
                    if(target.toEvents[i][C_SELECTED_BY] == this && 
                            isEventCalledByEvent(target.toEvents[i], to_events[index]) ) {
                        target.addClickedtoEventConnections(x, y, eventConnectionList, useMenuItems, i, cache,
                              popup);
                    }
                }
            }
      }
    }

    /**
     * Collects the info of back connections to this component from all other components events.
     * @param x Click position horizontal.
     * @param y Click position vertical.
     * @param eventConnectionList The list in which all found connection info are stored.
     */
    public void addClickedBackEventConnections(int x, int y, Vector eventConnectionList) {
        java.awt.Point mp = getCenter();     // center of this component

        ComponentRepresentation old = null;
        if (backEvents!=null)   //connections from other components to this component
            for(int i=0; i<backEvents.length; i++) {
                java.awt.Point tc = ((ComponentRepresentation)backEvents[i][C_TARGET]).getCenter();   //get other components ms
                int mmx=(mp.x +tc.x)/2, mmy=(mp.y+tc.y)/2; //middlepoint of two components
                if (mmx-4<x && x<mmx+4 && mmy-4<y && y<mmy+4) { //Is point inside mx-4..mx+4 and my-4..my+4 ?

                    if (old!=null && old!=(ComponentRepresentation)backEvents[i][C_TARGET])   //new event connection to __another__ component...
                        eventConnectionList.addElement("-");  //connection separator line
                    old = ((ComponentRepresentation)backEvents[i][C_TARGET]);

                    // backEvents store the sender in C_TARGET, so the label reads from the sender
                    // to this component.
                    eventConnectionList.addElement(((ComponentRepresentation)backEvents[i][C_TARGET]).getMLayoutComponent().getName()+":"
                                                          +backEvents[i][C_SOURCE_EVENT_NAME]+" --->  "+component.getName()+":"
                                                          +backEvents[i][C_TARGET_EVENT_NAME]+backEvents[i][C_EVENT_MODE]);   //add name of event
                }
            }
  }
  
  /**
   * Returns a string representation of this component and the toEvents
   * with selection mark [X].
   * @return A string representation of the targets of this component.
   */
   public String getStringRepresentation() {
       Vector to_events = new Vector();
       if(toEvents!=null) {
           for(int i=0; i < toEvents.length; i++) {
               // The top level lists every row; deeper levels list only rows claimed by the
               // previous level, via getTargetEvents.
               to_events.addElement(toEvents[i]);
           }
       }
       return getStringRepresentation(" ", new StringBuffer(), to_events).toString();
   }
   
   /**
    * Convert all entries in the to_event object array into its string
    * representation.
    * @param offset To create a tree structure a little offset with spaces.
    * @param buf The buffer which collects the lines.
    * @param to_events A collection of Object array elements, which typically represent
    *                  a row of the toEvents Object array.
    * @return The buffer buf.
    */
   protected StringBuffer getStringRepresentation(String offset, StringBuffer buf, Vector to_events) {
       return getStringRepresentation(offset, buf, to_events, new Hashtable());
   }

   private StringBuffer getStringRepresentation(String offset, StringBuffer buf, Vector to_events, Hashtable path) {
       if(to_events==null) {
           buf.append(offset);
           buf.append("--null\n");
       } else if(to_events.size()!=0){
           for(int i=0; i < to_events.size(); i++) {
                 Object[] connection = (Object[])to_events.elementAt(i);
                 buf.append(offset);
                 if(connection[C_SELECTED]==Boolean.TRUE) {
                     buf.append("[X]");
                 } else {
                     buf.append("[ ]");
                 }
                 // This is the name of the component whose rows are printed. At deeper levels that
                 // is the previous level's target, and each level indents by four more spaces.
                 buf.append(getMLayoutComponent().getName());
                 buf.append(':');
                 buf.append(connection[C_SOURCE_EVENT_NAME]);
                 buf.append("-->");
                 buf.append(((ComponentRepresentation)connection[C_TARGET]).getMLayoutComponent().getName());
                 buf.append(':');
                 buf.append(connection[C_TARGET_EVENT_NAME]);
                 buf.append(connection[C_EVENT_MODE]);
                 buf.append("\n");
                 if(!path.containsKey(connection)) {
                     path.put(connection, this);
                     ((ComponentRepresentation)connection[C_TARGET]).getStringRepresentation(offset+"    ",
                         buf, this.getTargetEvents(connection), path);
                     path.remove(connection);
                 }
             }
      } else {
          // "--empty" marks a row with no claimed dependent rows.
          buf.append(offset);
          buf.append("--empty\n");
      }
      return buf;
  }
}
