package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.MDaemon;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
  * A ticker, which can show any string. The ticker can be started or stopped. If he is running, he can be stopped by mouse-click.
  * He can scroll from the right to left, but also from bottom to top. The starting position can be set out of the scrolling area by
  * mouse.
  */

public class MTicker extends MVisibleComponent {

    /** serial version */
    static final long serialVersionUID = -2981778666977123834L;

    /** shown or in queue string this ticker has to display */
    private String text="";
    
    /**
    * The Tick-Runner, which makes ticker running.
    */
  
    private transient MDaemon runner = null;
    
    /**
      * x position.
      */
      
    private int actualx = 0;
    
    /**
      * y position.
      */
    
    private int actualy = 10;
    
    /**
      * True, if ticker scrolls from bottom to top (vertical), if false it means (horizontal).
      */
    
    private boolean vertical = false;
    
    /**
      * Will ticker start automatically when shown again or after deserialization?
      */
    
    private boolean autostart = false;
    
    /**
      * Is a mouse-click a halt/run procedure?
      */
    
    private boolean isHaltEnabled = true;
    
    /**
      * Is this ticker editable?
      */
    
    private boolean isEditable = true;

    /**
      * Wait time in ms. Default ticker wait is 500.
      */ 
    
    private int wait = 500;
    
    /**
      * Image-Offset after every paint-cycle for image default x.
      * Calculated in setWait()
      */
    
    private int dx =1;
    
    /**
      * Area of the estimated text.
      */
    
    private transient Dimension textbounds = null;
    
    /**
      * Dummy-Constructor for javabean builders. Set transparent
      */
    
    public MTicker() {
      // Mouse clicks arrive through this listener (see mouseReleased).
      mvcomponent=new MTransparentComponent(this);
      mvcomponent.addMouseListener(this);
      setTransparent(true);

    }

    /**
      * Sets the editable/not editable status of this component.
      */

    public void setEditable(boolean d) {
      isEditable=d;
    }

    /**
      * Is this component editable?
      */

    public boolean isEditable() {
      return isEditable;
    }

    /**
      * Sets, if this component will stop after user clicks on it.
      */
    
    public void setHaltEnabled(boolean d) {
      isHaltEnabled=d;
    }
    
    /**
      * Returns it, if it will stop after a user mouse click on it.
      */
    
    public boolean isHaltEnabled() {
      return isHaltEnabled;
    }
    
  
    // Eigenschaften

   /**
     * Will this ticker scroll vertically (bottom to top) or horizontally (right to left)?
     */

    public boolean getVertical() { 
      return vertical;
    }

    /**
      * Sets the flag, if this component should scroll vertically (true) or
      * horizontally (false). Before shutting down the thread, 
      * the isRunning() status will be saved for a later restart.
      */
    
    public void setVertical(boolean v) {
      // Nothing happens if the direction is unchanged. The scroll position is kept, not reset.
      if (v != vertical) {
        boolean run = isRunning();
        stop();
        vertical = v;
        if(run) start();
      }
    }
    
    /**
      * Returns the actual tick-wake interval in ms.
      */
    
    public int getWait() {
      if (dx>1) {
        // This reverses setWait for fast tickers: setWait(20) gives dx 8, and this reports 60 - 40
        // = 20. Integer division loses precision, so 47 gives dx 2 and reports 50.
        return (60-(5*dx));
      } else {
        return wait;
      }
    }
    
    /**
      * Sets the new tick-wake interval time in ms.
      */
    
    public void setWait(int w) {
      if (w<50) {
        // The timer never runs below 50 ms. Faster speeds are reached by larger steps per tick
        // instead.
        dx=(60-w)/5;
        wait=50;
      } else {
        dx=1;
        wait=w;
      }
      
      // A running timer takes the new interval immediately.
      if (runner!=null) runner.setWait(wait);
    }

    /**
      * Is this component running?
      */
    
    public synchronized boolean isRunning() {
      if((runner!=null) && (runner.isRunning())) return true;
      return false;
    }
   
    /**
      * Set a new ticker label text.
      */
    
    public synchronized void setText(String text) {
      // Null is stored as an empty string.
      if (text == null) text = "";
      
      boolean run = isRunning();
      stop();
      this.text = text;
      // The cached text extent is rebuilt at the next paint.
      textbounds = null;
      
      if(run) {
        start();
      } else {
        repaint();
      }
    }
    
    /**
      * Returns the label, this ticker displays.
      */
    
    public String getText() {
      return text;
    }
    
    /**
      * Appends an additional text to the visible text.
      */
    
    public void appendText(String txt) {
      if (txt == null) return;
      // The new text follows a newline after the current text.
      setText(getText()+"\n"+txt);
    }
    
    /**
      * Sets a new font. Ticker will be stopped before loading and restarted 
      * after setting. If ticker was running before, he stays running.
      */
    
    public synchronized void setFont(Font f) {
      boolean run=isRunning();
      stop();
      super.setFont(f);
      // New font metrics invalidate the cached text extent.
      textbounds=null;
      if (run) {
        start();
      } else {
        repaint();
      }
    }
    
    /**
      * Sets a new background color. Ticker will be stopped before loading and restarted 
      * after setting. If ticker was running before, he stays running.
      */
    
    public synchronized void setBackground(Color c) {
      boolean run = isRunning();
      stop();
      super.setBackground(c);
      
      if (run) {
        start();
      } else {
        repaint();
      }
    }
    
    public synchronized void setForeground(Color c) {
      boolean run = isRunning();
      stop();
      super.setForeground(c);
      
      if (run) {
        start();
      } else {
        repaint();
      }
    }
    
    /**
      * Reset the size of this component. If this component is already
      * drawn on another component, a stop/restart process will done.
      */
    
    public void setSize(int w, int h) {
      boolean run = isRunning();
      stop();
      super.setSize(w,h);
      
      if(run) start();
    }
    
    /**
      * Draws the text at the current position and moves the position one step further.
      */
    
    public void paint(Graphics g) {
      // Every paint call advances the position, so speed is dx pixels per timer interval: 50 ms
      // with dx 8 gives 160 px/s. Extra repaints also move the text.
      Dimension dim = getSize();
      String tx = getText();
      FontMetrics metr = mvcomponent.getFontMetrics(mvcomponent.getFont());
      
      if (tx != null) {
        String[] tz = Tools.stringToArray(tx);
        
        // determine max widths
        if(textbounds == null) {
          int maxw = 0;
          
          for (int i = 0; i < tz.length; i++) {
            int sw = metr.stringWidth(tz[i]);
            if(sw > maxw) maxw = sw;
          }
          // Width of the widest line, height of all lines stacked.
          textbounds = new Dimension(maxw, tz.length*metr.getHeight());
        }

        int hh = metr.getHeight();

        // draw all lines
        for (int j = 0; j < tz.length; j++) {
          g.drawString(tz[j], actualx, actualy+j*hh);
        }
        
        if (vertical) {
          // vertical
          actualy-=dx;
          
          if(actualy < 0-textbounds.height) {
            // Once the whole block has left the top, the first baseline restarts one ascent below
            // the bottom edge.
            actualy = dim.height+metr.getAscent();
          }
          
        } else {
          // do the horizontal version
          actualx-=dx;

          if(actualx < 0-textbounds.width) {
            // Once the widest line has left the left edge, the text restarts at the right edge.
            actualx = dim.width;
          }
        }
      }
    }
    
    /**
      * If component will be hidden, a running thread will be stopped and autostart is set.
      * If component will be shown and autostart is set, the ticker will be started.
      */
    
    public void setVisible(boolean b) {
      super.setVisible(b);
      
      if(b) {
        if(autostart) start();
      } else {
        // Hiding always sets autostart, so showing again starts the ticker even if it was stopped.
        autostart=true;
        stop();
      }
    }

    /**
      * Start ticker. The paint method will be called frequently.
      */
    
    public synchronized void start() {     
      // At most one runner exists; start while running does nothing.
      if (runner == null) {
        try {
          runner = new MDaemon();
          // The runner calls repaint on this ticker every wait milliseconds, which drives paint.
          runner.setMethod(getClass().getMethod("repaint",null));
          runner.setObject(this);
          runner.setWait(wait);
          runner.start();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    
    /**
      * Stops ticker and the underlying runner thread.
      */
    
    public synchronized void stop() {
      if (runner != null) {
        runner.stop();
        runner = null;
      }
      
      runner=null;
    }
    
    /**
      * Just to be sure, that the runner thread was stopped.
      */
    
    public void finalize() {
    
      stop();
      
      try	{
    	  super.finalize();
      }	catch (Throwable e) {};
    }
    
    /**
      * START,STOP,APPENDTEXT,CLICKED,SETTEXT
      */
    
    public String[] getReceivableMAWTEvents() {
      String[] ret={"START", "STOP", "APPENDTEXT", "CLICKED", "SETTEXT"};
      String[] other=super.getReceivableMAWTEvents();
      // Superclass event names come first, followed by this ticker's own.
      ret=(String[]) Tools.concatenate(other,ret);
      return ret;
    }
    
    /**
      * react to START,STOP,APPENDTEXT,SETTEXT events.
      */
    
    public void react(com.talsatra.common.awt.MAWTEvent ev) {
      if (ev.eventname.equals("APPENDTEXT")) {
        // A null text is ignored by appendText, while SETTEXT with null clears the text.
        appendText((String)ev.data);
        react(ev, ev.data);
      } else 
      if (ev.eventname.equals("START")) {
        start();
        react(ev, ev.data);
      } else 
      if (ev.eventname.equals("STOP")) {
        stop();
        react(ev, ev.data);
      } else
      if (ev.eventname.equals("SETTEXT")) {
        setText((String)ev.data);
        react(ev, ev.data);      
      }
      
      // The superclass sees every event, handled or not.
      super.react(ev);
    }
    
    /** 
      * Restart ticker, if he was running.
      */
      
    private void readObject(java.io.ObjectInputStream in) 
      throws java.io.IOException, java.lang.ClassNotFoundException {
        in.defaultReadObject();
        // The runner is transient, so autostart is what restores the running state.
        if(autostart) start();
    }
    
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
      boolean restart = isRunning();
      boolean oldAutostart = autostart;
      // The runner is stopped first so autostart records only whether it was running for the
      // stream. Afterwards its previous value is restored in this object.
      stop();
      autostart=restart;
      out.defaultWriteObject();
      autostart=oldAutostart;
      if (restart) start();
    }
    
    public void mouseReleased(java.awt.event.MouseEvent e) {
    
      // A control-click on an editable ticker moves the start point. The ascent is added so the
      // text's top lands at the click.
      if ((e.isControlDown()) && (isEditable)) {
      
        Point p=e.getPoint();
        actualx=p.x;
        actualy=p.y+mvcomponent.getFontMetrics(getFont()).getAscent();
        
        // A running ticker repaints on its own.
        if (!isRunning()) repaint();
      } else {
        if (isHaltEnabled) {
          if (isRunning()) {
            stop();
          } else {
            start();
          }
        }
      }
      
      // CLICKED is sent for every release, whether or not the run state changed.
      react(new MAWTEvent(this, null, "CLICKED", null));
    }
    
    // Property-Manipulation Methoden
    
      // extracts properties from this visual component
  
      public java.util.Hashtable collectCurrentValues() {
        java.util.Hashtable res=new java.util.Hashtable();
        
        res.put("comp.NAME", getName());
        res.put("comp.TOOLTIP", (getToolTipText()==null?"":getToolTipText()));
        res.put("comp.LABEL", getText());
        res.put("comp.ENABLED", (isEnabled()?"1":"0"));
        res.put("comp.VISIBLE", (isVisible()?"1":"0"));

        res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
        res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
        res.put("comp.FONT", GTools.getFont(getFont()));

        res.put("comp.TRANSPARENT", (isTransparent()?"1":"0"));
        res.put("comp.FOCUS", (isFocusTraversable()?"1":"0"));
        res.put("comp.VSCROLL", (getVertical()?"1":"0"));
        res.put("comp.CLICKHALT", (isHaltEnabled()?"1":"0"));
        // The delay is reported as getWait(), not the stored timer interval.
        res.put("comp.DELAY", String.valueOf(getWait()));

        // 0 = center, 1 = left, 2 = right
        switch (getInternLayout()) {
          case 0: res.put("comp.TEXTSTYLE", "Center"); break;
          case 1: res.put("comp.TEXTSTYLE", "Left"); break;
          case 2: res.put("comp.TEXTSTYLE", "Right"); break;
        }

        return res;
      }

      // writes properties to this visual component

      public void provideCurrentValues(java.util.Hashtable data) {
        if (data==null) return;
        
        // Every key must be present. A missing key or bad number stops at that entry, so the
        // values after it are not applied.
        try {
          setName(data.get("comp.NAME").toString());
          setToolTipText(data.get("comp.TOOLTIP").toString());
          setText(data.get("comp.LABEL").toString());

          setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString())==1);
          // Showing the ticker may start it through autostart.
          setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString())==1);

          setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), getForeground()));
          setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), getBackground()));
          setFont(GTools.getFont(data.get("comp.FONT").toString(), getFont()));
          setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString())==1);
          setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString())==1);

          String ts = data.get("comp.TEXTSTYLE").toString();
          if( "Left".equals(ts) ) setInternLayout(1);
          else if ( "Right".equals(ts) ) setInternLayout(2);
          else setInternLayout(0);

          // A bad delay is ignored alone, without skipping the remaining settings.
          try {
            setWait(Integer.parseInt(data.get("comp.DELAY").toString()));
          } catch (Exception e) {}

          setHaltEnabled(Integer.parseInt(data.get("comp.CLICKHALT").toString())==1);
          setVertical(Integer.parseInt(data.get("comp.VSCROLL").toString())==1);

        } catch (Exception ex) { ex.printStackTrace(); };
      }
}
