/*
 * Builds a layout component from a configuration file, wires extra events from a separate event
 * table to module functions, and hands the component to another module. initialize takes arg[1] as
 * the target module name and arg[2] and arg[3] as the layout and event-table paths. If arg[4] is
 * given, it registers one menu item per entry of a menu configuration and records in calltable
 * which event each item fires. loadComponent builds comp, appends one event per event-table key
 * routed to componentlistener, and passes comp to the target module's registerMLayoutComponent
 * function. Both callComponent variants fire a named event into comp, loading it first if needed,
 * and return the data the reactions left in the event.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.PluginFileReader;
import com.talsatra.scotty.Scotty;

import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ScottyComponentLoader extends ScottyModule
{

/**
 * Set by loadComponent and null until a load succeeds, which is what makes
 * callComponent(String,Object) load lazily.
 */
private MLayoutComponent            comp      = null;
/**
 * Event-table entries mapping an event name to "module function" text, read by componentlistener
 * on each event.
 */
private java.util.Hashtable         funtable  = null;
/**
 * Maps each registered MenuItem to the menu key, used as an event name, that it fires; stays null
 * when no menu file is given.
 */
private java.util.Hashtable         calltable = null;

protected String                    modname;
protected String                    configname;
protected String                    cfgevent;


public void initialize(Scotty sc, String[] arg)
{
        super.initialize(sc,arg);
        // arg[1] through arg[3] are read outside the try block, so fewer than four arguments
        // throws out of initialize instead of being reported.
        java.lang.System.err.println("SCL: init:"+arg[1]+" "+arg[2]);
        modname=arg[1];
        configname = scotty.getScottyPackagePath(this,arg[2]);
        System.out.println("------------ "+configname);
        cfgevent = scotty.getScottyPackagePath(this,arg[3]);
        try
        {
                Configuration   menu=null;    
                if (arg.length>4)
                        menu=Configuration.readConfiguration(PluginFileReader.openInputStream(scotty.getScottyPackagePath(this,arg[4])));
                if (menu!=null)
                {
                        calltable=new Hashtable();
                        Enumeration mentry=menu.keys();
                        while (mentry.hasMoreElements())
                        {
                                String me=(String)mentry.nextElement();
                                String mt=(String)menu.get(me);
                                // Each dot-separated part of the menu value gets its own
                                // "Scotty.Menu." prefix on its own line, so the value "File.Load"
                                // becomes "Scotty.Menu.File\nScotty.Menu.Load".
                                StringTokenizer tok=new StringTokenizer(mt,".");
                                String last=null;
                                StringBuffer sb=new StringBuffer();
                                while (tok.hasMoreTokens())
                                {
                                        last=tok.nextToken();
                                        sb.append("Scotty.Menu.");
                                        sb.append(last);
                                        if (tok.hasMoreTokens()) sb.append("\n");
                                }
                                java.lang.System.err.println("Hallo 1");
                                // Every item shares the no-argument callComponent handler; the
                                // item returned here becomes the calltable key that lets that
                                // handler tell the items apart.
                                MenuItem it=scotty.registerMenuItem(sb.toString(),true,0,this,
                                                        getCommandHandler("callComponent"),
                                                        ScottyModule.SM_NEXT);
                                java.lang.System.err.println("Hallo 2");
                                calltable.put(it,me);
                                java.lang.System.err.println("Hallo 3");                                       
                        }    
                }  
        }
        catch (Exception e)
        {
                // A menu failure is only reported; the component is still loaded below.
                Tools.printError(e,"ScottyComponentLoader:Can't load menu");
        }
        // The exact class-name check means subclasses are not loaded here; they get their
        // component when they call loadComponent themselves or on the first callComponent.
        if (getClass().getName().equals("com.talsatra.scotty.modules.ScottyComponentLoader")) loadComponent();
}


public void loadComponent() 
{
        java.lang.System.err.println("Hallo JM: "+configname);
        try
        {
                Configuration   con=Configuration.readConfiguration(PluginFileReader.openInputStream(configname));
                Configuration   fun=Configuration.readConfigurationFromProperties(PluginFileReader.openInputStream(cfgevent));
                if (con!=null)
                {
                    // The "RawLayout" entry must already be a built MLayoutComponent; an optional
                    // "Events" table is attached to it.
                    comp=(MLayoutComponent)con.get("RawLayout");
                    Hashtable events=(Hashtable)con.get("Events");
                    if (events!=null)
                    {
                       GTools.putEventsFromHashtable(comp,events);
                    }
                
                }
                else
                {
                    Tools.printError(this,"File '"+configname+"' not found!"); 
                }
                // A null con leaves comp unchanged, so on a first load it stays null and nothing
                // is registered.
                if (comp!=null)
                {
                    // Containers take the configuration for their whole subtree, other components
                    // only for themselves.
                    if (comp instanceof MContainer)
                        ((MContainer)comp).applyConfigurationToTree(con);
                    else
                        comp.applyConfiguration(con);
                    System.err.println("comp="+comp);
                    System.err.println("dic="+scotty.dictionary);
                    if (scotty.dictionary!=null)
                    {
                        comp.applyDictionary(scotty.dictionary.getInternalTable());
                    }
                    // Every key of the event table becomes an event named after itself with
                    // componentlistener as target, so firing that name runs the function mapped in
                    // funtable.
                    Enumeration events=fun.keys();
                    Vector v=new Vector();
                    
                    while (events.hasMoreElements())
                    {
                        String ev=(String)events.nextElement();
                        v.addElement(new MAWTEvent(componentlistener,ev,ev,null));
                    }
                    funtable=fun.getInternalTable();
                    int vl=v.size();
                    MAWTEvent[] ev=new MAWTEvent[vl];
                    v.copyInto(ev);
                    MAWTEvent[] cev=comp.getEvents();
                    // The new events are appended, not substituted, so events from the layout's
                    // own "Events" table stay in place.
                    comp.setEvents((MAWTEvent[])Tools.concatenate(cev,ev));
                    Class[]     cl=new Class[]{com.talsatra.common.awt.MLayoutComponent.class};
                    Object[]    argss=new Object[]{comp};
                    // Calls the function registerMLayoutComponent, with one MLayoutComponent
                    // parameter, on the module named by arg[1], so that module receives the
                    // finished component.
                    scotty.invokeFunction(modname,"registerMLayoutComponent",cl,argss);
                }

        }
        catch(Exception e)
        {
                e.printStackTrace();
                Tools.printError(e,"ScottyComponentLoader:Can't load component!");
        }        
}


// Forwards component events to the module function configured for them
private MLayoutComponent componentlistener=new MLayoutComponent()
{
        // The funtable value is split on whitespace into module name and function name, so "Mod
        // fn" calls fn on module Mod. A version taking one Object (ev.data) is tried first, and a
        // no-argument version if that throws; the return value replaces ev.data and react(ev,
        // ev.data) continues with it.
        public void react(MAWTEvent ev)
        {
                String  reaction=(String)funtable.get(ev.eventname);
                java.util.StringTokenizer   st=new java.util.StringTokenizer(reaction);
                String  modname=st.nextToken();
                String  fname=st.nextToken();
                try
                {
                        Class[]     cl={java.lang.Object.class};
                        Object[]    arg={ev.data};
                        ev.data=scotty.invokeFunction(modname,fname,cl,arg);
                }
                catch (Exception e)
                {
                        try
                        {
                                ev.data=scotty.invokeFunction(modname,fname,null,null);
                        }
                        catch(Exception ex)
                        {
                                Tools.printError(ex,"can't invoke "+fname+" on "+modname);
                        }
                }
                react(ev,ev.data);
        }
};




public void callComponent()
{
        // All menu items route to this handler, so the register "LastMenuItemInvoked" tells which
        // one was chosen, and calltable gives its event name.
        MenuItem currentitem=(MenuItem)scotty.getScottyRegister("LastMenuItemInvoked");
        if (calltable!=null)
        {
                String ev=(String)calltable.get(currentitem);
                callComponent(ev,null); 
        }
}


/**
 * Returns null when the component can't be loaded; otherwise returns the event's data after
 * comp.react, which the reactions may have replaced.
 */
public Object callComponent(String ename, Object data)
{
        if (comp==null)
        {
                loadComponent();
                if (comp==null) return null;
        }
        MAWTEvent mev=new MAWTEvent(comp,null,ename,data);
        comp.react(mev);
        return mev.data;
}


}
