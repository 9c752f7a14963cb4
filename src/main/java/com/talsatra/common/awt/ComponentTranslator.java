/*
 * Replaces strings in a tree of layout components, using a dictionary that maps each string to its
 * replacement. translateComponentTree reads and writes properties reflectively through getX/setX,
 * with the names listed per class. translateComponentTreeViaEvents instead sends each component
 * pairs of events: one to fetch data and one to store the translated data. Both walks recurse into
 * an MContainer's layout components or, failing that, an MSContainer's invisible components. Both
 * do nothing until a dictionary and the translateable keys are set. translateObject performs the
 * actual mapping for arrays, vectors, hashtables and plain values.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A component, that can be used to translate a componenttree with the specified
 * dictionary (and list of translateable keys). All strings of the translated
 * properties will be searched within the dictionary. If a match is found,
 * the strings will be replaced within the tree.<p>
 * The dictionary maps each string to its replacement. The translateable keys
 * map a classname to a list of property names, whose getter and setter are
 * invoked dynamically.<p>
 * When translating via events, the translateable keys map a component name
 * or classname to a list of event pairs: the first event of a pair is sent to
 * the component to get the data, the translated data is then sent to the
 * component with the second event.
 *
 */


public class ComponentTranslator extends MInvisiblePlugin {

     /**
      * translateKey reads this without a null check, so it must be set before translateObject is
      * given non-null data.
      */
     private Configuration dictionary=null;
     private Configuration translateableKeys=null;
     final static long  serialVersionUID = -8088044133272050757L;


     public ComponentTranslator(){
     }


     public ComponentTranslator(String dictionary, String transkeys) {
        this.dictionary=Configuration.readConfiguration(dictionary);
        this.translateableKeys=Configuration.readConfiguration(transkeys);
     }


     public ComponentTranslator(Configuration dictionary, Configuration transkeys) {
        this.dictionary=dictionary;
        this.translateableKeys=transkeys;
     }


     /**
      * A null table leaves the current dictionary in place; otherwise the table becomes the
      * internal table of a fresh Configuration.
      */
     public void setDictionary(Hashtable dict) {
        if (dict!=null) {
           this.dictionary=new Configuration();
           this.dictionary.setInternalTable(dict);
        }
     }


     public Hashtable getDictionary() {
        if (dictionary==null) return null;
        // The clone is a shallow copy, so adding or removing mappings in the result does not
        // change the dictionary.
        return (Hashtable) dictionary.getInternalTable().clone();
     }


     public void setTranslateableKeys(Hashtable dict) {
        if (dict!=null) {
           this.translateableKeys=new Configuration();
           this.translateableKeys.setInternalTable(dict);
        }
     }


     public Hashtable getTranslateableKeys() {
        if (translateableKeys==null) return null;
        return (Hashtable) translateableKeys.getInternalTable().clone();
     }


     /**
      * Strings without an entry pass through unchanged; for example, "OK" with no mapping stays
      * "OK".
      */
     private String translateKey(String key) {
        if (key==null) return null;
        String k=(String) dictionary.get(key);
        if (k==null) return key;
        else return k;
     }



     /**
      * getMethod needs an exact parameter type, so the setter is first looked up with the runtime
      * class of dat (e.g. setLabel(String) for a String). The fallback tries set<prop>(Object).
      * Only when both lookups fail is the trace printed.
      */
     private void setData(MLayoutComponent comp,String prop,Object dat) {

         try{
             Class[] cl=new Class[1];
             cl[0]=dat.getClass();
             Method curr=comp.getClass().getMethod("set"+prop,cl);
             Object[] arg=new Object[1];
             arg[0]=dat;
             curr.invoke(comp,arg);
         }
         catch (Exception e) {
             try{
                 Class[] cl={Object.class};
                 Method curr=comp.getClass().getMethod("set"+prop,cl);
                 Object[] arg=new Object[1];
                 arg[0]=dat;
                 curr.invoke(comp,arg);
             }
             catch (Exception ex) {
                 ex.printStackTrace();
             }
         }
     }


     /**
      * translates the given data according to the behaviour of
      * this component.
      *
      */

     protected Object translateObject(Object data) {

         if (data==null) return null;


         // Arrays must be String[]. They are translated in place, so the caller's own array is
         // changed and returned.
         if (data.getClass().isArray()) {
             String[] l=(String[])data;
             for (int j=0; j<l.length; j++)
                 l[j]=(String) translateObject(l[j]);
             return l;
         }
         else if (data instanceof Vector) {
             // Vectors and Hashtables are rebuilt as new collections with recursively translated
             // contents, leaving the original untouched.
             Vector nv=new Vector();
             int j=((Vector)data).size();
             for (int i=0; i<j; i++) {
                 Object ueb=translateObject(
                 ((Vector)data).elementAt(i) );
                 if (ueb==null)
                     ueb=((Vector)data).elementAt(i);
                 nv.addElement(ueb);
             }
             return nv;
         }
         else if (data instanceof Hashtable) {
             Hashtable nt=new Hashtable();
             Enumeration tenum=((Hashtable)data).keys();
             while (tenum.hasMoreElements()) {
                  Object key=tenum.nextElement();
                  Object val=((Hashtable)data).get(key);
                  key=translateObject(key);
                  val=translateObject(val);
                  // Two keys that translate to the same string collapse into one entry, and the
                  // one enumerated later wins.
                  nt.put(key,val);
             }
             return nt;
         }
         else {
             // Any other value is turned into text, split by Tools.stringToArray, looked up piece
             // by piece and rejoined with "\n", so the result is a String whatever the input type.
             String val[]=Tools.stringToArray(data.toString());
             for (int j=0; j<val.length; j++) {
                     val[j]=translateKey(val[j]);
             }
             return Tools.arrayToString(val,"\n");
         }
     }




     private void translateComponent(MLayoutComponent comp) {

          // The lookup uses the exact class name only, so a subclass needs its own entry. Each
          // listed name X means getX() is read and setX(...) is written.
          String oname=(String)translateableKeys.get(comp.getClass().getName());
          if (oname==null) return;
          String[] funs=Tools.splitString(oname);
          if (funs==null) return;

          for (int i=0; i<funs.length; i++) {

             try {
                 // A failing property prints its trace and the loop continues with the next one.
                 Method curr=comp.getClass().getMethod("get"+funs[i],null);
                 Object data=curr.invoke(comp,null);

                 // Null values are skipped, so no property is ever set to null.
                 if (data!=null) {
                    setData(comp,funs[i],translateObject(data));
                 }
              }
              catch (Exception e) {
                  e.printStackTrace();
              }
          }
     }




     private void translateComponentViaEvents(MLayoutComponent comp) {

          // An entry under the component's name overrides one under its class name.
          String oname=(String)translateableKeys.get(comp.getName());
          if (oname==null)
             oname=(String)translateableKeys.get(comp.getClass().getName());
          if (oname==null) return;
          String[] funs=Tools.splitString(oname);
          if (funs==null) return;
          // The single event object is reused, so target, names and data are reset before each
          // send, because react may have changed them.
          MAWTEvent ev=new MAWTEvent(comp,null,null,null);

          // Items are taken two at a time, e.g. a fetch event then a store event; a trailing
          // unpaired item is ignored.
          for (int i=0; i<funs.length-1; i+=2) {
                 ev.target=comp;
                 ev.ineventname=ev.eventname=funs[i];
                 ev.data=null;
                 comp.react(ev);
                 Object data=ev.data;

                 if (data!=null) {
                    ev.target=comp;
                    ev.ineventname=ev.eventname=funs[i+1];
                    ev.data=translateObject(data);
                    comp.react(ev);
                 }
          }
     }



     public Object mreactTranslateObject(Object obj) {

        return translateObject(obj);
     }



     public Object mreactSetDictionary(Object obj) {

         setDictionary((Hashtable)obj);
         return null;
     }



     public Object mreactSetTranslateableKeys(Object obj) {

        setTranslateableKeys((Hashtable)obj);
        return null;
     }



     public void translateComponentTree(MLayoutComponent tree) {

        // Each component is translated before its children, depth-first.
        if ((tree==null)||(dictionary==null)||(translateableKeys==null)) return;
        translateComponent(tree);
        MLayoutComponent[] other=(MLayoutComponent[]) null;

        try {
           // Exceptions from either lookup are ignored. Invisible components are visited only when
           // the MContainer lookup gave nothing.
           if (tree instanceof MContainer) other=((MContainer)tree).getMLayoutComponents();
        }
        catch (Exception e)  {}
        try {
           if ((tree instanceof MSContainer) && (other==null))
               other=((MSContainer)tree).getMInvisibleComponents();
        }
        catch (Exception e)  {}
        if (other==null) return;

        for (int i=0; i<other.length; i++)
             translateComponentTree(other[i]);
     }





     public void translateComponentTreeViaEvents(MLayoutComponent tree) {

        if ((tree==null)||(dictionary==null)||(translateableKeys==null)) return;
        translateComponentViaEvents(tree);
        MLayoutComponent[] other=(MLayoutComponent[]) null;

        try {
           if (tree instanceof MContainer) other=((MContainer)tree).getMLayoutComponents();
        }
        catch (Exception e)  {}
        try {
           if ((tree instanceof MSContainer) && (other==null))
               other=((MSContainer)tree).getMInvisibleComponents();
        }
        catch (Exception e)  {}
        if (other==null) return;
        for (int i=0; i<other.length; i++)
             translateComponentTreeViaEvents(other[i]);
     }




     /**
      * Translates, through events, the whole subtree under this component's parent, which includes
      * this translator.
      */
     public Object mreactTranslateParent(Object obj) {

        MLayoutComponent par=getParent();
        if (par!=null) translateComponentTreeViaEvents(par);
        return null;
     }
}
