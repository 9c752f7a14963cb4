package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Point;
import java.util.Hashtable;

/**
 * Class: MSContainer
 * Package: com.talsatra.common.awt
 * Description: This component is the default container for invisible components.
 *      All invisible components can have sub-component trees beneath. This is done by this
 *      container class.
 */
public class MSContainer extends MInvisibleComponent {

   static final long serialVersionUID = -4255325675490306310L;

   /**
    * Protected subcomponent array
    */
   protected MInvisibleComponent[] children;

   /**
    * This variable saves the user defined MAWTEvents
    */
   private String[] userEvents;

   /**
    * Adds a component to this container.
    */
   public void addComponent(MInvisibleComponent comp) {
      // children stays null until the first add, so every reader below checks for null.
      if (children==null) children=new MInvisibleComponent[0];
      MInvisibleComponent[] add_on={comp};
      // Children keep the order they were added in. That order decides the tree walks and which
      // child wins in getDNDTarget.
      children=(MInvisibleComponent[])Tools.concatenate(children,add_on);
      comp.setParent(this);
   }

   /**
    * Removes  a component from this container.
    */
   public void removeComponent(MInvisibleComponent comp) {
      if (children!=null) {
         int index=Tools.indexOf(children,comp);
         // The parent is cleared only when the component really was a child; unknown components
         // are ignored.
         if (index>-1) {
            children=(MInvisibleComponent[])Tools.removeElement(children,index);
            comp.setParent(null);
         }
      }
   }

   /**
    * This method answers the child component array.
    */
   public MInvisibleComponent[] getMInvisibleComponents() {
      // Returns null, not an empty array, when no child was ever added.
      return children;
   }

   /**
    * This method answers the count of invisible child components
    */
   public int getMInvisibleComponentCount() {
      if (children==null) return 0;
      else return children.length;
   }

   /**
    * This method answers the one invisible child component at specified position
    */
   public MInvisibleComponent getMInvisibleComponentAt(int index) {
      // Out-of-range or negative indexes return null instead of throwing.
      if (children==null || index<0 || children.length<=index) return null;
      else return children[index];
   }

   /**
    * This method finalizes this component and all its children.
    */
   public void finalizeComponent() {
      super.finalizeComponent();
      if (children!=null)
      for(int i=0;i<children.length;i++) children[i].finalizeComponent();
   }

   /**
    * This method applies the configuration to this component and its children
    */
   public void applyConfigurationToTree(Configuration config) {
      applyConfiguration(config);
      // Children get applyConfiguration, not applyConfigurationToTree, so this method itself
      // reaches only one level down.
      if (children!=null)
      for(int i=0;i<children.length;i++) children[i].applyConfiguration(config);
   }

   /**
    * Applies the theme to this component and its children.
    */
   public void applyTheme(Hashtable theme) {
      super.applyTheme(theme);
      if (children!=null)
      for(int i=0;i<children.length;i++) children[i].applyTheme(theme);
   }

   /**
    * Applies the dictionary to this component and its children.
    */
   public void applyDictionary(Hashtable dictionary) {
      super.applyDictionary(dictionary);
      if (children!=null)
      for(int i=0;i<children.length;i++) children[i].applyDictionary(dictionary);
   }

   /**
    * This method answers the dnd target component or null, if no component for dnd is here.
    */
   public MLayoutComponent getDNDTarget(MLayoutComponent parent, Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble) {
      if (children!=null)
      for(int i=0;i<children.length;i++) {
         // Always passes true for skipVisble, whatever this call received. The first child that
         // returns a non-null target ends the search.
         MLayoutComponent comp=children[i].getDNDTarget(parent, screenLocation, modifiers, source, true);
         if (comp!=null) return comp;
      }
      return null;
   }

   /**
    * This method sets the user defined events from a string.
    */
   public void setUserEvents(String ev) {
      userEvents=Tools.stringToArray(ev);
   }

   /**
    * This method answers the string with user defined events.
    */
   public String getUserEvents() {
      return Tools.arrayToString(userEvents,"\n");
   }

   /**
    * Returns the reactive mawt events for this component
    */
   public String[] getReceivableMAWTEvents() {
      String[] ret={"ACTUALIZE", "FINALIZE"};
      String[] other=super.getReceivableMAWTEvents();
      // Inherited events come first, then ACTUALIZE and FINALIZE, then the user-defined events.
      ret=(String[])Tools.concatenate(other,ret);
      if (userEvents!=null) ret=(String[])Tools.concatenate(ret,userEvents);
      return ret;
   }
}
