/*
 * A non-visual component that answers named events with system and utility results. It covers
 * fonts, properties, formatted dates, memory figures, random numbers, unique ids, reading and
 * storing configurations, string/array conversions and path resolution. react chooses a branch by
 * event name; most branches compute a result, pass it on through react(ev, data) and write it into
 * ev.data. The loop branches instead fire one event per element and return early. A static table
 * shared by all instances holds the font style values and the browser path. STORECONFIGURATION
 * only acts after SETCONFIGURATION has kept a configuration.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class: MSystemInfo
 * Package: com.talsatra.common.awt
 * Description: This class handles system informations
 */
public class MSystemInfo extends MInvisibleComponent {

   static final long serialVersionUID = -8705486989865411442L;

   /**
    * Shared by every instance. makeValues replaces the whole table, so calling it again discards a
    * browser path set earlier.
    */
   protected static Hashtable values;

   /**
    * This protected variable saves a pointer to a configuration, that should be saved on the hard disk
    */
   protected transient Configuration configToStore;
   
   /**
    * Creates the system info component
    */   
   public MSystemInfo() {
      if (values==null) makeValues();
   }

   /**
    * Set the path to a local browser, that could be used.
    */      
   public void setBrowserPath(String browser) {
      if (values==null) makeValues();
      values.put("BrowserPath",browser);
   }
   /**
    * Show the browser path
    */
   public String getBrowserPath() {
      // Answers "" rather than null when no table or no path exists, and showDocumentInBrowser
      // treats "" as the cue to fall back to the property.
      if (values==null) return "";
      String p=(String)values.get("BrowserPath");
      if (p==null) return "";
      else return p;
   }

   /**
    * This method is called by the react method to show some docuemnts.
    *
    * @param url the document name or url
    */
   private void showDocumentInBrowser(String url) {
      // The browser path, or else the property, is split on whitespace into command words, and
      // the document is added as the last argument. "viewer -new" gives [viewer, -new, url]. If
      // neither is set, nothing happens.
      String browserpath=getBrowserPath();
      if (browserpath.length()==0) browserpath=(String)Tools.properties.get("TNM.WebBrowser.Path");
      if (browserpath!=null)
      try {
         StringTokenizer st=new StringTokenizer(browserpath);
         // One slot more than the number of words, so the document goes in last.
         String[] cmd=new String[st.countTokens()+1];
         int i=0;
         while(st.hasMoreTokens()) cmd[i++]=st.nextToken();
         cmd[i]=url;
         // Error output is merged into standard output and discarded. The process is started
         // without waiting for it to finish.
         new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      } catch(Exception e) {
         Tools.printError(e,"can not communicate with browser");
      }
   }

   /**
    * Returns the reactive mawt events for this component
    */
   public String[] getReceivableMAWTEvents() {
      String[] res={
         "GETFONTS", "GETPROPERTY", "GETVALUE", "DOBEEP", "GETMEMORYSIZE", "SHOWDOCUMENT", "GETNULL", "READCONFIGURATION", "SETCONFIGURATION", "STORECONFIGURATION", "READMEMORY",
         "SPLITSTRINGTOARRAY", "STRINGTOARRAY", "CONCATARRAYTOSTRING", "ARRAYTOSTRING", "SPLITSTRINGTOSTRING", "CONCATSTRINGTOSTRING", "SPLITVECTORTOVECTOR",
         "ARRAYLOOP", "VECTORLOOP", "MEMORYLOOP", "STRINGLOOP", "SPLITSTRINGLOOP", "GETEXCLUSIVEID", "SYSTEMEXIT", "RANDOMIZE", "RESOLVEFILE", "RESOLVEURL",
         "GETAPPLETAPAMETER", "GETDATEFORFORMAT"
      };

      String[] other=super.getReceivableMAWTEvents();
      res=(String[])Tools.concatenate(other,res);
      return res;
   }

   protected String createRandomNumber(String upper) {
      try {
         // With upper "9": 10*(random-0.001) lies between -0.01 and 9.99, and the cast truncates
         // toward zero, giving 0..9. A non-numeric upper answers "0".
         return ""+((int)((Integer.parseInt(upper)+1)*(Math.random()-0.001)));
      } catch(Exception e) {
         return "0";
      }  
   }

   /**
    * This method reacts on all input MAWTEvents
    */
   public void react(MAWTEvent ev) {
      Object data=null; String h2;
      if (ev.eventname.equals("GETFONTS")) {
         data=Tools.arrayToString(Toolkit.getDefaultToolkit().getFontList(),"\n");

      } else
      if (ev.eventname.equals("GETPROPERTY") && ev.data!=null) {
         // System properties are tried first; Tools.properties is only consulted when no system
         // property exists, using the raw data object as the key.
         try { data=System.getProperty(ev.data.toString()); } catch(Exception e) {}
         if (data==null && Tools.properties!=null)
            data=Tools.properties.get(ev.data);

      } else
      if (ev.eventname.equals("GETVALUE") && ev.data!=null) {
         if (values==null) makeValues();
         data=values.get(ev.data.toString());

      } else
      if (ev.eventname.equals("GETDATEFORFORMAT")) {
          DateFormat format;
          // Null data or an invalid pattern throws here and falls back to the default date format.
          try {
             format=new SimpleDateFormat(ev.data.toString());
          } catch(Exception exc) {
             format=DateFormat.getDateInstance();
          }
          data=format.format(new Date());

      } else
      if (ev.eventname.equals("SYSTEMEXIT")) {
         try {
             int r=0;
             // Missing or non-numeric data exits with status 0.
             try { r=Integer.parseInt(ev.data.toString()); } catch(Exception e) { r=0; }
             System.exit(r);
         } catch(Exception e) { Tools.printError(e,"Can´t exit !"); }

      } else
      if (ev.eventname.equals("DOBEEP")) {
         Toolkit.getDefaultToolkit().beep();
         // The beep echoes its input back as the result.
         data=ev.data;

      } else
      if (ev.eventname.equals("SHOWDOCUMENT")) {
         if (ev.data!=null) showDocumentInBrowser(ev.data.toString());

      } else
      if (ev.eventname.equals("GETMEMORYSIZE")) {
         Runtime rt=Runtime.getRuntime();
         data="Total: "+rt.totalMemory()+" Free: "+rt.freeMemory();

      } else
      if (ev.eventname.equals("GETNULL")) {
         data=null;
      } else
      if (ev.eventname.equals("GETEXCLUSIVEID")) {
         // Gives 19 zero-padded digits of the current millis plus "TNM" and a random 0..999 padded
         // to four digits; millis 1234 and random 42 give "0000000000000001234TNM0042".
         DecimalFormat form=new DecimalFormat("0000000000000000000");
         h2=form.format(System.currentTimeMillis()).toString();
         form=new DecimalFormat("TNM0000");
         data=h2+(form.format((int)(1000*Math.random()))).toString();
      } else
      if (ev.eventname.equals("READCONFIGURATION") && ev.data!=null) {
         data=Configuration.readConfiguration(ev.data.toString());
      } else
      if (ev.eventname.equals("READMEMORY") && ev.data!=null) {
         data=Configuration.readConfiguration(ev.data.toString());
         // The internal table is answered only when a configuration was read; otherwise the result
         // stays null.
         if (data!=null) data=((Configuration)data).getInternalTable();
      } else
      if (ev.eventname.equals("SETCONFIGURATION") && ev.data instanceof Configuration) {
         // The configuration is only kept here. If none has been kept, a STORECONFIGURATION event
         // fails its guard and goes to super.react, as does any event here whose data guard fails.
         configToStore=(Configuration)ev.data;
         data=ev.data;
      } else
      if (ev.eventname.equals("STORECONFIGURATION") && ev.data!=null && configToStore!=null) {
         configToStore.storeConfiguration(ev.data.toString());
         data=ev.data;
      } else
      if (ev.eventname.equals("SPLITSTRINGTOARRAY") && ev.data!=null) {
         data=Tools.splitString(ev.data);
      } else
      if (ev.eventname.equals("STRINGTOARRAY") && ev.data!=null) {
         data=Tools.stringToArray(ev.data);
      } else
      if (ev.eventname.equals("CONCATARRAYTOSTRING") && ev.data!=null) {
         // The data must be an Object array; space-joined here, newline-joined in ARRAYTOSTRING.
         data=Tools.arrayToString((Object[])ev.data," ");
      } else
      if (ev.eventname.equals("ARRAYTOSTRING") && ev.data!=null) {
         data=Tools.arrayToString((Object[])ev.data,"\n");
      } else
      if (ev.eventname.equals("SPLITSTRINGTOSTRING") && ev.data!=null) {
         data=Tools.arrayToString(Tools.splitString(ev.data),"\n");
      } else
      if (ev.eventname.equals("CONCATSTRINGTOSTRING") && ev.data!=null) {
         data=Tools.arrayToString(Tools.stringToArray(ev.data)," ");
      } else
      if (ev.eventname.equals("SPLITVECTORTOVECTOR") && ev.data instanceof Vector) {
         Vector v=(Vector)ev.data;
         Vector ret=new Vector();
         // Each element is turned into a string, split, and rejoined with newlines into one entry
         // of the result.
         for(int i=0;i<v.size();i++) ret.addElement(Tools.arrayToString(Tools.splitString(v.elementAt(i).toString()),"\n"));
         data=ret;
      } else
      if (ev.eventname.equals("ARRAYLOOP")) {
         // The loop events return without calling react(ev, data), so their own ev.data is left as
         // it was.
         if (ev.data instanceof Object[]) doArrayLoop("ARRAYLOOP",(Object[])ev.data);
         return;
      } else
      if (ev.eventname.equals("VECTORLOOP")) {
         if (ev.data!=null) {
            Vector v;
            if (ev.data instanceof Vector) v=(Vector)ev.data;
            else { v=new Vector(); v.addElement(ev.data); }
            Object[] obj=new Object[v.size()];
            v.copyInto(obj);
            doArrayLoop("VECTORLOOP",obj);
         }
         return;
      } else
      if (ev.eventname.equals("MEMORYLOOP")) {
         if (ev.data instanceof Hashtable) {
            // Only the table's keys are looped over, in the order the Hashtable enumerates them.
            doArrayLoop("MEMORYLOOP",Tools.arrayFromEnumeration(((Hashtable)ev.data).keys()));
         }
         return;
      } else
      if (ev.eventname.equals("STRINGLOOP")) {
         if (ev.data!=null) {
            doArrayLoop("STRINGLOOP",Tools.stringToArray(ev.data.toString()));
         }
         return;
      } else
      if (ev.eventname.equals("RANDOMIZE")) {
         // Without data the upper bound is "0", so the result is always "0".
         String start="0";
         if (ev.data!=null) start=ev.data.toString();
         data=createRandomNumber(start);
      } else 
      if (ev.eventname.equals("SPLITSTRINGLOOP")) {
         if (ev.data!=null) {
            doArrayLoop("SPLITSTRINGLOOP",Tools.splitString(ev.data.toString()));
         }
         return;
      } else
      if (ev.eventname.equals("RESOLVEURL") && ev.data!=null) {
         data=resolveFileName(ev.data.toString(), true);
      } else
      if (ev.eventname.equals("RESOLVEFILE") && ev.data!=null) {
         data=resolveFileName(ev.data.toString(), false);
      } else
      if (ev.eventname.equals("GETAPPLETAPAMETER") && ev.data!=null) {
         try {
            // When the ACTUALAPPLET lookup throws, for example because no applet is registered,
            // the parameter is read from Tools.properties.
            data=((Applet)configuration.get("ACTUALAPPLET")).getParameter(ev.data.toString());
         } catch(Exception exc) {
            data=Tools.properties.getProperty(ev.data.toString());
         }
      } else {
         super.react(ev);
         return;
      }

      react(ev,data);
      ev.data=data;
   }

   private String resolveFileName(String name, boolean urlmode) {
      try {
         // A name that already parses as a URL is returned unchanged in both modes.
         new URL(name);
         return name;
      } catch(Exception e) {
         if (urlmode)
         try {
           URL url=new URL(((Applet)configuration.get("ACTUALAPPLET")).getDocumentBase(),name);
           return url.toString();
         } catch(Exception ee) {
            return "http://localhost/"+name;
         }
         else
         try {
            String dname=System.getProperty("MServlet.tnmdatapath");
            System.err.println("tnmdata ="+dname);
            // If the data path property is unset, new File(null) throws, and resolution falls back
            // to the working directory below.
            File f=new File(new File(dname),name);
            return f.toString();
         } catch(Exception eeee) {
            try {
               String dname=System.getProperty("user.dir");
               File f=new File(new File(dname),name);
               return f.toString();
            } catch(Exception ef) {
               return name;
            }
         }
      }
   }

   /**
    * This method searches for an event.
    *
    * @param evname the event name
    * @return an MAWTEvent array, or null if no events are defined.
    */
   protected MAWTEvent[] findEventList(String evname) {
      // Returns null only when no events exist at all, and an empty array when none match the
      // name.
      if (events==null) return null;
      Vector res=new Vector();
      for(int i=0;i<events.length;i++) if (events[i].ineventname.equals(evname)) res.addElement(events[i]);
      MAWTEvent[] ev=new MAWTEvent[res.size()]; res.copyInto(ev);
      return ev;
   }

   /**
    * This method runs all array elements as new events
    */
   protected void doArrayLoop(String ename, Object[] dat) {
      // Fires one event per element, in array order, each carrying that element as its data.
      for(int j=0;j<dat.length;j++) {
         MAWTEvent event=new MAWTEvent(this,ename,ename,dat[j]);
         event.source=this;
         react(event,dat[j]);
      }
   }

   /**
    * Creates the font style values
    */
   public static void makeValues() {
      values=new Hashtable();
      // The four values match the java.awt.Font style constants PLAIN, BOLD, ITALIC and
      // BOLD|ITALIC.
      values.put("Plain", new Integer(0));
      values.put("Bold", new Integer(1));
      values.put("Italic", new Integer(2));
      values.put("Bold Italic", new Integer(3));
   }
}
