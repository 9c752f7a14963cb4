package com.talsatra.common.ibt;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Tools;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** An MBeansAccess component is a component for handling internal messaging
  * within component trees (by update and invoke).
  * You can address other components by specifing their name and the
  * update or invoked event: componentname.EventName
  *
  * A Method to distribute values within a component tree.
  * reactPROPAGATEVALUES, CollectValues.
  * to distribute a value the key-name is the component-name and the name
  * of the event: componentname.EventName => value.
  *
  * This layout can be thought as a general postman, because all works for all
  * components just here.
  */
public class MBeanAccess extends MInvisiblePlugin {


/** for serialization */
   static final long serialVersionUID = 5789159532947228608L;
   
   
/** Send the values to all named components in the component tree */
   public Object mreactPROPAGATEVALUES(Object data) {
   
      try {
         
         // Anything other than a Hashtable, including null, is returned unchanged.
         if (data == null || !(data instanceof Hashtable)) return data;
      
         Hashtable dat= (Hashtable)data;
      
         Hashtable values = new Hashtable();
         String key,ev;
         Vector v;
         int p;
      
         Enumeration tenum = dat.keys();
      
         while (tenum.hasMoreElements()) { 
            key = tenum.nextElement().toString(); 
            Object value = dat.get(key);
         
            // Splits at the first dot, so "list.ADD.X" addresses component list with event ADD.X;
            // only the component name is trimmed.
            p=key.indexOf(".");
         
            if (p == -1) {
               Tools.printWarning(this, "BeanAccess: No '.' found in '"+key+"'. Skipped!");
               continue;
            }
         
            ev= key.substring(p+1);
            key = key.substring(0,p).trim();
         
            v = (Vector)values.get(key);
         
            if (v == null) v = new Vector();
         
            // Per component the values become one flat Vector of event, value pairs; a Vector
            // value gives one pair per element, so "list.ADD" -> [a,b] becomes list -> [ADD, a,
            // ADD, b].
            if (value instanceof Vector) {
               int ll = ((Vector)value).size();
         
               for (int i=0;i<ll;i++) {
                  v.addElement(ev);            
                  v.addElement(((Vector)value).elementAt(i));
               }
            } else {
               v.addElement(ev);            
               v.addElement(value);
            }
         
            values.put(key,v);
         }
      
      
         // Starts at the parent; a null result table means reactions are not collected.
         MBeanAccess.sendEventsToComponentTree(getParent(),values,null);
      
         return data;
      } catch (Exception exc) {
         exc.printStackTrace();
      }
      
      return data;
   }


/** Sends the space separated values of each key as events to the component tree
  * and returns the collected reactions */
   public Object mreactCOLLECTVALUES(Object data) {
      try {
         Hashtable nt=new Hashtable();
         String key;
         Vector v;
         // A non-Hashtable argument fails this cast and the catch returns an empty Hashtable.
         Hashtable ht= (Hashtable)data;
         if (ht==null) return nt;
      
         Hashtable nd;
         Enumeration tenum = ht.keys();
      
         while (tenum.hasMoreElements()) { 
            key=tenum.nextElement().toString(); 
            // The tokens are later read as event, value pairs, so "SETVALUE 3" sends SETVALUE with
            // "3"; an odd count makes the last read fail and the catch returns an empty table.
            StringTokenizer value = new StringTokenizer(ht.get(key).toString());
            v= new Vector();
            while (value.hasMoreTokens())
               v.addElement(value.nextToken());
      
            nt.put(key,v);
         }
         // Gathers the reactions, keyed by the value that was sent.
         nd= new Hashtable();
      
      
         sendEventsToComponentTree(getParent(),nt,nd);
      
         nt= new Hashtable();
         tenum= nt.keys();
      
             
      
         return nd;
      } catch (Throwable e) {
         Tools.printError(e, "Error in CollectValues!!!!");
         e.printStackTrace();
         return new Hashtable();
      }      
   
   }




/** Send an event (method) to ever component in a component tree.
  * The method searches for every component if, there is a corresponding value.
  * If one found, the value will be set.
  * It also can collect reactions of all components in a specified hashtable
  * res. The reactions are stored in an hashtable, keyed by the sent value.
  */
   public static void sendEventsToComponentTree(MLayoutComponent mlc, Hashtable values, Hashtable res) {
      String name=mlc.getName();
   
      if (name != null) {
         Vector dat = (Vector)values.get(name);
      
         if (dat != null) {
            int s=dat.size();
         
            // dat holds event, value pairs; an odd size makes elementAt(i+1) throw.
            for (int i=0;i<s;i=i+2) {
               String ev = dat.elementAt(i).toString();
               Object val = dat.elementAt(i+1);
            
               Vector ve=null;
            
               // A Vector value is sent as one event per element.
               if (val instanceof Vector) 
                  ve= (Vector)val;
               else {
                  ve=new Vector();
                  ve.addElement(val);
               }
            
               int ll=ve.size();
            
               for (int j=0;j<ll;j++) {
                  val=ve.elementAt(j);
               
                  MAWTEvent mev = new MAWTEvent(mlc,ev,ev,val);
               
                  mlc.react(mev);
               
                  // Only non-null reactions are kept; several for the same value are gathered in a
                  // Vector.
                  if (res != null  && mev.data != null) {
                     Object old = res.get(val);
                     if (old==null) res.put(val,mev.data);
                     else if (old instanceof Vector) ((Vector)old).addElement(mev.data);
                     else {
                        Vector nv=new Vector();
                        nv.addElement(old);
                        nv.addElement(mev.data);
                        res.put(val,nv);
                     }
                  }
               }
            }
         }
      }
   
   
      MLayoutComponent[] c=null;
   
      try { // use reflections!
         // The type is checked by name through reflection; getMInvisibleComponents is tried only
         // if getMLayoutComponents gave null or failed, and any failure leaves the component
         // treated as a leaf.
         if (Class.forName("com.talsatra.common.awt.MContainer").isInstance(mlc)) {
            c=(MLayoutComponent[])mlc.getClass().getMethod("getMLayoutComponents").invoke(mlc);
         }
      } catch (Throwable gotcha) {
      }
      

      try { // use reflections!
         if (c==null && Class.forName("com.talsatra.common.awt.MSContainer").isInstance(mlc)) {
            c=(MLayoutComponent[])mlc.getClass().getMethod("getMInvisibleComponents").invoke(mlc);
         }
      } catch (Throwable gotcha) {
      }

         
      if (c != null) {
         // Depth first, each component before its children.
         for (int j=0;j<c.length;j++) {
            sendEventsToComponentTree(c[j],values,res);
         }
      }
   }   

}
