package com.talsatra.common.ibt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** MAnimator is an easy animation tool for components, 
  * It moves the bounds of a component (of the ancestor tree)
  * in a linear way from the actual position to a specified bound.
  **/
public class MAnimator extends MInvisibleComponent implements Runnable {



/** for serialization */
   static final long serialVersionUID = -7212919136940144181L;
   

/** The animation script */
   protected String       script=  "";

/** List of animations */
   protected Hashtable    animations = new Hashtable();

/** Whether the script should be looped */
   protected boolean      isLooped= false;

/** The base delay between two evalutations in ms (the nearer to 0 the faster) */
   protected int          delay=   10;
   
/** The multiplicator defines, which difference should be ignored in the animation
  * if set higher then 1. With the security check all disturbing animations
  * will be cut out.
  */
   protected int          multiplicator=10;

/** This flag will be set, if the component is paused */
   public    transient volatile boolean isSuspended;



/** Hold the animation thread */
   protected transient volatile Thread thread;

/** returns the real status of thread */
   protected transient volatile boolean isThreadExited;



/** Sets the script
  * The script is a sequence of simple objects (seperated by spaces). A simple object
  * is the name of a variable, which defines the bounds of the animation.
  * One object should be followed by the word line or approximation. line means
  * that the animation is done directly; approximation animations are currently
  * not performed.
  */
   public void setScript(String s) {
      if (s == null) script= "";
      else script=s;
   }
   
/** returns the script */
   public String getScript() {
      return script;
   }
   
   
/** Sets an animation table. The animation table is a Hashtable, which has
  * String values (the binded variable of the animation) and String values
  * which are a pattern like: "0,0,16,100 0,0,16,53" ...
  * a simgle pattern described a way of the animation (start bound befor first blank,
  * end bound after the first blank,
  * ...
  */
   public void setAnimations(Hashtable h) {
      if (h == null) animations.clear();
      else animations = (Hashtable)h.clone();
   }
   
/** Returns the animation table */
   public Hashtable getAnimations() {
      return (Hashtable)animations.clone();
   }
   
   
/** true if script should be repeated */
   public void setLooped(boolean l) {
      isLooped = l;
   }
   
/** returns whether script is looped  */
   public boolean isLooped() {
      return isLooped;
   }

/** Sets the delay in ms; values below 1 are changed to 1 */
   public void setDelay(int d) {
      if (d < 1) delay = 1;
      else delay =d;
   }
   
/** returns the delay stored in ms (the nearer to 0 the faster) */
   public int getDelay() {
      return delay;
   }
   

/** Sets the multplicator value. The multiplicator defines the ignored difference of the
  * bounds. The maximum ignored difference in the animation is the multiplycator - 1.
  * The variable has to be higher then zero. Values below 1 will be changed to 1.
  * The multiplicator will also check, whether line-animations are "drawing" more
  * pixel then necessary and cuts their size to a side-number.
  */
   public void setMultiplicator(int m) {
      if (m < 1) multiplicator = 1;
      else multiplicator = m;
   }
   
/** returns the multiplicator value */
   public int getMultiplicator() {
      return multiplicator;
   }



//*** THREADED TOOLS ***************************

/** start the animation */
   public void start() {

      // Re-applies the lower bound of 1, because the protected field can be set without the setter
      // and the line animation divides by it.
      setMultiplicator(multiplicator);

      // stop() waits for the old thread to exit, so two animation threads never run at once.
      if (thread != null) stop();
      
      thread = new Thread(this, "Animator["+getName()+']');
      // Cleared before the thread starts so that stop() waits for this run.
      isThreadExited = false;
      thread.start();
   }
   
/** stop the animation and wait until the thread has exited */
   public void stop() {
   
      // Dropping the reference is the only stop signal; every loop in run() and doLineAnimation()
      // compares thread with the current thread.
      if (thread != null) thread= null; 
      else return;

      // Polls every 100 ms until run() sets isThreadExited as its last step.
      while (!isThreadExited) { 
         try { 
            Thread.sleep(100);
         } catch (Exception exc) {}
      }     
   }   
   
   
/** start animation thread */
   public void run() {
      
      isSuspended = false;
          
      String[] tokens = Tools.stringToArray(script);
      
      // The script runs at least once; with isLooped it starts again from the first pair.
      do {
         // Tokens are read in pairs of name and type; an odd last token is ignored.
         for (int i=0;i<tokens.length-1 && thread== Thread.currentThread();i=i+2) {
            try {
               String event = tokens[i];
               String type  = tokens[i+1];
               
               // Any type other than approximation, in any case, is run as a line animation.
               if (type.equalsIgnoreCase("approximation")) {
                  doApproximationAnimation(event);
               } else {
                  doLineAnimation(event);
               }
            } catch (Exception exc) {
               // An exception skips the rest of this pair, including the pause below, and goes on
               // with the next pair.
               continue;
            }
            
            try {
               Thread.sleep(100);
            } catch (Exception exce) {};
            
            while (isSuspended && thread == Thread.currentThread()) {
               try {
                  Thread.sleep(100);
               } catch (Exception exce) {}
            }
         }
      }  while (isLooped && thread == Thread.currentThread());

      // Only clears the field if no newer thread has been started meanwhile.
      if (thread == Thread.currentThread()) {  
         thread = null;
      }

      isThreadExited=true;  
   }


/** create a linear animation according to the a list of variable names */
   protected void doLineAnimation(String event) {
   
// ---local delay values ---

      int local_delay= 10 * delay;

// - Get the bounds (as list of Rectangles) ---
   
      Rectangle[] bounds = getAllBounds(event);
   
// --- Attach an event ---
      MAWTEvent ev = new MAWTEvent(this, event+".SENDVALUE",event+".SENDVALUE", null);

// --- animation cycle ---   

      for (int i=0;i<bounds.length-1 && thread== Thread.currentThread();i++) {
         
//     --- Calculate origin values ---  
         int x_diff = bounds[i].x-bounds[i+1].x;
         int y_diff = bounds[i].y-bounds[i+1].y;
         int w_diff  = bounds[i].width-bounds[i+1].width;
         int h_diff = bounds[i].height-bounds[i+1].height;
         
         
         int x_diff_abs = Math.abs(x_diff);
         int y_diff_abs = Math.abs(y_diff);
         int w_diff_abs = Math.abs(w_diff);
         int h_diff_abs = Math.abs(h_diff);
   
         boolean use_width=false;
         boolean use_height=false;
         
         double x_inc=1;
         double y_inc=1;
         double w_inc=1;
         double h_inc =1;

         // Ties between x and y go to the y axis; a size difference takes control only when
         // strictly larger than the chosen axis difference, and height wins over width only when
         // strictly larger than it.
         boolean use_y_axis = (y_diff_abs >= x_diff_abs || x_diff_abs == 0);
         
         if (use_y_axis) {
            use_width  = w_diff_abs > y_diff_abs;
            use_height = use_width ? h_diff_abs > w_diff_abs :h_diff_abs > y_diff_abs;
         } else {
            use_width  = w_diff_abs > x_diff_abs;
            use_height = use_width ? h_diff_abs > w_diff_abs :h_diff_abs > x_diff_abs;
         }
         
         // Differences are start minus end, so negating them gives the full distance towards the
         // target.
         w_inc= -w_diff;
         h_inc= -h_diff;
         x_inc= -x_diff;
         y_inc= -y_diff;

         
//     --- Calculate all ---           
         int max_counter=0;
         // The largest difference controls the step: it moves one pixel per frame towards the
         // target and the other three move by their difference divided by it, so all arrive
         // together. Example 0,0,16,100 to 0,0,16,53: height controls, h_inc is -1, the rest 0,
         // max_counter 47.
         if (use_height) {
   // Height controls the rectangle
            if (h_diff_abs != 0) {
               h_inc = h_diff > 0 ?  -1 : 1;
               w_inc= w_inc / (double)h_diff_abs;
               x_inc= x_inc / (double)h_diff_abs;
               y_inc= y_inc / (double)h_diff_abs;
            }                       
            max_counter= h_diff_abs;
         } else if (use_width) {
   // Width controls the rectangle
   
            w_inc =   w_diff > 0 ?   -1 : 1;
            h_inc =   h_inc / (double)w_diff_abs;
               
            x_inc =   x_inc / (double)w_diff_abs;
            y_inc =   y_inc / (double)w_diff_abs;
               
            max_counter= w_diff_abs;
         } else if (use_y_axis) {
            // Y axis control
            w_inc= w_inc / (double)y_diff_abs;
            // When all four differences are zero, y_diff_abs is 0 and these double divisions give
            // NaN instead of throwing; max_counter stays 0, so only the unchanged start frame is
            // sent.
            h_inc = h_inc / (double)y_diff_abs;
               
            x_inc= x_inc / (double)y_diff_abs;   
            y_inc = y_diff > 0 ?  -1 : 1;
            max_counter= y_diff_abs;
         } else {
            // X axis control
            w_inc =  w_inc / (double)x_diff_abs;
            h_inc =  h_inc / (double)x_diff_abs;
               
            x_inc =  x_diff > 0 ? -1 : 1;   
            y_inc = y_inc / (double)x_diff_abs;
            max_counter= x_diff_abs;
         }   
         
//     --- Apply multiplicator --
         w_inc *= (double)multiplicator;
         h_inc *= (double)multiplicator;
         x_inc *= (double)multiplicator;
         y_inc *= (double)multiplicator;
         
         // Integer division; with multiplicator 10 the example above steps by -10 with max_counter
         // 4, and the up to multiplicator-1 pixels left over are covered by the exact destination
         // set after the loop.
         max_counter/=multiplicator;
   
//     --- Calculate start values ---
         double x =bounds[i].x; 
         double y = bounds[i].y; 
         double w  = bounds[i].width;
         double h = bounds[i].height;
      
         // Runs max_counter+1 frames, the first at the start bounds; the example sends heights
         // 100, 90, 80, 70, 60 before the final 53.
         for (int j=0;thread == Thread.currentThread() && j<=max_counter;j++)  {
                 
//     --- fire event to component ---
            react(ev,new Rectangle((int)x,(int)y,(int)w,(int)h));
         
//     --- sleep ---
            try {
               // Each frame waits ten times the delay, 100 ms with the default of 10.
               Thread.sleep(local_delay);   
            } catch (Exception exce) {};
            
            // Suspending holds the animation between frames; resuming continues from the same
            // bounds.
            while (isSuspended && thread == Thread.currentThread()) {
               try {
                  Thread.sleep(100);
               } catch (Exception exce) {}
            }
         
//     --- increase variables ---
            x+=x_inc;
            y+=y_inc;
            w+=w_inc;
            h+=h_inc;
         }
         
         while (isSuspended && thread == Thread.currentThread()) {
            try {
               Thread.sleep(100);
            } catch (Exception exce) {}
         }
   
// --- Set bounds exactly to the destination bounds ---
   
         react(ev,new Rectangle(bounds[i+1])); 
      }      
   }

/** approximation animation; currently does nothing */
   protected void doApproximationAnimation(String event) {
   }
   
   
   
/** Returns all bounds of the animation pattern associated with this event */   
   protected Rectangle[] getAllBounds(String event) {
      Rectangle[] ret = null;
      Rectangle rect;
   
      // Asks the component bound to this name for its current value, which comes back in ev.data.
      MAWTEvent ev = new MAWTEvent(this, event+".RECEIVEVALUE",event+".RECEIVEVALUE", null);
         
      react(ev,null);
   
      // Without a reply the base is 0,0,0,0; a reply that is not a Rectangle is parsed from its
      // string form.
      rect = new Rectangle(0,0,0,0);   
   
      if (ev.data instanceof Rectangle) {
         rect = (Rectangle)ev.data;
      } else if (ev.data !=null) {
         rect = GTools.getBounds(ev.data.toString(),rect);
      }  
      
      StringTokenizer st= new StringTokenizer((String)animations.get(event));
   
      String[] all_bounds = Tools.stringToArray((String)animations.get(event));
      ret= new Rectangle[all_bounds.length];
      
      if (ret.length > 0) {
         // The first pattern gets the current value as base, each later one the rectangle resolved
         // before it; n patterns give n-1 animated segments.
         ret[0] = GTools.getBounds(all_bounds[0],rect);
         for (int i=1;i<ret.length;i++) {
            ret[i] = GTools.getBounds(all_bounds[i],ret[i-1]);
         }
      }
         
      return ret;   
   }


/** return receivable events */
   public String[] getReceivableMAWTEvents() {
      String[] ret = { "START", "STOP", "SUSPEND", "RESUME", "WAIT"};
      
      String[] other = super.getReceivableMAWTEvents();
      
      ret = (String[])Tools.concatenate(other,ret);
   
      String[] tokens = Tools.stringToArray(script);
      
      Vector v = new Vector();
      
      // Same pairing as in run(): each name adds a SENDVALUE and a RECEIVEVALUE event.
      for (int i=0;i<tokens.length-1;i=i+2) {
         v.addElement(tokens[i]+".SENDVALUE");
         v.addElement(tokens[i]+".RECEIVEVALUE");
      }
      
      tokens= new String[v.size()];
      v.copyInto(tokens);
         
      return (String[])Tools.concatenate(ret,tokens);
   }      
   
   
/** Do the reactor stuff */
   public void react(MAWTEvent ev) {
      if (ev.eventname.equals("START")) {
         start();
      } else if (ev.eventname.equals("STOP")) {
         stop();
      } else if (ev.eventname.equals("SUSPEND")) {
         isSuspended = true;
      } else if (ev.eventname.equals("RESUME")) {
         isSuspended = false;
      } else if (ev.eventname.equals("WAIT")) {
         // Blocks the caller, polling every 100 ms, until run() clears thread at its end or stop()
         // clears it.
         while (thread != null) {
            try {
               Thread.sleep(100);
            } catch (Exception exce) {};           
         }
      } else {   
         // Events not handled here go only to the superclass and are not passed on below.
         super.react(ev);
         return;
      }
      
      // Passes each handled control event on with its data.
      react(ev,ev.data);
   }
}
