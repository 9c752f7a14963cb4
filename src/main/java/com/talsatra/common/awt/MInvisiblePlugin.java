/*
 * Exposes a subclass's public methods as events by name. Methods whose names start with mreact,
 * mget or mset are found by reflection, listed as receivable events and invoked with the event
 * data as their single argument. The result replaces the event data and is handed on.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public class MInvisiblePlugin extends MInvisibleComponent
{   
private transient Hashtable componenteventtable = null;
static final long serialVersionUID = -976204985731739193L;

public String[] getPluginEvents() {return null;}

/**
 * mreactFoo registers as Foo, mgetSize as getSize and msetSize as setSize; a method named exactly
 * mreact is skipped. Overloads share a key, so only the last one found is kept.
 */
private synchronized void fillComponentEventTable()
   {
   Method[] m = getClass().getMethods();
   componenteventtable = new Hashtable();
   for(int i=0;i<m.length;i++)
      { 
      String name = m[i].getName();
      if(name.startsWith("mreact"))       
        {
        String ename = name.substring(6);
        if(ename.length() > 0) 
           componenteventtable.put(ename,m[i]);
        }
      else if(name.startsWith("mget")) {
          String ename = name.substring(1);   
          componenteventtable.put(ename,m[i]);
      }
      else if(name.startsWith("mset")) {
          String ename = name.substring(1);   
          componenteventtable.put(ename,m[i]);
      }
      } 
   }   

public String[] getReceivableMAWTEvents() 
     {
     String[] other = super.getReceivableMAWTEvents();
     if(componenteventtable == null)
       fillComponentEventTable();
     int kn = componenteventtable.size();   
     String[] pe = getPluginEvents();
     int pel = 0;
     if(pe != null) pel = pe.length;
     String[] res = new String[other.length + kn + pel];
     int ol = other.length;
     for(int i=0;i<ol;i++)
        res[i] = other[i];
     Enumeration en = componenteventtable.keys();
     while(en.hasMoreElements()) 
       {
       res[ol] = (String)en.nextElement();
       ol++;
       }    
     for(int j=0;j<pel;j++)
        res[ol+j] = pe[j];
     return res;
     }
     
 
 
 public void react(MAWTEvent ev) 
   {
   if(componenteventtable == null)
       fillComponentEventTable();
   
   Method m = (Method)componenteventtable.get(ev.eventname);
   if(m != null)
       {
       try
          {
          Object[] dat = new Object[1];
          dat[0] = ev.data;
          // Methods whose parameters do not accept a single argument of the event data's type fail
          // here, and the failure is reported.
          Object res = m.invoke(this,dat);
          react(ev,res); //use res for next event in list; don't forget!
          ev.data = res;
          }
       catch(Exception e)
         {
         Tools.printError(e,"while calling " + ev.eventname);
         e.printStackTrace();
         }
       }
   else
       super.react(ev);
   }
   
/**
 * Sends an event to this object and returns ev.data afterwards, which is the method's result when
 * a mapped method ran.
 */
public Object mreact(String eventname,Object eventdata)
   {
   MAWTEvent ev = new MAWTEvent(this,eventname,eventname,eventdata);
   react(ev);
   return ev.data;
   }
}
