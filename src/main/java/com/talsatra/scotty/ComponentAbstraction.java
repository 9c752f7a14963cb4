/*
 * Represents a laid-out component as a rectangle on a canvas and draws the event links between
 * such rectangles. calculateEventConnections reads the wrapped component's events and looks up
 * each target's abstraction in a table keyed by component. For each target it finds, it records an
 * outgoing connection here and an incoming one on the target. Each connection is a four-slot
 * array: the target abstraction, the incoming event name, the event name, and a hotspot point that
 * drawEventConnection fills in. eventConnectionClicked only finds connections after a draw has set
 * their hotspots, and clearHotspot empties them again; the static specialcolor is shared by every
 * instance.
 */
package com.talsatra.scotty;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

public class ComponentAbstraction {
	//UI data
	public static Color visibleObjectColor = Color.blue;
	public static Color invisibleObjectColor = Color.green;
	public static Color textColor = Color.black;
	public static Color eventColor1 = new Color(196,0,0);               //used for arrows
        public static Color eventColor2 =  new Color(255,252,204);          //used to draw component box to be filled
        public static Color eventColor3 =  Color.yellow;                    //used to draw a dot to link the two component box

	public static Color inEventColor = Color.green;

	public static Font font = new Font("SansSerif", Font.PLAIN, 14);
        /**
         * Shared by all instances; when non-null, drawComponent uses it instead of the visible or
         * invisible color, so callers set it, draw, then put it back to null.
         */
        protected static Color specialcolor = null;


	protected boolean isSingleMode = false;
	private int x,y,width,height;
	private String name;
	private boolean visible = true;
	private Vector events = null;
	private MLayoutComponent mcomp;
	private Vector incomingEvents = null;

	public ComponentAbstraction(int x, int y, int w, int h, String name, boolean visible, MLayoutComponent mlc){
		// Non-positive coordinates clamp to 0 and sizes below 1 become 1; for example w = -5 gives
		// width 1.
		this.x = (x>0)? x:0;
		this.y = (y>0)? y:0;
		width = (w>0)? w:1;
		height = (h>0)? h:1;
		this.name = name;
		this.visible = visible;

		mcomp = mlc;
	}

        static public Object[] buildEventConnection(ComponentAbstraction ca, String inevent, String event){
		// Slot 3 holds the clickable midpoint, left null until drawEventConnection computes it.
		Object[] dat = new Object[4];
		dat[0] = ca;
		dat[1] = inevent;
		dat[2] = event;
		dat[3] = null;
		return dat;
	}

	public Rectangle getBoundingBox(){
		return new Rectangle(x, y, width, height);
	}
	public String getName(){
		return name;
	}
	/**
	 * Replaces the whole list; the print loop assumes every element is a four-slot array, and a
	 * null vector fails at size().
	 */
	public void setEvents(Vector events){
		System.out.println("setevents "+name);
		for(int i = 0; i < events.size(); i++){
			Object[] dat =  (Object[])events.elementAt(i);
			System.out.println(" "+dat[0]+" "+dat[1]+" "+dat[2]+" "+dat[3]);
		}
		this.events = events;
	}
	public Vector getEvents(){
		return events;
	}
        public void setSingleMode(boolean isSingleMode){
          this.isSingleMode = isSingleMode;
        }
	/**
	 * ht maps each MLayoutComponent to its ComponentAbstraction; events whose target has no entry
	 * are skipped, and a second call appends the same connections again since events is never
	 * cleared.
	 */
	public void calculateEventConnections(Hashtable ht){
	  MAWTEvent[] ev = mcomp.getEvents();

	  if(ev == null){
	  	return;
	  }

	  for(int i = 0; i < ev.length; i++){
	  	MLayoutComponent target = ev[i].target;
		Object tar = ht.get(target);
		if(tar != null){
			Object[] d = ComponentAbstraction.buildEventConnection((ComponentAbstraction)tar, ev[i].ineventname, ev[i].eventname);
                        ((ComponentAbstraction) tar).addIncomingEvent(this,
                           ev[i].ineventname, ev[i].eventname);
			if(events == null){
				events = new Vector();
			}
			events.addElement(d);
		}
	  }
	}


	public MLayoutComponent getComponent(){
		return mcomp;
	}

        public Point findMidpoint(){
                return  new Point(x+width/2, y+height/2);
        }

        public void addIncomingEvent(ComponentAbstraction target, String ievent,
                          String event){
          if(incomingEvents == null){
                  incomingEvents = new Vector();
          }
          incomingEvents.addElement(buildEventConnection(target, ievent, event));
        }

	/**
	 * All four comparisons are strict, so the border counts as outside: with x = 10 and width =
	 * 20, px 10 and 30 miss while 11 to 29 hit.
	 */
	public boolean inside(int px, int py){
          if(x<px && px<x+width && y<py && py<y+height){
	  	return true;
          }
          return false;
        }

	/**
	 * Hit area is the open square around each hotspot: with hotspot (50,50), px and py must be 47
	 * to 53. Connections with no hotspot never match, and the first match in list order wins.
	 */
	public Object[] eventConnectionClicked(int px, int py){
          if(events != null){
		int s = events.size();
                for(int i = 0; i<s; i++){
			Object[] con = (Object[])events.elementAt(i);
			if(con[3] !=null){
                          int mx = ((Point)con[3]).x;
                          int my = ((Point)con[3]).y;
                          if(mx-4 < px && px<mx+4 && my-4<py && py<my+4){
				return con;
                          }
                        }
                }
		return null;
          }
	  else{
	  	return null;
          }
        }


	/**
	 * Nulls every hotspot so no connection is clickable again until the next drawEventConnection.
	 */
	public void clearHotspot(){
          if(events != null){
                int s = events.size();
                for(int i = 0; i<s; i++){
                        Object[] con = (Object[])events.elementAt(i);
                        con[3] = null;
                }
                return;
          }
        }



        /**
         * For each outgoing connection, stores the midpoint of the two box centers as its hotspot,
         * then draws the boxes, the arrow and the dot.
         */
        public void drawEventConnection(Graphics g){
	  	Point m = findMidpoint();
		if(events != null){
			int s = events.size();
                	for(int i = 0; i<s; i++){
                        	Object[] con = (Object[])events.elementAt(i);

                        	ComponentAbstraction ca = (ComponentAbstraction)con[0];

                        	// Both abstractions wrap the same component, so the midpoint equals
                        	// this box's own center; only a small ring is drawn there and this box
                        	// is redrawn in eventColor2.
                        	if(getComponent() == ca.getComponent()){
                                	Point cam =  ca.findMidpoint();
                                	g.setColor(eventColor1);
                                        int px = (m.x+cam.x)/2;
                                        int py = (m.y+cam.y)/2;
                                        con[3] = new Point(px, py);

                                        g.drawOval(px-2, py-2, 4, 4);
                                        //draw components
                                        specialcolor = eventColor2;
                                        drawComponent(g);
                                        specialcolor = null;
                        	}
                        	else{
                                        // if ca also has an event connection
                                        // back to this component, draw a
                                        // double arrow
                                        Vector ca_events = ca.getEvents();
                                        boolean is_double_arrow = false;
                                        // A double arrow is used only when the target also holds a
                                        // connection back to this abstraction and single mode is
                                        // off; the two arrows then start at the midpoint and point
                                        // to each center.
                                        if(ca_events != null && !isSingleMode){
                                          isSingleMode = false;
                                          for(int j = 0; j<ca_events.size(); j++){
                                            if(((Object[])
                                               ca_events.elementAt(j))[0] ==  this)
					    {is_double_arrow = true; break;
                                            }
                                          }
                                        }

                                	Point cam =  ca.findMidpoint();

                                        int px = (m.x+cam.x)/2;
                                        int py = (m.y+cam.y)/2;
                                        con[3] = new Point(px, py);

                                	//draw components
                                	g.setColor(eventColor2);
                                        // The target box is drawn in eventColor2 and this box
                                        // later in eventColor1; specialcolor is reset afterwards
                                        // so later plain draws use the normal colors.
                                        specialcolor = eventColor2;
                                	ca.drawComponent(g);
                                	g.setColor(eventColor1);
                                        if(is_double_arrow){
                                          drawArrow(px,py, cam.x, cam.y,
                                        		10, 3,
                                             eventColor2, true, g);
                                          drawArrow(px,py, m.x, m.y,
                                        		10, 3,
                                             eventColor2, true, g);
                                        }
                                        else{
					  drawArrow(m.x, m.y, cam.x, cam.y,
                                             10, 3,
						eventColor2, true, g);
                                        }
                                	specialcolor = eventColor1;
                                	drawComponent(g);
                                	g.setColor(eventColor3);
                                        specialcolor = null;

                                	// The filled dot marks the hotspot that eventConnectionClicked
                                	// tests against.
                                	g.fillOval(px-2, py-2, 4, 4);

                        	}
                	}
                  return;
                }
                else{
			return;
                }
	}

	/**
	 * Each entry's slot 0 is the source abstraction that called addIncomingEvent; an arrow runs
	 * from this box's center to the source's center.
	 */
	public void drawIncomingEvents(Graphics g){
	  	findMidpoint();
		if(incomingEvents != null){
			int s = incomingEvents.size();
                	for(int i = 0; i<s; i++){
                        	Object[] con = (Object[])incomingEvents.elementAt(i);

                        	ComponentAbstraction ca = (ComponentAbstraction)con[0];

                        	Point cam =  ca.findMidpoint();
                        	Point cam2 =  findMidpoint();
                                System.err.println(cam+" "+cam2);
                        	g.setColor(inEventColor);

                        	drawArrow(cam2.x, cam2.y, cam.x, cam.y,
                                   10, 3,
                               		inEventColor, true, g);
                	}
                  return;
                }
                else{
			return;
                }
	}


	public void  drawArrow(int x1, int y1, int x2, int y2,
         int head_length, int head_width, Color head_color,
          boolean fill, Graphics gr)
        {
	  // Doubling makes the head span twice the given length; the base midpoint then sits half that
	  // distance from the tip.
	  head_length *= 2;
          // Example from (0,0) to (100,0) with head_length 10 (20 after doubling) and head_width
          // 3: length 100, tail (80,0), dd 0.15, dx 0, dy -3, base midpoint (90,0). The head is
          // triangle (100,0),(90,-3),(90,3) and the shaft runs from (0,0) to (90,0).
          double lenght = Math.sqrt((x1-x2)*(x1-x2)+(y1-y2)*
          (y1-y2));
          // A length below 1 would make the direction undefined, so nothing is drawn for
          // coincident or near-coincident points.
          if(lenght >= 1){
            double tail_x = x2 + (double)(x1-x2) * head_length/lenght;
            double tail_y = y2 + (double)(y1-y2) * head_length/lenght;
            // coordinats of an arrow point clipped
            double dd = (double)head_width/head_length;
            // Rotates the tail offset by a quarter turn and scales it, giving the half-width of
            // the head perpendicular to the shaft.
            double dx = (tail_y - y2) * dd;
            double dy = (tail_x - x2) * dd;
            double prepared_xx = (tail_x+x2) / 2;
            double prepared_yy = (tail_y+y2) / 2;
            // coordinats of arrow points
            int xx1 = (int)Math.round(prepared_xx-dx);
            int yy1 = (int)Math.round(prepared_yy+dy);
            int xx2 = (int)Math.round(prepared_xx+dx);
            int yy2 = (int)Math.round(prepared_yy-dy);
            //drawing
            gr.drawLine(x1,y1,(int)Math.round(prepared_xx),
            (int)Math.round(prepared_yy));
            // The previous color is restored after the head so the caller's color survives the
            // call.
            Color old_color = gr.getColor();
            if(head_color != null){
              gr.setColor(head_color);
            }
            int x_array[] = {x2,xx1,xx2};
            int y_array[] = {y2,yy1,yy2};
            if(fill)
              gr.fillPolygon(x_array, y_array, 3);
            else
              gr.drawPolygon(x_array, y_array, 3);
            gr.setColor(old_color);
          }
        }

	/**
	 * Color priority is specialcolor, then visible or invisible; the name's baseline is the box's
	 * bottom edge.
	 */
	public void drawComponent(Graphics g){
		if(specialcolor != null){
			g.setColor(specialcolor);
		}
		else if(visible){
			g.setColor(visibleObjectColor);
		}
		else{
			g.setColor(invisibleObjectColor);
		}
		g.drawRect(x,y,width,height);
		g.setColor(textColor);
		g.setFont(font);
		if(name != null){
			g.drawString(name,x, y+height);
		}
	}
}
