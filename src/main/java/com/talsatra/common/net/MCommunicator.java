package com.talsatra.common.net;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The MCommunicator is a tool to exchange data
 * with an servlet on a server. It can handle 
 * complex objects and also binary data.
 * It transmitts data in several modes, programm
 * or user data (ascii, binary). To enable communication
 * with controming public servlets the MCommunicator
 * offers an ASCII mode. In ASCII mode the MCommunicator
 * only sends String data and emulates either http get
 * or post requests.
 */
public class MCommunicator
    extends MInvisiblePlugin
    implements Runnable {
  /**
   * serialVersionUID
   */
  static final long serialVersionUID = -2458502341789448924L;

  /**
   * The current session key
   * to handle client sessions when
   * transmitting data from this plugin
   */
  protected static String sessionkey = null;

  /**
   * The current session data
   */
  protected static Hashtable sessiondata = null;

  /**
   * The global prefix put in front of
   * the communication target of every
   * MCommunicator instance.
   */
  public static String globalTargetPrefix = null;
  /**
   * Determines the current transmission
   * mode. Valid values are "dopost" (Default)
   * and "doget".
   */
  private boolean dopostrequest = true;
  /**
   * Defines if we want to transmit
   * complex Objects, Hashtables and
   * vectors or text.
   */
  private boolean isASCIIMode = false;
  /**
   * The target URL (servlet) called
   * for transfer
   */
  private String target = "";
  /**
   * Time out time, maximum time delay
   * that communication will wait.
   */
  private long timeout = 10000;
  /**
   * Disables uncompress result
   */
  protected boolean disableUnCompressResult = false;
  /**
   * for internal timeouts
   */
  private transient Thread inputstreamfetcher;
  private transient URLConnection currentURLConnection;
  private transient volatile InputStream currentInputStream;
  private transient volatile Exception fetchError;
  private transient boolean fetchAbandoned;

/**
 * Sets the trqansfer mode from "doget" to
 * "dopost". Fits to http doget or dopost.
 * valid values ar "dopost" or "doget", "dopost"
 * is the default setting.
 */
  public void setTransmitMode(String mode) {
    if (mode != null) {
      if (mode.trim().equalsIgnoreCase("dopost")) {
        dopostrequest = true;
      }
      else {
        dopostrequest = false;
      }
    }
  }

  /**
   * Returns the current transmit mode,
   * "doget" or "dopost"
   */
  public String getTransmitMode() {
    if (dopostrequest) {
      return "dopost";
    }
    else {
      return "doget";
    }
  }

  /**
   * Sets the transmission mode, true -
   * http dopost, false - http doget
   */
  public void setPostMode(boolean postmode) {
    dopostrequest = postmode;
  }

  /**
   * Returns the current transmission mode
   * (true = http dopost, false = http doget)
   */
  public boolean isPostMode() {
    return dopostrequest;
  }

  /**
   * Sets the ASCII mode, if true we emulate html
   * and send ascii strings, else we send hashtables
   * vectors and binary content
   */
  public void setASCIIMode(boolean asciiMode) {
    this.isASCIIMode = asciiMode;
  }

  /**
   * Returns the current ASCII mode state,
   * true we emulate html and send ascii strings,
   * else we send hashtables, vectors....
   */
  public boolean isASCIIMode() {
    return isASCIIMode;
  }

  /**
   * Sets the current transmit time
   * out time
   */
  public void setTimeout(Object time_obj) {
    if (time_obj == null) {
      return;
    }
    long time = 0;
    try {
      time = new Long(time_obj.toString()).longValue();
    }
    catch (Exception e) {
      return;
    }
    if (time > 0) {
      this.timeout = time;
    }
    else {
      this.timeout = 0;
    }
  }

  /**
   * Returns the timeout setting
   */
  public Object getTimeout() {
    return new Long(this.timeout);
  }

  /**
   * Definies a target URL for
   * the next communication Call.
   */
  public void setURL(String url) {
    if (url != null) {
      this.target = url.trim();
    }
    else {
      this.target = "";
    }
  }

  /**
   * Sets the current URL
   */
  public Object mreactSETURL(Object data) {
    if (data != null) {
      this.setURL(data.toString());
    }
    return null;
  }

  /**
   * Returns the currently defined
   * target URL
   */
  public String getURL() {
    return this.target;
  }

  /**
   * Reads the complete response of a connection and closes its stream, also when reading fails
   */
  private byte[] readResponse(URLConnection uc) throws Exception {
    // get the input stream
    InputStream is = uc.getInputStream();
    try {
      this.traceMessage("Sent Data - Start Reading");
      byte[] result = this.readDataFully(is);
      this.traceMessage("Transaction done:" + uc.getHeaderField(0));
      return result;
    }
    finally {
      is.close();
    }
  }

  /**
   * Reads the complete data from a datastream
   */
  private byte[] readDataFully(InputStream is) throws Exception {
    Vector buffer = new Vector();
    boolean run = true;
    int bl = 0;
    byte[] result = (byte[]) null;
    byte[] chunk = null;
    int rd = 0;
    while (run) {
      chunk = new byte[100];
      long starttime = System.currentTimeMillis();
      rd = is.read(chunk);
      // check for timeout
      if ( (this.timeout > 0) &&
          ( (Math.abs(System.currentTimeMillis()) - Math.abs(starttime)) >
           this.timeout)) {
        throw new Exception("Timeout-Exception");
      }
      else if (rd == 100) {
        buffer.addElement(chunk);
      }
      else if (rd > -1) {
        int i;
        for (i = rd; i < 100; i++) {
          int rd2 = is.read(chunk, i, 1);
          if (rd2 == -1) {
            break;
          }
        }
        if (i >= 100) {
          buffer.addElement(chunk);
        }
        else {
          // the bytes read one by one belong to the result too
          rd = i;
          run = false;
        }
      }
      else {
        run = false;
      }
    }
    bl = buffer.size();
    if ( (rd == -1) &&
        (bl == 0)) {
      throw new Exception("Transmit-Error");
    }
    // assemble
    if (rd == -1) {
      rd = 0;
    }
    result = new byte[rd + (bl * 100)];
    for (int i = 0; i < bl; i++) {
      byte[] ad = (byte[]) buffer.elementAt(i);
      for (int j = 0; j < 100; j++) {
        result[ (i * 100) + j] = ad[j];
      }
    }
    if (rd > 0) {
      for (int k = 0; k < rd; k++) {
        result[ (bl * 100) + k] = chunk[k];
      }
    }
    return result;
  }

  /**
   * Send a message for info transaction if needed
   */
  private void traceMessage(String text) {
    this.mreact("COMMUNICATIONTRACE", text + "\n");
  }

  protected OutputStream getFilteredStream(OutputStream out) throws
      IOException {
    ZipOutputStream zout = new ZipOutputStream(out);
    zout.putNextEntry(new ZipEntry("TNMSOFTWAREGMBH"));
    return zout;
  }

  protected void closeOutputStream(OutputStream out) {
    try {
      ZipOutputStream zout = (ZipOutputStream) out;
      zout.closeEntry();
      zout.flush();
      zout.close();
    }
    catch (Exception e) {}
  }

  protected InputStream getFilteredStream(InputStream in) throws IOException {
    ZipInputStream zin = new ZipInputStream(in);
    zin.getNextEntry();
    return zin;
  }

  protected byte[] encrypt(byte[] data) {
    return data;
  }

  protected byte[] decrypt(byte[] data) {
    return data;
  }

  /**
   * Get input strean with timeout
   */
  protected InputStream getInputStreamWithTimout(URLConnection uc) {
    MCommunicator comm = new MCommunicator();
    comm.currentURLConnection = uc;
    comm.currentInputStream = null;
    try {
      comm.inputstreamfetcher = new Thread(comm, "InputSreamFetcher");
      comm.inputstreamfetcher.start();
      long starttime = System.currentTimeMillis();
      while ( ( (this.timeout == 0) ||
               (System.currentTimeMillis() - starttime) < this.timeout) &&
             (comm.currentInputStream == null) && (comm.fetchError == null)) {
        Thread.sleep(50);
      }
    }
    catch (Exception e) {
    }
    if (comm.fetchError != null) {
      this.traceMessage("Error:" + comm.fetchError);
    }
    synchronized (comm) {
      if (comm.currentInputStream != null) {
        return comm.currentInputStream;
      }
      comm.fetchAbandoned = true;
    }
    return null;
  }

  /**
   * Fetches the input stream when running as fetcher
   * thread, else runs the default behavior
   */
  public void run() {
    if (Thread.currentThread() == this.inputstreamfetcher) {
      try {
        InputStream in = this.currentURLConnection.getInputStream();
        synchronized (this) {
          if (!this.fetchAbandoned) {
            this.currentInputStream = in;
            in = null;
          }
        }
        if (in != null) {
          in.close();
        }
      }
      catch (Exception e) {
        this.fetchError = e;
      }
    }
    else {
      super.run();
    }
  }

  /**
   * Startet the communication, sends the passed
   * data, which then can be any kind of Java Object
   * which is Serializable and gets the reply. The reply
   * will also been any kind of Java Object which is Serializable.
   */
  public Object mreactCOMMUNICATE(Object data) {
    if (globalTargetPrefix == null) {
      globalTargetPrefix = "";
    }
    try {
      if (this.isASCIIMode) {
        return this.communicateASCII(data);
      }
      /**
       * The result as byte array
       */
      byte[] result = (byte[])
          null;
      /**
       * The URL connection
       */
      URL url = null;
      if (this.dopostrequest) {
        this.traceMessage("Starting Transaction");
        if (this.configuration == null) {
          this.configuration = new com.talsatra.common.tnmcore.Configuration();
        }
        url = new URL(Tools.resolveURL(globalTargetPrefix + this.target, this));
        URLConnection uc = url.openConnection();
        this.traceMessage("Found Server");
        boolean localaccess = false;
        if (url.toString().trim().toLowerCase().startsWith("file:")) {
          localaccess = true;
        }
        if (!localaccess) {
          uc.setDoOutput(true);
        }
        uc.setDoInput(true);
        uc.setUseCaches(false);
        // Now open a ouput stream
        if (!localaccess) {
          OutputStream os = this.getFilteredStream(uc.getOutputStream());
          if ( (data instanceof Hashtable) &&
              (sessionkey != null)) {
            data = this.mergeTables(sessiondata, (Hashtable) data);
            ( (Hashtable) data).put("sessionkey", sessionkey);
          }
          if (! (data instanceof byte[])) {
            data = Tools.objectToByteArray(data);
          }
          os.write(this.encrypt( (byte[]) data));
          this.closeOutputStream(os);
        } // end if !local
        this.traceMessage("Sent Data - Start Reading");
        InputStream is = null;
        // get the input stream with timeout
        is = this.getInputStreamWithTimout(uc);
        if (is == null) {
          throw new Exception("CONNECTION TIMEOUT REACHED");
        }
        Object obj;
        try {
          ObjectInputStream oi = new ObjectInputStream(this.getFilteredStream(is));
          obj = oi.readObject();
          if (obj instanceof Hashtable) {
            Hashtable ses_data = (Hashtable) obj;
            if (ses_data.get("sessionkey") != null) {
              MCommunicator.sessionkey = ses_data.get("sessionkey").toString();
              if ("newsession".equals(ses_data.get("request"))) {
                obj = ses_data.get("memory");
              }
            }
          }
          this.traceMessage("Transaction done: " + uc.getHeaderField(0));
        }
        finally {
          is.close();
        }
        this.mreact("COMMUNICATIONOK", obj);
        return obj;
      } // if post
      else { // if doget
        this.traceMessage("Starting Transaction");
        URLConnection uc = null;
        data = this.encodeDatainURLForm(data);
        if (((String) data).trim().length() > 0) {
          data = "?" + data;
        }
        uc = new URL(Tools.resolveURL(globalTargetPrefix + this.target, this) +
                     data).openConnection();
        this.traceMessage("Found Server");
        uc.setUseCaches(false);
        result = this.readResponse(uc);
        // decrypt
        result = this.decrypt(result);
        // inflate
        byte[] unz_result = (byte[])
            null;
        if (! (this.disableUnCompressResult)) {
          unz_result = Tools.UNZIPByteArray(result);
        }
        if (unz_result != null) {
          result = unz_result;
        }
        Object nres = Tools.byteArrayToObject(result);
        if (nres == null) {
          this.mreact("COMMUNICATIONOK", result);
          return result;
        }
        else {
          this.mreact("COMMUNICATIONOK", nres);
          return nres;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      this.traceMessage("Error:" + e);
      this.mreact("COMMUNICATIONERROR", e);
    }
    return null;
  }

  protected String encodeDatainURLForm(Object data) {
    if (data instanceof Hashtable) {
      data = this.mergeTables(sessiondata, (Hashtable) data);
      StringBuffer strbuf = new StringBuffer();
      Enumeration keys = ( (Hashtable) data).keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        if (strbuf.length() > 1) {
          strbuf.append('&');
        }
        strbuf.append(key.toString());
        strbuf.append('=');
        strbuf.append(java.net.URLEncoder.encode( ( (Hashtable) data).get(key).
            toString()));
      }
      return strbuf.toString();
    }
    else if (data != null) {
      return data.toString();
    }
    else {
      return "";
    }
  }

  protected Object communicateASCII(Object data) throws Exception {
    if (globalTargetPrefix == null) {
      globalTargetPrefix = "";
    }
    /**
     * The result and general datastream as data byte array
     */
    byte[] result = (byte[])
        null;
    /**
     * Converts data to urlform (& seperated)
     */
    String datastring = this.encodeDatainURLForm(data);
    if (this.dopostrequest) { // post way
      this.traceMessage("ASCII Post");
      URLConnection uc = new URL(Tools.resolveURL(globalTargetPrefix + this.target, this)).
          openConnection();
      this.traceMessage("Found Server");
      uc.setUseCaches(false);
      uc.setDoOutput(true);
      uc.setDoInput(true);
      java.io.OutputStreamWriter ow = new java.io.OutputStreamWriter(uc.
          getOutputStream());
      ow.write(datastring);
      ow.close();
      result = this.readResponse(uc);
      if (result == null) {
        return "";
      }
      else {
        return new String(result);
      }
    }
    else { // get way
      this.traceMessage("Starting Transaction");
      // add ?
      if (datastring.trim().length() > 0) {
        datastring = "" + '?' + datastring;
      }
      URLConnection uc = new URL(Tools.resolveURL(globalTargetPrefix + this.target, this) +
                                 datastring).openConnection();
      this.traceMessage("Found Server");
      uc.setUseCaches(false);
      result = this.readResponse(uc);
      if (result == null) {
        return "";
      }
      else {
        return new String(result);
      }
    }
  }

  /**
   * Returns the plugin events, including the
   * ".ok" and ".error" events of every servlet event
   */
  public String[] getPluginEvents() {
    String[] myevents = {
        "COMMUNICATIONERROR", "COMMUNICATIONTRACE", "COMMUNICATIONOK"};
    String servlet_events[] = (String[])
        null;
    if (this.servletEvents != null) {
      servlet_events = new String[this.servletEvents.length * 3];
      int i;
      int j;
      for (i = 0, j = 0; i < this.servletEvents.length; i++, j += 3) {
        servlet_events[j] = this.servletEvents[i];
        servlet_events[j + 1] = this.servletEvents[i] + ".ok";
        servlet_events[j + 2] = this.servletEvents[i] + ".error";
      }
    }
    return (String[]) Tools.concatenate(myevents, (String[]) Tools.concatenate(
        super.getPluginEvents(), servlet_events));
  }

  /**
   * Resets the internal sessionkey
   */
  public Object mreactRESETSESSIONKEY(Object data) {
    this.sessionkey = null;
    if (this.sessiondata != null) {
      this.sessiondata.remove("sessionkey");
    }
    return data;
  }

  /**
   * Gets the sessionkey
   */
  public Object mreactGETSESSIONKEY(Object data) {
    return this.sessionkey;
  }

  /**
   * Global prefix to be registered
   */
  public Object mreactSETGLOBALPREFIX(Object prefix) {
    if (prefix == null) {
      MCommunicator.globalTargetPrefix = null;
    }
    else {
      MCommunicator.globalTargetPrefix = prefix.toString();
    }
    return prefix;
  }

  /**
   * Gets the global prefix
   */
  public Object mreactGETGLOBALPREFIX(Object prefix) {
    if (MCommunicator.globalTargetPrefix == null) {
      return "";
    }
    return MCommunicator.globalTargetPrefix;
  }

  /**
   * Disables result uncopress
   */
  public Object mreactDISABLERESULTUNCOMPRESS(Object data) {
    if (data != null) {
      if (data.toString().trim().equalsIgnoreCase("true")) {
        this.disableUnCompressResult = true;
      }
      else {
        this.disableUnCompressResult = false;
      }
    }
    return data;
  }

  /**
   * Sets persistent session data
   */
  public Object mreactSETSESSIONDATA(Object data) {
    if (data instanceof Hashtable) {
      this.sessiondata = (Hashtable) ( (Hashtable) data).clone();
    }
    else {
      this.sessiondata = null;
    }
    return data;
  }

  /**
   * Returns the current persistent
   * session data
   */
  public Object mreactGETSESSIONDATA(Object data) {
    if (this.sessiondata == null) {
      return null;
    }
    else {
      return this.sessiondata.clone();
    }
  }

  protected Hashtable mergeTables(Hashtable table1, Hashtable table2) {
    if ( (table1 == null) &&
        (table2 == null)) {
      return null;
    }
    if (table1 == null) {
      return (Hashtable) table2.clone();
    }
    Hashtable result = (Hashtable) table1.clone();
    if (table2 != null) {
      Enumeration keys = table2.keys();
      while (keys.hasMoreElements()) {
        Object key = keys.nextElement();
        result.put(key, table2.get(key));
      }
      return result;
    }
    else {
      return result;
    }
  }

  //________________________________________
  // Servlet Features
  //________________________________________
  /**
   * The local events that will trigger
   * a call to the servlet
   */
  protected String[] servletEvents;

  /**
   * Called from the editor to read the events
   */
  public void setServletEvents(String events) {
    this.servletEvents = Tools.stringToArray(events);
  }

  public String getServletEvents() {
    return Tools.arrayToString(this.servletEvents, "\n");
  }

  /**
   * Overwritten to implement
   * the servlet behavior
   */
  public void react(MAWTEvent ev) {
    if (Tools.indexOf(servletEvents, ev.eventname) > -1) {
      // merge data
      Hashtable data = this.mergeTables(this.sessiondata, new Hashtable());
      if (sessionkey != null) {
        data.put("sessionkey", this.sessionkey);
      }
      data.put("Servlet", ev.eventname);
      if (ev.data != null) {
        data.put("memory", ev.data);
      }
      // communicate
      Object res = this.mreactCOMMUNICATE(data);
      // send back
      if (res != null) {
        this.mreact(ev.eventname + ".ok", res);
      }
      else {
        this.mreact(ev.eventname + ".error", res);
      }
      // react original
      this.react(ev, res);
      ev.data = res;
    }
    else {
      super.react(ev);
    }
  }
}
