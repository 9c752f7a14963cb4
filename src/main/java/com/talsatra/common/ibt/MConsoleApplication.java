package com.talsatra.common.ibt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.util.Hashtable;

/** 
  * Launch a configuration in a console application.
  * This launcher can be used to launch any configuration with
  * given command line parameter.
  * Additionally it offers method to add and remove new event reactions and
  * calling component events direct in the program tree.
  *
  * MConsoleApplication mapp = new MConsoleApplication("/mydir/mydirfile");
  * mapp.callComponent("BLUBB",null);
  */
public class MConsoleApplication {

/** holds the MSContainer */  
   protected MSContainer container=null;

/** hold the puplic layoutcomponentlistener */
   protected MLayoutComponentListener mlistener=null;
   

/** creates a new MConsoleApplication */   
   public MConsoleApplication(String pathtoconffile) {
      try {
         Configuration nsc=Configuration.readConfiguration(pathtoconffile);
         if (nsc==null) throw new Exception("Can't load file '"+pathtoconffile+"'!");

         // The root container is stored under RawLayout in the configuration; any other type
         // fails the cast and lands in the catch.
         container=(MSContainer)nsc.get("RawLayout");
         container.applyConfigurationToTree(nsc);
   
//      --- register events ---
         Hashtable events=(Hashtable)nsc.get("Events");
         if (events!=null) GTools.putEventsFromHashtable(container,events);

            
         mlistener=new MLayoutComponentListener(container);
         // These event names call the public methods of this class below by name, with the event
         // data as argument.
         mlistener.addEvent("DEBUGPRINT",        "debugPrint",this);
         mlistener.addEvent("INFOPRINT",         "infoPrint",this);
         mlistener.addEvent("ERRORPRINT",        "errorPrint",this);
         mlistener.addEvent("WARNINGPRINT",      "warningPrint",this);
         mlistener.addEvent("PRINT",             "doPrintln",this);
         mlistener.addEvent("PRINTWITHOUTENTER", "doPrint",this);
         mlistener.addEvent("FINALIZE",          "handleFinalize",this);
   
      } catch (Exception e) {
         // After any failure here container stays null.
         Tools.printError(e,"Can't initilize console application!");
         container=null;
      }   
   }


/** Call any event of a component direct from outside of the object tree */
   public Object callComponent(String eventname, Object data) {
      if (eventname==null) return null;
      
      MAWTEvent me = new MAWTEvent(container, eventname,eventname, data);
      container.react(me);
      return me.data;
   }


/** add a method to specified eventname */
   public void addEventMethod(String eventname, String methodname,Object data) {
      mlistener.addEvent(eventname,methodname,data);
   }
   
/** Remove all event methods a given to this listener */
   public void removeEvents() {
      mlistener.removeEvents();
   }



   public void handleFinalize(Object data) {
      int status=0;
      try {
         // A null or non-numeric value gives exit status 0; the call ends the JVM.
         status=Integer.parseInt(data.toString());
      } catch (Throwable goch) {
      }
      
      System.exit(status);
   }
   
   public void debugPrint(Object data) {
      System.out.println("Debug:"+data);   
   }

   public void infoPrint(Object data) {
      System.out.println("Info:"+data);   
   }

   public void warningPrint(Object data) {
      System.err.println("Warning:"+data);   
   }

   public void errorPrint(Object data) {
      System.err.println("Error:"+data);   
   }

   /**
    * Both plain print methods write to standard error, not standard output.
    */
   public void doPrint(Object data) {
      System.err.print(data);   
   }

   public void doPrintln(Object data) {
      System.err.println(data);   
   }


/** return the corrosponding msc container */
   public MSContainer getContainer() {
      return container;
   }



/** start this from cmd line */
   public static void main(String[] arg) {
      // The first argument is the configuration file; it also counts as parameter 0.
      if (arg.length <1) { 
         System.out.println("Usage: MConsoleApplication conffile param1 param2 ...");
         System.exit(1);
      }
   
      MConsoleApplication mapp=new MConsoleApplication(arg[0]);
      if (mapp.container == null) System.exit(1);
      
      String[] ev = mapp.container.getReceivableMAWTEvents();
      
      if (ev == null) return;
      
      for (int i=0;i<ev.length;i++) {
      
         // PARAM_ARRAY, in any case, receives all arguments, the configuration path included,
         // joined by newlines.
         if (ev[i].equalsIgnoreCase("PARAM_ARRAY")) {
            mapp.callComponent(ev[i],Tools.arrayToString(arg,"\n"));
         } else if (ev[i].toUpperCase().startsWith("PARAM_")) {
            try {
               // The number after PARAM_ indexes arg directly, so PARAM_1 gets the first argument
               // after the path; an index out of range sends null, and a non-numeric suffix prints
               // the exception and moves on.
               int ii = Integer.parseInt(ev[i].substring(6));
               if (ii < arg.length && ii > -1) {
                  mapp.callComponent(ev[i],arg[ii]);
               } else {
                  mapp.callComponent(ev[i],null);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
   
         }
      }
   
      // Sent only after every parameter event.
      mapp.callComponent("ACTUALIZE",null);
   }
}
