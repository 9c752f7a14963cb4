package com.talsatra.common.tnmcore;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisibleComponent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class MLog extends MInvisibleComponent {

  private String    logfile  = null;
  private int       loglevel = MLog.INFO_LOG;
  /**
   * Default limit in bytes; values of 0 or below disable deletion.
   */
  private long      logfilesize = 10000;

  static final long serialVersionUID = -2802314023545335542L;

  public final static int INFO_LOG=1;
  public final static int WARN_LOG=2;
  public final static int ERROR_LOG=4;
  public final static int PANIC_LOG=8;

  /** Sets the file to which the logs are
    * written. Use null to write logs to the console.
    */
  public void setLogFile(String fname){
    if ( fname == null ){
      logfile = null;
      return;
    }
    // A blank name means console output, the same as null.
    if ( fname.trim().length() == 0 ){
      logfile = null;
      return;
    }
    logfile=fname;
  }

  /** Returns the filename of the logfile */
  public String getLogFile(){ return logfile; }

  /** Sets the loglevel for the log. */
  public void setLogLevel(String level){
    // Matching ignores case, and any unknown name falls back to INFO. A null level throws.
    if ( level.equalsIgnoreCase( "WARNING" ) )
      loglevel = MLog.WARN_LOG;
    else if ( level.equalsIgnoreCase( "ERROR" ) )
      loglevel = MLog.ERROR_LOG;
    else if ( level.equalsIgnoreCase( "PANIC" ) )
      loglevel = MLog.PANIC_LOG;
    else
      loglevel = MLog.INFO_LOG;
  }

  /** Returns the current log-level */
  public String getLogLevel(){
    String result = "INFO";
    switch ( loglevel ){
      case MLog.INFO_LOG : break;
      case MLog.WARN_LOG : result = "WARNING"; break;
      case MLog.ERROR_LOG: result = "ERROR"; break;
      case MLog.PANIC_LOG: result = "PANIC"; break;
    }
    return result;
  }

  /** Sets the logfile size in bytes. Use -1 to set no limit */
  public void setLogfileSize(int size){ logfilesize=size; }

  /** Returns the logfile size */
  public long getLogfileSize(){ return logfilesize; }

  /** Logs a message entity. The resulting log line has the
    * form LEVEL: 'message' (date), where the message is the
    * result of toString() of the object.
    */
  synchronized private void logMessage(int mode, Object message) {
     String txt;
     switch ( mode ){
       case MLog.WARN_LOG: txt="WARNING: "; break;
       case MLog.ERROR_LOG: txt="ERROR: "; break;
       case MLog.PANIC_LOG: txt="PANIC: "; break;
       default: txt = "INFO: ";
     }
     // Levels are ordered 1 < 2 < 4 < 8, so a message is written only if its level is at least the
     // configured one. With ERROR set, INFO and WARNING are dropped.
     if ( mode >= loglevel ) {
       // A null message prints a placeholder instead of "null".
       if (message == null) message = " no message ";
       txt += ("'" + message) + "' (" + DateFormat.getDateTimeInstance().format(new Date()) + ")";
       if (logfile == null) {
         System.err.println(txt);
       }
       else {
         // The file is reopened and closed for each message. Because the method is synchronized,
         // lines from one MLog instance don't interleave.
         try {
           File lf = new File(logfile);
           // The file is deleted whole, not trimmed, once it is longer than the limit. The line is
           // then written to a new file. A limit of 0 or below never deletes.
           if ( lf.exists() && (lf.length() > logfilesize) && (logfilesize>0) ){
              lf.delete();
           }
           FileOutputStream outs=null;
           if ( lf.exists() ){
              outs=new FileOutputStream(lf.getPath(), true);
           }
           else
              outs=new FileOutputStream(lf.getPath());
           PrintWriter pw = new PrintWriter(outs);
           pw.println(txt);
           pw.flush();
           pw.close();
           outs.close();
         }
         catch (Exception e) {
           // A failed write only prints the exception; the message itself is lost.
           System.err.println("MLog: " + e);
         }
       }
     }
   }

   /** Adds the following events to the events available from super():
    * ERRORLOG, INFOLOG, WARNLOG, PANICLOG
    * see setLogFile() for further info.
    */
  public String[] getReceivableMAWTEvents(){
    String[] te={"ERRORLOG", "INFOLOG", "WARNLOG", "PANICLOG"};
    String[] other = super.getReceivableMAWTEvents();
    return (String[])Tools.concatenate(other, te);
  }

  public void react(MAWTEvent ev){
    if ( ev.eventname.equals("ERRORLOG") )
       logMessage(MLog.ERROR_LOG, ev.data);
    else
    if ( ev.eventname.equals("INFOLOG") )
       logMessage(MLog.INFO_LOG, ev.data);
    else
    if ( ev.eventname.equals("WARNLOG") )
       logMessage(MLog.WARN_LOG, ev.data);
    else
    if ( ev.eventname.equals("PANICLOG") )
       logMessage(MLog.PANIC_LOG, ev.data);
    else {
       // Other events go to the superclass, and the return skips the forwarding below.
       super.react(ev);
       return;
    }
    // Logged events are still passed on with their data after being written.
    react(ev, ev.data);
  }

}
