package com.talsatra.common.awt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * Class: MRelLayoutManager
 * Package: com.talsatra.common.awt
 * Description: This lay out manager is needed by the muliti display class.
 *              Do not use this layout manager in your components.
 */
public class MRelLayoutManager extends ComponentAdapter implements LayoutManager2, Serializable {

   /**
    * Describes the container size befor the resize process
    */
   private Dimension oldsize=null;
   /**
    * Refernce the boundings of all components in this container
    */
   private Hashtable boundsTable=null;

   static final long serialVersionUID = 4507955863523992005L;

   /**
    * Get the complete bounds table. For system internal use only !
    */
   public Hashtable getBoundsTable() {return boundsTable;}

   /**
    * Adds the specified component with the specified name to the layout.
    * @param name the component name
    * @param comp the component to be added
    */
   public void addLayoutComponent(String name, Component comp) {
      // Delegates with the arguments swapped, so both add methods record the component the same
      // way; the name is only passed on as the constraint.
      addLayoutComponent(comp, name);
   }

   /**
    * Adds the specified component to the layout,
    * using the specified constraint object.
    * @param comp the component to be added
    * @param constraints  where/how the component is added to the layout.
    */
   public void addLayoutComponent(Component comp, Object constraints) {
      try {
         // Removing first keeps this manager registered at most once. This method runs again for a
         // component each time an outside move or resize is seen.
         comp.removeComponentListener(this);
      } catch(Exception e) {}
      comp.addComponentListener(this);
      if (boundsTable==null) boundsTable=new Hashtable();
      // The bounds stored here are the reference that later layouts scale. They are relative to
      // the container size held in oldsize.
      Rectangle bounds=new Rectangle();
      Point p=comp.getLocation();
      Dimension d=comp.getSize();
      bounds.x=p.x;
      bounds.y=p.y;
      bounds.width=d.width;
      bounds.height=d.height;
      boundsTable.put(comp,bounds);
   }

   /**
    * Removes the specified component from the layout.
    * @param comp the component to be removed
    */
   public void removeLayoutComponent(Component comp) {
      if (boundsTable!=null) boundsTable.remove(comp);
      comp.removeComponentListener(this);
   }

   /**
    * Calculates the preferred size dimensions for the specified
    * panel given the components in the specified parent container.
    * @param target the component to be laid out
    */
   public Dimension preferredLayoutSize(Container target) {
      // Preferred, minimum and maximum size all report the current size, so this layout never asks
      // the container to grow or shrink.
      return target.getSize();
   }

   /**
    * Calculates the minimum size dimensions for the specified
    * panel given the components in the specified parent container.
    * @param target the component to be laid out
    */
   public Dimension minimumLayoutSize(Container target) {
      return target.getSize();
   }

   /**
    * This table saves a count about how many resize events were saved for each component.
    * That is because the lay out manager generates many resize events that should be ignored
    * because they are called by the layout manager.
    */
   private transient Hashtable resized;

   /**
    * Lays out the specified container using this layout.
    * @param target the component which needs to be laid out
    */
   public void layoutContainer(Container target) {
      Dimension cs=target.getSize();
      if (boundsTable==null) boundsTable=new Hashtable();
      if (resized==null) resized=new Hashtable();
      // The first layout only captures the container size and every child's bounds; nothing is
      // moved.
      if (oldsize==null) {
         oldsize=new Dimension(cs);
         Component[] comp=target.getComponents();
         for(int i=0;i<comp.length;i++) {
            addLayoutComponent(comp[i],null);
         }
         return;
      }
      // A zero dimension is treated as 1 to avoid dividing by zero. For example, old width 0 and
      // new width 300 give a factor of 300.
      if (oldsize.width==0) oldsize.width=1;
      if (oldsize.height==0) oldsize.height=1;
      // The scale factors are measured against the reference size, not the last laid-out size. Old
      // 400x300 and new 800x300 give w=2 and h=1, so x=50, width=100 becomes x=100, width=200.
      float w=(float)cs.width/(float)oldsize.width;
      float h=(float)cs.height/(float)oldsize.height;
      Component[] comp=target.getComponents();
      if (comp!=null)
      synchronized(resized) {
         for(int i=0;i<comp.length;i++) {
            Rectangle bounds=(Rectangle)boundsTable.get(comp[i]);
            if (bounds==null) {
               addLayoutComponent(comp[i],null);
               bounds=(Rectangle)boundsTable.get(comp[i]);
               if (w>0 && h>0) bounds.setBounds(Math.round(bounds.x/w), Math.round(bounds.y/h), Math.round(bounds.width/w), Math.round(bounds.height/h));
            }
            Rectangle bounds_old=comp[i].getBounds();
            comp[i].setLocation( Math.round((float)bounds.x*w), Math.round((float)bounds.y*h));
            comp[i].setSize(Math.round((float)bounds.width*w), Math.round((float)bounds.height*h));
            Rectangle bounds_new=comp[i].getBounds();
            int add=0;
            // Counts the events this layout's own setLocation and setSize are expected to fire: 1
            // for a move and 1 for a resize. componentResized uses the count to skip them.
            if (bounds_new.x!=bounds_old.x || bounds_new.y!=bounds_old.y) add=1;
            if (bounds_new.width!=bounds_old.width || bounds_new.height!=bounds_old.height) add++;
            if (add>0) {
               Integer count=(Integer)resized.get(comp[i]);
               if (count==null) count=new Integer(add);
               else count=new Integer(count.intValue()+add);
               resized.put(comp[i],count);
            }
         }
      }
   }

   /**
    * Will be notified about any component resize; resizes not caused by this layout manager
    * store the new component bounds.
    */
   public void componentResized(ComponentEvent e) {
      Component comp=(Component)e.getSource();
      if (resized==null) resized=new Hashtable();
      synchronized(resized) {
         Integer count=(Integer)resized.get(comp);
         // With no pending count the change came from outside. The parent's current size and the
         // current bounds of all its components become the new reference.
         if (count==null) {
            oldsize=comp.getParent().getSize();
            Component[] sib=comp.getParent().getComponents();
            for(int i=0;i<sib.length;i++) addLayoutComponent(sib[i],null);
         } else
         if (count.intValue()==1) resized.remove(comp);
         else {
            count=new Integer(count.intValue()-1);
            resized.put(comp,count);
         }
      }
   }

   /**
    * Moves go through the same counter as resizes, since layoutContainer counts both in one entry.
    */
   public void componentMoved(ComponentEvent e) {
      componentResized(e);
   }

   /**
    * Returns the maximum size of the layout.
    */
   public Dimension maximumLayoutSize(Container target) {
      return target.getSize();
   }
   /**
    * Returns the alignment along the x axis.
    */
   public float getLayoutAlignmentX(Container target) {
      return target.getAlignmentX();
   }
   /**
    * Returns the alignment along the y axis.
    */
   public float getLayoutAlignmentY(Container target) {
      return target.getAlignmentY();
   }
   /**
    * Invalidates the layout, indicating that if the layout manager
    * has cached information it should be discarded.
    */
   public void invalidateLayout(Container target) {}

   /**
    * This method stops listening to all components and removes all layout values.
    */
   public void resetLayout(Container target) {
      Component[] comp=target.getComponents();
      for(int i=0;i<comp.length;i++)
         try {
            comp[i].removeComponentListener(this);
         } catch(Throwable e) {}
      // oldsize is kept, so the next layout re-records each child at its current bounds, converted
      // back to the old container size, and scales from there.
      boundsTable=null;
      resized=null;
   }
}
