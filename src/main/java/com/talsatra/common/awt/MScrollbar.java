/*
 * Wraps an AWT Scrollbar and drives it through named events: GETVALUE and SENDVALUE read the
 * current value, SETVALUE sets it, and SETMAXVALUE changes the maximum. Each handled event passes
 * its value on through react(ev, value). Every user adjustment raises its own SENDVALUE event, so
 * changes made with the mouse or keyboard reach the event chain without being asked for. The
 * remaining accessors delegate straight to the wrapped Scrollbar.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Class: MScrollbar
 * Package: com.talsatra.common.awt
 * Description: The modular wrapper for AWT scrollbar class.
 */
public class MScrollbar extends MVisibleComponent implements AdjustmentListener {

   static final long serialVersionUID = 5609020837094876096L;

   public MScrollbar() {
      // The minimum, maximum and preferred sizes all report the current size, so a layout manager
      // keeps whatever bounds the scrollbar was given and never resizes it from its own
      // measurements.
      mvcomponent=new Scrollbar() {
         static final long serialVersionUID = 8216650658697816179L;

         public Dimension getMinimumSize() {
            return getSize();
         }
         public Dimension getMaximumSize() {
            return getSize();
         }
         public Dimension getPreferredSize() {
            return getSize();
         }
      };
      ((Scrollbar)mvcomponent).addAdjustmentListener(this);
      ((Scrollbar)mvcomponent).addMouseListener(this);
   }

   /**
    * Returns the reactive mawt events for this component
    */
   public String[] getReceivableMAWTEvents() {
      // The inherited event names come first in the result, followed by these four.
      String[] ret={"GETVALUE", "SETVALUE", "SENDVALUE", "SETMAXVALUE"};
      String[] other=super.getReceivableMAWTEvents();
      ret=(String[])Tools.concatenate(other,ret);
      return ret;
   }

   /**
    * This method reacts on all input MAWTEvents
    */
   public void react(MAWTEvent ev) {
      // Both events box the current value and pass it on. They then write it into ev.data, so
      // whoever sent the event can read the value back from it.
      if (ev.eventname.equals("GETVALUE") || ev.eventname.equals("SENDVALUE")) {
         Integer i=new Integer(((Scrollbar)mvcomponent).getValue());
         react(ev,i);
         ev.data=i;
      } else
      if (ev.eventname.equals("SETVALUE") && ev.data!=null) {
         // Null-safe by the guard above, but data that is not a number is ignored silently. AWT
         // clamps a value outside minimum..maximum-visibleAmount into that range. The event is
         // passed on with the original data either way.
         try { ((Scrollbar)mvcomponent).setValue(Integer.parseInt(ev.data.toString())); } catch (Exception e) { }
         react(ev,ev.data);
      } else
      if (ev.eventname.equals("SETMAXVALUE")) {
         try {
            setVisibleAmount(getVisibleAmount());
            // Null or non-numeric data lands in the catch and is logged, and the maximum stays
            // unchanged.
            setMaximum(Integer.parseInt(ev.data.toString()));
         } catch(Exception e) { Tools.printError(e,"Can't make integer maxvalue from '"+ev.data+"' !"); }
         react(ev,ev.data);
      } else
      super.react(ev);
   }

   /**
    * Adjustment value changed
    */
   public void adjustmentValueChanged(AdjustmentEvent e) {
      // The event starts with null data, and the GETVALUE/SENDVALUE branch of react fills in the
      // current value.
      react(new MAWTEvent(this,null, "SENDVALUE", null));
   }

   /**
    * Sets the scrollbar vertical or horizontal
    */
   public void setVertical(boolean vertical) {
      if (vertical) ((Scrollbar)mvcomponent).setOrientation(Scrollbar.VERTICAL);
      else ((Scrollbar)mvcomponent).setOrientation(Scrollbar.HORIZONTAL);
   }
   /**
    * Returns, if the scrollbar is the vertical
    */
   public boolean isVertical() {
      if (((Scrollbar)mvcomponent).getOrientation()==Scrollbar.VERTICAL) return true;
      return false;
   }

   /**
    * Sets the unit scroll increase value
    */
   public void setUnitIncrement(int inc) {
      ((Scrollbar)mvcomponent).setUnitIncrement(inc);
   }
   public int getUnitIncrement() {
      return ((Scrollbar)mvcomponent).getUnitIncrement();
   }

   /**
    * Sets the block scroll increase value
    */
   public void setBlockIncrement(int inc) {
      ((Scrollbar)mvcomponent).setBlockIncrement(inc);
   }
   public int getBlockIncrement() {
      return ((Scrollbar)mvcomponent).getBlockIncrement();
   }

   /**
    * Sets the max value
    */
   public void setMaximum(int inc) {
      ((Scrollbar)mvcomponent).setMaximum(inc);
   }
   public int getMaximum() {
      return ((Scrollbar)mvcomponent).getMaximum();
   }

   /**
    * Sets the minmal value
    */
   public void setMinimum(int inc) {
      ((Scrollbar)mvcomponent).setMinimum(inc);
   }
   public int getMinimum() {
      return ((Scrollbar)mvcomponent).getMinimum();
   }

   /**
    * This method answers and sets the visible amount
    */
   public void setVisibleAmount(int inc) {
      ((Scrollbar)mvcomponent).setVisibleAmount(inc);
   }
   public int getVisibleAmount() {
      return ((Scrollbar)mvcomponent).getVisibleAmount();
   }
}
