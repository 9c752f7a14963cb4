/*
 * Serves URL requests inside the same JVM: connect() links two pipe pairs and starts a thread that
 * runs run(), which resolves the URL path through a per-host alias table and hands the request to
 * one of four handlers. A handler reads request bytes from oInput, which the client fills through
 * getOutputStream, and writes the answer to iOutput, which the client reads through
 * getInputStream. Static tables keyed by host hold servlet aliases and lazily loaded Properties,
 * filled from Tools.properties the first time a host is seen. Servlet handlers load a configured
 * MSContainer, bind its events to methods of this connection, and send ACTUALIZE. Results come
 * back through finalizeEvent into returnData, and header values go into fileData for
 * getHeaderField.
 */
package com.talsatra.common.net.tnm;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * URLConnection that processes requests in-process: the request is mapped to a servlet
 * (or a simple file) per host and the answer is delivered through piped streams.
 */
public class TnmURLConnection extends URLConnection implements Runnable {
        
    /**
     * One random source shared by all connections; generateSessionKey draws its bytes from it.
     */
    protected static SecureRandom randomGen = new SecureRandom();
    /**
     * Set by processMContentServlet and callApplication before they send events, and handed to the
     * container by getSessionKey.
     */
    protected Object sessionKey;
    /**
     * Per-connection values for event handlers: "sessiondata", "mlistener", "servletname" and
     * "mservlet"; getSessionData reads the first two, doPrint reads the servlet name.
     */
    public Hashtable register = new Hashtable();
    /**
     * Response header values keyed by lower-case header name; while non-null, getHeaderField
     * answers only from this table.
     */
    public Hashtable fileData;
    /**
     * Last object passed to finalizeEvent; callApplication returns it and finalizeWriteFile reads
     * it as a Hashtable.
     */
    public Object returnData;
    /**
     * Static and shared by every connection and thread; keys are always the toString() of the
     * given key.
     */
    protected static Hashtable registerTable = new Hashtable();
    /**
     * Maps a Thread to the key chosen by setRegisterKey, so setRegisterValue(Object) can store a
     * value without naming the key again.
     */
    protected static Hashtable registerKeys = new Hashtable();   
    /**
     * A property named this prefix + host + "." + servlet holds that servlet's aliases; the host
     * part ends at the first dot after the prefix, so it cannot contain a dot itself.
     */
    public static final String PREFIX_SERVLETS = "com.talsatra.common.net.tnm.servlets.";
    /**
     * This prefix + host names the path of a properties file read later by loadProperties.
     */
    public static final String PREFIX_PROPERTIES = "com.talsatra.common.net.tnm.properties.";
    /**
     * This prefix + host names the root directory that processSimpleFile serves from.
     */
    public static final String PREFIX_FILES = "com.talsatra.common.net.tnm.files.";
    /**
     * Interned so that run can compare them with == against the interned result of getRealServlet.
     */
    public static final String SERVLET_MSERVLET = "mservlet".intern();
    public static final String SERVLET_MUPLOAD = "mupload".intern();
    public static final String SERVLET_MCONTENT = "mcontentservlet".intern();
    public static final String SERVLET_MLOG = "mlogservlet".intern();
        
    /** the stream the response is written to, readable through input */
    protected PipedOutputStream iOutput;
    /** the inputStream the client uses to read the data from the server part */
    protected PipedInputStream input;
    /** the PipedInputStream where the data (includes the request)  can be read from */
    protected PipedInputStream oInput;
    /** the OutputStream for writing, which can be read through oInput */
    protected PipedOutputStream output;
    /** the Thread which processes the request */
    protected Thread readerThread;
    
    /**
     * Host -> Hashtable mapping alias -> real servlet name.
     */
    protected static Hashtable servletTables = new Hashtable();
    /**
     * Host -> File until loadProperties has run for that host, then host -> Properties.
     */
    protected static Hashtable propertyTables = new Hashtable();
    
    /**
     * The containsKey check means buildTables runs only for a host with no table yet; a table
     * created earlier by addServlet also counts, and then no Tools.properties entries are read for
     * that host.
     */
    public TnmURLConnection(URL url) {
        super(url);
        String host = url.getHost();
        if(!servletTables.containsKey(host))buildTables(host);        
    }
    
    /**
     * No host tables are built by this constructor.
     */
    protected TnmURLConnection() throws MalformedURLException {
        super(new URL("file:///"));
    }
    
    /** Creates the pipes and starts the processing thread */
    public void connect() throws IOException {
        iOutput = new PipedOutputStream();
        input = new PipedInputStream(iOutput);
        oInput = new PipedInputStream(); 
        output = new PipedOutputStream(oInput);
        readerThread = new Thread(this, "TnmURLConnection");
        readerThread.start();
        connected = true;
    }

    /** Connects if needed and returns the stream the response can be read from. */    
    public InputStream getInputStream() throws IOException {
        // connect() either throws or sets connected, so the null branch is not reached after it.
        if(!connected)connect();
        return (connected ? input : null);
    }
            
    /** Connects if needed and returns the stream the request data is written to. */        
    public OutputStream getOutputStream() throws IOException{
        if(!connected)connect();
        return (connected ? output : null);
    }
    
    /** Allows iOutput call */
    public OutputStream getIOutputStream(Object nothing) {
        // The unused parameter matches the one-argument form used by the GETOUTPUTSTREAM event
        // registered in processMContentServlet.
        return iOutput;
    }    
    
    /** get the path of the queries file without GET-parameters */
    public String getRealFile() {
        // Example: "/docs/a.html?x=1" gives "docs/a.html". A '?' at position 0 is not stripped,
        // because only index > 0 cuts the query.
        String file = url.getFile();
        int index = file.indexOf('?');
        if(index > 0)file = file.substring(0, index);        
        while(file.startsWith("/"))file = file.substring(1);
        // Interned so that run and its callers can compare the result by identity.
        return file.intern();
    }
    
    /**
     * Resolves an alias through the host's table; a path that is not an alias is returned as it
     * is. Example: with alias "go" -> "mservlet", "/go?a=1" gives "mservlet".
     */
    public String getRealServlet() {
        String file = getRealFile();
        Hashtable servlet_table = (Hashtable)servletTables.get(url.getHost());
        if(servlet_table != null && servlet_table.containsKey(file))file = ((String)servlet_table.get(file)).intern();
        while(file.startsWith("/"))file = file.substring(1);
        return file.intern();
    }
    
    /**
     * Returns a new table of the pairs found after the first '?', with no URL decoding. Only pairs
     * that reach a value are stored, and a later pair with the same name replaces the earlier one.
     */
    public Hashtable getQueryParameters() {
        Hashtable params = new Hashtable();
        String file = url.getFile();
        int index = file.indexOf('?');
        if(index > 0) {
            // The delimiters come back as tokens, and the state machine below reacts to them.
            StringTokenizer strtok = new StringTokenizer(file.substring(index + 1), "&=", true);
            String name = null, value = null;
            // Trace for "a=1&b=&=3&c": a=1 is stored; "b=" is dropped by the next "&"; "=3" is
            // stored under ""; "c" has no value and is dropped. After a stored pair, "=2" in
            // "a=1=2" stores a=2, because the name is kept until "&".
            int state = 0; // 0 - nothing gotten, 1 - name gotten, 2 - "=" gotten, 3 - value gotten, 4 - pair stored
            String token;
            while(strtok.hasMoreTokens()) {
                token = strtok.nextToken();
                if(token.equals("&")) {
                    state = 0;
                    value = name = null;
                }
                else if(token.equals("=")) {
                    state = 2;
                }
                else if(state == 0) {
                    name = token;
                    state = 1;
                }
                else if(state == 2) {
                    if(name == null)name = ""; // name==null appears for "=value" without a name
                    value = token;
                    state = 3;
                }
                // Storing at once makes a value token end the pair; a further non-delimiter token
                // in state 4 is ignored.
                if(state == 3) {
                    params.put(name, value);
                    state = 4;
                }
            }
        }
        return params;
    }
    
    /**
     * Scans every key of Tools.properties for servlet aliases of this host, then registers the
     * host's properties file if one is named.
     */
    public static void buildTables(String host) {
        Hashtable servlet_table = new Hashtable();
        // The table is registered before the scan, so a host with no aliases still counts as
        // built.
        servletTables.put(host, servlet_table);
        Enumeration keys = Tools.properties.keys();
        String key;
        while(keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            if(key.startsWith(PREFIX_SERVLETS)) {
                String host_servlet = key.substring(PREFIX_SERVLETS.length());
                int index = host_servlet.indexOf('.');
                if(index < 0)Tools.printError("TnmURLConnection", "Wrong Host-Servlet definition '" + key + "'. Skipped!");
                else if(host.equals(host_servlet.substring(0, index))) {
                    // Example: key PREFIX_SERVLETS + "shop.mservlet" with value "main, start" maps
                    // "main" and "start" to "mservlet" for host "shop".
                    addServlet(host_servlet.substring(index + 1), Tools.properties.getProperty(key), host_servlet.substring(0, index));                    
                }
            }
        }
        String prop_line = Tools.properties.getProperty(PREFIX_PROPERTIES + host);
        if(prop_line != null) {
            prop_line = prop_line.trim();
            // A blank value leaves no entry, so loadProperties will report the host as undefined
            // and give it empty Properties.
            if(prop_line.length() == 0)Tools.printError("TnmURLConnection", "Empty Host-Properties definition '" + PREFIX_PROPERTIES + host + "'. Skipped!");
            else addProperties(prop_line, host);
        }
    } // END: buildTables(...)
    
    /** Adds an alias for a servlet. 
      * @param servlet The real servlet name
      * @param aliases The name(s) the new alias may have. Names are separated by comma(',') or space(' ')
      * @param host The name of the host
      */
    public static void addServlet(String servlet, String aliases, String host) {
        // A null argument is ignored. Aliases are split on commas and spaces, and an alias that
        // already exists is pointed to the new servlet.
        if(servlet == null || aliases == null || host == null)return;
        Hashtable servlet_table = (Hashtable)servletTables.get(host);
        if(servlet_table == null)servletTables.put(host, servlet_table =  new Hashtable());
        StringTokenizer strtok = new StringTokenizer(aliases, ", ");
        while(strtok.hasMoreTokens())servlet_table.put(strtok.nextToken(), servlet);
    }
        
    /** Removes the insertion of an alias for a servlet. 
      * remove all aliases that have the name of servlets
      * @param servlet The real servlet name
      * @param host The name of the host
      */
    public static void removeServlet(String servlet, String host) {
        // Matches on the table values, so it removes every alias pointing to the servlet, whatever
        // the alias is named.
        if(host == null || servlet == null)return;                        
        Hashtable servlet_table = (Hashtable)servletTables.get(host);
        if(servlet_table != null) {
            Enumeration keys = servlet_table.keys();
            Object key;
            while(keys.hasMoreElements()) {
                key = keys.nextElement();
                if(servlet_table.get(key).equals(servlet))servlet_table.remove(key);
            }
        }
    }
    
    /** Removes everything about servlet aliases */
    public static void removeHosts() {
        // Afterwards the next connection to a host rebuilds its tables from Tools.properties.
        servletTables.clear();
        propertyTables.clear();
    }
    
    /** Adds a lazy added property table.
    * @param path The Path to the property table.
    * @param host The Name of the Domain the properties are for.
    */
    public static void addProperties(String path, String host) {        
        // Only the File is stored; it is read the first time loadProperties runs for the host.
        if(path == null || host == null)return;
        File file = new File(path);
        if(file.exists() && file.canRead() && !file.isDirectory())propertyTables.put(host, file);
        else Tools.printError("TnmURLConnection", "Can't locate properties: '" + file + "'. Skipped!");
    }
    
    /**
     * After it returns, the host's entry is always a Properties object, possibly empty, which
     * getPropertyEntry relies on when it casts without a null check.
     */
    public static void loadProperties(String host) {        
        if(host == null)return;
        Object data = propertyTables.get(host);
        if(data == null)Tools.printError("TnmURLConnection", "No Properties defined for '" + host + "'");
        else if(data instanceof File) {
            try {
                FileInputStream fi = new FileInputStream((File)data);
                Properties props = new Properties();
                props.load(fi);
                // Replacing the File with the loaded Properties makes later calls skip the file.
                propertyTables.put(host, props);
                fi.close();
            } catch (Exception exc) {Tools.printError(exc, "TnmURLConnection: On Load Properties for '" + host + "' from '" + data + "'");}
        }
        data = propertyTables.get(host);
        // Covers an undefined host and a failed load; an undefined host is thus reported only
        // once, and a failed file is not retried.
        if(!(data instanceof Properties))propertyTables.put(host, new Properties());
    }
    
    public static void removeProperties(String host) {
        // The file path is dropped too, so the next load finds nothing and installs empty
        // Properties.
        if(host != null)propertyTables.remove(host);
    }
    
    /** Reads the real data from the (request, input stream) and writes
    * response to the output stream.
    */
    public void run() {
        String servlet = getRealServlet();
        System.out.println("Request for:" + servlet);
        // Identity comparison works because both sides are interned; any name that is not one of
        // the servlet constants is served as a plain file.
        if(servlet == SERVLET_MSERVLET)processMServlet();   
        else if(servlet != SERVLET_MUPLOAD) {
            if(servlet == SERVLET_MCONTENT)processMContentServlet();   
            else if(servlet == SERVLET_MLOG)processMLogServlet();
            else processSimpleFile();
        }
        // Closing iOutput gives the client's input its end of stream, including when a handler
        // failed before writing anything.
        try {iOutput.close();} catch(Exception exc) {exc.printStackTrace();}
        readerThread = null;
    } // END: run()
    
    /**
     * Copies one file below the host's file root to the response and records its name as the
     * content-disposition header value.
     */
    public void processSimpleFile() {
        try {
            String real_file = getRealFile();
            Tools.printInfo(this, "File-Request: " + real_file);
            
            String path = Tools.properties.getProperty(PREFIX_FILES + url.getHost());
            // Without a configured root, new File("") resolves to the working directory.
            File file = path == null ? new File("") : new File(path);
            Path root = new File(file, "").getAbsoluteFile().toPath().normalize();
            file = new File(file, real_file);
            // Both paths are normalized before the prefix test. Example: root /srv/files and
            // request "a/../../x" normalize to /srv/x, which is rejected with an exception that is
            // printed; nothing is written.
            if(!file.getAbsoluteFile().toPath().normalize().startsWith(root))throw new Exception("File outside of the file root: '" + real_file + "'");
            BufferedInputStream binput = new BufferedInputStream(new FileInputStream(file));
            Hashtable file_data = new Hashtable();
            // fileData is set only after the FileInputStream has opened, so a missing file leaves
            // the headers unset.
            file_data.put("content-disposition", file.getName());
            fileData = file_data;
            BufferedOutputStream boutput = new BufferedOutputStream(iOutput);
            int dat = 0, count = 0;
            try {
            while((dat = binput.read()) > -1) {
                boutput.write(dat);
                count++;
            }
            } finally {
            binput.close();
            }
            Tools.printInfo(this, real_file + ": " + count);
            boutput.flush();
            boutput.close();    
        } catch (Exception exc) {Tools.printError(exc, "In processSimpleFile():");}
    } // END: processSimpleFile()   
    
    /** Takes the log request of a URLPrintWriter (a Configuration with "message") and prints the message. */
    public void processMLogServlet() {
        try {
            // readAllBytes returns only after the client has closed the request stream.
            Configuration log = Configuration.readConfiguration(new ByteArrayInputStream(oInput.readAllBytes()));
            if(log != null)System.err.println(log.get("message"));
        } catch (Exception exc) {exc.printStackTrace();}
    }
    
    /**
     * Looks up a property of the host, first as "servlet.key", then as plain key.
     * @return the found value or defaultValue
     */    
    public String getPropertyEntry(String key, String defaultValue) {
        // The servlet-specific key uses the servlet resolved from the URL. Example: for URL
        // servlet "mservlet" and key "ForceNew", "mservlet.ForceNew" is tried first, then
        // "ForceNew".
        String res = null;
        String key_new = getRealServlet() + "." + key;
        String host = url.getHost();
        // Makes sure the host's entry is a Properties object before the cast below.
        loadProperties(host);
        Properties props = (Properties)propertyTables.get(host);
        res = props.getProperty(key_new);
        if(res == null) res = props.getProperty(key);
        if(res == null) return defaultValue;
        return res;
    } // END: getPropertyEntry(String key, String defaultValue)
    
    /**
     * Appends each of the 10 random bytes as a signed decimal followed by '.', so bytes -5 and 17
     * begin the key "-5.17.".
     */
    protected String generateSessionKey() {
        byte keyb[] = new byte[10];
        randomGen.nextBytes(keyb);
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<keyb.length; i++){
            sb.append(keyb[i]);
            sb.append('.');
        }
        return sb.toString();
    } // END: generateSessionKey()
    
    /**
     * The request is a zip stream whose first entry holds one serialized Hashtable; the answer is
     * written back the same way as a single serialized object.
     */
    protected void processMServlet() {
        try {     
            ZipInputStream zin = new ZipInputStream(oInput);
            zin.getNextEntry();
            ObjectInputStream oin = new ObjectInputStream(zin);
            Hashtable data = (Hashtable)oin.readObject(); // the container with the parameters
            // Closing the object stream also closes the zip stream and oInput beneath it.
            oin.close();
            Tools.printInfo(this, "Bin-Request: Data OK");
            
            // May add "request", "sessionkey" and "sessiondata", or throw when a configured
            // session check fails.
            data = processSessionID(data);
            Object sessionkey = data.get("sessionkey");
            Object servlet_obj = data.get("Servlet");
            if(servlet_obj == null)servlet_obj = data.get("servlet");
            if(servlet_obj == null)throw new Exception("No servlet name given");            
            data.put("Servlet", servlet_obj);
            // The servlet runs with the request's "memory" entry as ACTUALIZE data; its FINALIZE
            // value is the result.
            Object result = callApplication(servlet_obj.toString(), data.get("memory"), data.get("sessiondata"), sessionkey);
            
            OutputStream os = iOutput;
            ZipOutputStream zout = new ZipOutputStream(os);
            // The reader in this class takes the first entry with getNextEntry and does not look
            // at its name.
            zout.putNextEntry(new ZipEntry("EXAMPLEVENDOR"));
            ObjectOutputStream objout = new ObjectOutputStream(zout);
            
            if(sessionkey != null) {
                String request = (String)data.get("request");
                // For a new session the whole request table goes back, holding the new
                // "sessionkey", the "sessiondata" and the result as "memory", so the client learns
                // its key; otherwise only the result is sent.
                if("newsession".equals(request)) {
                    if(result != null)data.put("memory", result);
                    else data.remove("memory");
                    objout.writeObject(data);
                }
                else objout.writeObject(result);
            }   
            else {
                objout.writeObject(result);
            }
            try {                          
                objout.flush();  
                objout.close();
                zout.closeEntry();
                zout.flush();
                zout.close();    
                os.flush();  
            } catch(Exception ee) {}              
            Tools.printInfo(this, "Bin-Request: Result send");
        } catch (Throwable exc) {
            Tools.printError(exc, "In processMServlet():");
            // send back error
            try {            
            Hashtable bad_result = new Hashtable();
            // The error goes back as a Hashtable whose "transaction.error" entry is the
            // exception's string form.
            bad_result.put("transaction.error", "" + exc);
            OutputStream os = iOutput;
            ZipOutputStream zout = new ZipOutputStream(os);
            zout.putNextEntry(new ZipEntry("EXAMPLEVENDOR"));
            ObjectOutputStream objout = new ObjectOutputStream(zout);
            objout.writeObject(bad_result);            
            objout.flush();  
            objout.close();
            try {
                zout.closeEntry();
                zout.flush();    
                zout.close();
                os.flush();  
            } catch(Exception ee) {}
            
            } catch(Exception ee) {}
        }
    } // END: processMServlet()
    
    /**
     * Takes its parameters from the URL query, runs the named servlet, and lets the servlet write
     * the response itself through the FINALIZE, WRITEHEADER, FINALIZEFILE and GETOUTPUTSTREAM
     * events. Errors are only printed, so the client then gets the stream empty or cut off when
     * run closes it.
     */
    protected void processMContentServlet() {
        try {     
            Hashtable data = getQueryParameters(); // the container with the parameters
            Tools.printInfo(this, "Bin-Request: Data OK");
            
            // processSessionID throws when neither "Servlet" nor "servlet" is present, so
            // servletname is non-null after this.
            data = processSessionID(data);
            Object sessionkey = data.get("sessionkey");
            Object sessiondata = data.get("sessiondata");
            String servletname = (String)data.get("Servlet");
            if(servletname == null)servletname = (String)data.get("servlet");            
            if(servletname != null)data.put("Servlet", servletname);
               
            MSContainer container = getServlet(servletname);
            MLayoutComponentListener mlistener = new MLayoutComponentListener(container);
            MLayoutComponentListener mdefaultlistener = new MLayoutComponentListener(container);
            TnmURLConnection caller = this;
                          
            caller.sessionKey = sessionkey;
            if(sessiondata != null)caller.register.put("sessiondata", sessiondata);
            caller.register.put("mlistener", mlistener);
            caller.register.put("servletname", servletname);
            caller.register.put("mservlet", this);
            
            try {
            // Events with no explicit binding below go to reactOnAllEvents.
            mdefaultlistener.setDefaultHandler("reactOnAllEvents", caller);              
            // Here FINALIZE writes header and content to the response, while in callApplication it
            // only stores the value.
            mlistener.addEvent("FINALIZE", "finalizeWriteHeaderAndData", caller);  
            mlistener.addEvent("GETOUTPUTSTREAM", "getIOutputStream", this);  
            mlistener.addEvent("WRITEHEADER", "finalizeWriteHeader", caller); 
            mlistener.addEvent("FINALIZEFILE", "finalizeWriteFile", caller); 
            mlistener.addEvent("DEBUGPRINT", "doPrint", caller);                    
            mlistener.addEvent("ERRORPRINT", "doPrint", caller);                    
            mlistener.addEvent("WARNINGPRINT", "doPrint", caller);      
            mlistener.addEvent("INFOPRINT", "doPrint", caller);
            mlistener.addEvent("GETSESSIONKEY", "getSessionKey", caller);
            mlistener.addEvent("GETSESSIONDATA", "getSessionData", caller);
            mlistener.addEvent("GETREGISTER", "getRegisterValue", this);  
            mlistener.addEvent("SETREGISTERNAME", "setRegisterKey", this);  
            mlistener.addEvent("SETREGISTERVALUE", "setRegisterValue", this);  
            mlistener.addEvent("REMOVEREGISTER", "removeRegisterValue", this);  
            mlistener.addEvent("RESETREGISTERNAME", "removeRegisterKey", this);  
            // The session key and data are sent before the PARAM_ values and before ACTUALIZE, so
            // the servlet has them when it processes the request.
            MAWTEvent me = new MAWTEvent(container, "SETSESSIONKEY", "SETSESSIONKEY", sessionkey); 
            container.react(me);
            me = new MAWTEvent(container, "SETSESSIONDATA", "SETSESSIONDATA", sessiondata); 
            container.react(me);
            evaluateParameters(container, servletname);
            me = new MAWTEvent(container, "ACTUALIZE", "ACTUALIZE", data);
            container.react(me); 
            } finally {
            // Removing the bindings in finally runs even when an event throws.
            mlistener.removeEvents();
            mdefaultlistener.removeEvents();         
            }
            Tools.printInfo(this, "Bin-Request: Result send");
        } catch (Throwable exc) {
            Tools.printError(exc, "In processMContentServlet():");
        }
    } // END: processMContentServlet()
    
    /**
     * Sets the headers, then writes the content; an error is printed and the incoming or wrapped
     * data is returned either way.
     */
    public Object finalizeWriteHeaderAndData(Object data) {
        try {
            data = finalizeWriteHeader(data);
            writeResultContent((Hashtable)data);   
        }  catch (Throwable tr) {Tools.printErrorStack(tr, "error in finalizeWriteHeaderAndData");}
        
        return data;
    } // finalizeWriteHeaderAndData(Object data)

    
    public Object finalizeWriteHeader(Object data) {
        // returnData keeps the original object, before any wrapping below.
        finalizeEvent(data);
        
        // A non-table result is wrapped as HTML. Example: "hi" becomes content "hi", mime
        // text/html, filename content.html; null becomes the text "null".
        if(!(data instanceof Hashtable)) {
            String content = "" + data;
            data = new Hashtable();
            ((Hashtable)data).put("content", content);
            ((Hashtable)data).put("mime", "text/html");
            ((Hashtable)data).put("filename", "content.html");
        }
        
        writeResultHeader((Hashtable)data);
        
        return data;
    } // finalizeWriteHeader(Object data)
    
    protected void writeResultHeader(Hashtable returnData) {
        // A fresh table drops any header values of an earlier response; the keys are lower-case
        // because getHeaderField lower-cases the requested name.
        fileData = new Hashtable();
        if(returnData.get("mime") != null)fileData.put("content-type", returnData.get("mime"));
        if(returnData.get("filename") != null)fileData.put("content-disposition", returnData.get("filename"));        
    }
    
    protected void writeResultContent(Hashtable returnData)  throws Exception {
        // "Content" wins over "content" when both are present.
        Object resdat = returnData.get("Content");
        if(resdat == null)resdat = returnData.get("content");
        if(resdat instanceof String) {
            // The writer uses the platform default charset and is flushed, not closed, so iOutput
            // stays open until run closes it.
            OutputStreamWriter ow = new OutputStreamWriter(iOutput);
            ow.write((String)resdat);
            ow.flush();
        } else {
            try{
                // A non-empty byte array is written raw; any other non-null object is written as
                // its toString().
                if(resdat instanceof byte[] && ((byte[])resdat).length > 0) {
                    OutputStream os = iOutput;
                    os.write((byte[])resdat);
                    os.flush();
                } else if (resdat != null) {
                    OutputStreamWriter ow = new OutputStreamWriter(iOutput);
                    ow.write(resdat.toString());
                    ow.flush();
                } else {
                    // With no content at all, the text "no data" is sent.
                    OutputStream os = iOutput;
                    OutputStreamWriter ow = new OutputStreamWriter(os);
                    ow.write("no data");
                    ow.flush();
                }           
            } catch (Exception e) {Tools.printErrorStack(e, "Illegal result-type !");}           
        }
        Tools.printInfo(this, "Result send");               
    }   
    
    public Object finalizeWriteFile(Object data) {
            // The result becomes returnData here, so the casts below read the event's own data.
            finalizeEvent(data);
        try {            
            // The result table itself becomes the header table, so only its lower-case keys are
            // found by getHeaderField.
            fileData = (Hashtable)returnData;         
            String fname = (String)((Hashtable)returnData).get("Filename");
            if(fname == null)fname = (String)((Hashtable)returnData).get("filename");
            if(fname == null)throw new Exception("filename is NULL!");
            File file = new File(fname);
            InputStream f_in = null;
            // An existing path is read directly; otherwise the name is resolved against the parent
            // of the servlet directory. Example: servlet path /app/cfg and "doc/a.pdf" open
            // file:/app/cfg/../doc/a.pdf, reported as "a.pdf".
            if(file.exists()) {
                f_in = new FileInputStream(file);
                fname = file.getName();   
            }
            else {
                 URL url = new URL("file:" + getServletPath(null) + "/../" + fname);
                 fname = url.toString();   
                 fname = fname.substring(fname.lastIndexOf("/") + 1);
                 f_in = url.openStream();
            }
            BufferedInputStream binput = new BufferedInputStream(f_in);
            BufferedOutputStream boutput = new BufferedOutputStream(iOutput);
            int dat = 0, count = 0;
            try {
            while((dat = binput.read()) > -1) {
                boutput.write(dat);
                count++;
            }
            } finally {
            binput.close();
            }
            Tools.printInfo(this, fname + ": " + count);
            // The buffered stream is flushed but not closed, so iOutput stays open for further
            // writes until run closes it.
            try{        
            boutput.flush();  
            } catch(Throwable e) {}
        } catch (Throwable tr) {Tools.printErrorStack(tr, "error in finalizeWriteFile");}
        return data;
    }
    
    /**
     * Makes "Servlet" the canonical name key, then, when a session checker is configured, runs it
     * as a servlet to open or verify a session.
     */
    protected Hashtable processSessionID(Hashtable data) throws Exception {
            Object servlet_obj = data.get("Servlet");
            if(servlet_obj == null)servlet_obj = data.get("servlet");
            if(servlet_obj == null)throw new Exception("No servlet name given");            
            data.put("Servlet", servlet_obj);
            String servlet = servlet_obj.toString();
            
            // getPropertyEntry adds the URL servlet in front too. Example: URL servlet "mservlet"
            // and servlet "shop" try "mservlet.shop.sessioncheck", then "shop.sessioncheck".
            String sessionchecker = getPropertyEntry(servlet + ".sessioncheck", null); 
            if(sessionchecker == null) // fall back to the general sessioncheck entry
                sessionchecker = getPropertyEntry("sessioncheck", null); 
            if(sessionchecker != null && sessionchecker.trim().length() != 0) { // only if a sessionchecker is configured
                String sessionkey = (data.get("sessionkey") == null ? null : data.get("sessionkey").toString());
                // The checker gets a copy, so its "request" and "sessionkey" entries reach data
                // only when the check passes.
                Hashtable memory = (Hashtable)data.clone();
                if(sessionkey == null) {// new request (new memory) ==> call checker with new request
                        Tools.printInfo(this, "session management started new");                        
                        // A missing "sessionkey" starts a new session with a freshly generated
                        // key.
                        sessionkey = generateSessionKey();
                        memory.put("request", "newsession");
                        memory.put("sessionkey", sessionkey);
                        // callApplication also sets sessionKey and the register entries of this
                        // connection; the later servlet call sets them again.
                        Object result = callApplication(sessionchecker, memory, null, sessionkey);
                        Object status = result;
                        // The status is the result itself or its "status" entry, and only the
                        // exact string "OK" passes. Example: a result table with status "OK" is
                        // accepted and stored whole as "sessiondata".
                        if(result instanceof Hashtable)status = ((Hashtable)result).get("status");                            
                        if("OK".equals(status)) { // create memory and set session-data
                            data.put("request", "newsession");
                            data.put("sessionkey", sessionkey);
                            data.put("sessiondata", result);
                            return data;
                        } else throw new Exception("I am not allowed to create this session!");
                } else { // existing session ==> let the checker verify the key
                        // An existing key is passed to the checker as "checksession"; the key in
                        // data is left as it is.
                        memory.put("request", "checksession");
                        memory.put("sessionkey", sessionkey);
                        Object result = callApplication(sessionchecker, memory, null, sessionkey);
                        Object status = result;
                        if(result instanceof Hashtable)status = ((Hashtable)result).get("status");
                        if("OK".equals(status)) {
                            data.put("request", "checksession");
                            data.put("sessiondata", result);
                            return data;
                        } else throw new Exception("Wrong Sessionkey");
                }
            // no need to check the session, data is returned unchanged
            } else {
                return data;
            }
    }
    
    protected String getServletPath(String servlet) {
        // Relative paths such as the default "cfg" are resolved against the working directory when
        // canonicalized.
        String servlet_path = getPropertyEntry("ServletPath", null);        
        if(servlet_path == null)servlet_path = "cfg";
        // Example: servlet "shop/main" gives "cfg/shop/main.cfg" before canonicalization.
        if(servlet != null)servlet_path = servlet_path + '/' + servlet + ".cfg";   
        // If canonicalization fails, the path is returned as it was built.
        try {servlet_path = new File(servlet_path).getCanonicalPath();} catch(Exception exc) {}
        return servlet_path;
    }    
    
    /**
     * Rejects any name containing ".." and any name starting with a slash or backslash; a null
     * name throws NullPointerException.
     */
    protected boolean servletNameOK(String servletname) {
        if(servletname.indexOf("..") > -1)return false;
        if(servletname.startsWith("/") || servletname.startsWith("\\"))return false;
        return true;
    }
    
    protected MSContainer getServlet(String servletname) throws Exception {            
            if(!servletNameOK(servletname)) throw new Exception("Unallowed servlet name '" + servletname + "'!");            
            String fn = getServletPath(servletname);
            if(fn == null)throw new Exception("Null servlet: name=" + servletname);            
            // Both slash kinds are turned into the platform separator.
            fn = fn.replace('\\','/').replace('/',File.separatorChar);            
            boolean forcenew = false;
            // Boolean parsing yields true only for "true" in any letter case.
            try{ forcenew = (new Boolean(getPropertyEntry("ForceNew", "false"))).booleanValue();} catch(Exception e){}
            Configuration nsc = Configuration.readCachedConfiguration(fn, forcenew);
            if (nsc == null)throw new Exception("Application '" + fn +  "' not found !");            
            MSContainer container = (MSContainer)nsc.get("RawLayout");
            
                try {
                String s_path = getServletPath(null);
                URL documentbase;
                try{
                    // For a plain file path, new URL(s_path) has no protocol and throws while the
                    // default is being built, so the catch branch runs; there a configured
                    // DocumentBase still wins over the file: default.
                    documentbase = new URL(getPropertyEntry("DocumentBase", new URL(s_path).toString() + "/dummy.html"));
                }catch(Exception exc){
                    documentbase = new URL(getPropertyEntry("DocumentBase", "file:" + s_path + "/dummy.html"));
                }
                // Any failure in this block leaves DOCUMENTBASE unset and loading continues.
                nsc.put("DOCUMENTBASE", documentbase);
                } catch(Exception e) {}
                
            container.applyConfigurationToTree(nsc);
            
            return container;
    }
    
    /**
     * Sends each receivable event whose name starts with PARAM_ (in any case) to the container
     * with its configured value, which may be null.
     */
    protected void evaluateParameters(MSContainer container, String servlet) {
            String[] ev = container.getReceivableMAWTEvents();
            if(ev == null) return;
            try{
            for(int i=0; i<ev.length; i++) {
                if(ev[i].toUpperCase().startsWith("PARAM_")) {
                    // With getPropertyEntry's own prefix, up to four keys are tried. Example: URL
                    // servlet "mservlet", servlet "shop" and event PARAM_TITLE try
                    // "mservlet.shop.PARAM_TITLE", "shop.PARAM_TITLE", "mservlet.PARAM_TITLE",
                    // "PARAM_TITLE".
                    String param = getPropertyEntry(servlet + "." + ev[i], null);
                    if(param == null)param = getPropertyEntry(ev[i], null);
                    container.react(new MAWTEvent(container, ev[i], ev[i], param));
                }
            }
            } catch(Exception exc) {exc.printStackTrace();}            
    }
    
    /**
     * Runs a servlet with the given data and returns whatever its FINALIZE event stored in
     * returnData. The session key and data are sent before the parameters and ACTUALIZE.
     */
    protected Object callApplication(String servletname, Object data, Object sessionData, Object sessionkey) throws Exception {  
        MSContainer container = getServlet(servletname);
        MLayoutComponentListener mlistener = new MLayoutComponentListener(container);
        MLayoutComponentListener mdefaultlistener = new MLayoutComponentListener(container);

        TnmURLConnection caller = this;
        caller.sessionKey = sessionkey;
        if(sessionData != null)caller.register.put("sessiondata", sessionData);
        caller.register.put("mlistener", mlistener);
        caller.register.put("servletname", servletname);
        caller.register.put("mservlet", this);
        
        // Events without an explicit binding fall back to reactOnAllEvents, which handles
        // "plugin.event" names.
        mdefaultlistener.setDefaultHandler("reactOnAllEvents", caller);
        
        try {
        // FINALIZE only records the value; nothing is written to the response stream here.
        mlistener.addEvent("FINALIZE", "finalizeEvent", caller);
        mlistener.addEvent("DEBUGPRINT", "doPrint", caller);
        mlistener.addEvent("ERRORPRINT", "doPrint", caller);
        mlistener.addEvent("WARNINGPRINT", "doPrint", caller);
        mlistener.addEvent("INFOPRINT", "doPrint", caller);
        mlistener.addEvent("GETSESSIONKEY", "getSessionKey", caller);
        mlistener.addEvent("GETSESSIONDATA", "getSessionData", caller);
        mlistener.addEvent("GETREGISTER", "getRegisterValue", this);  
        mlistener.addEvent("SETREGISTERNAME", "setRegisterKey", this);  
        mlistener.addEvent("SETREGISTERVALUE", "setRegisterValue", this);  
        mlistener.addEvent("REMOVEREGISTER", "removeRegisterValue", this);  
        mlistener.addEvent("RESETREGISTERNAME", "removeRegisterKey", this);  
        MAWTEvent me = new MAWTEvent(container, "SETSESSIONKEY", "SETSESSIONKEY", sessionkey); 
        container.react(me);
        me = new MAWTEvent(container, "SETSESSIONDATA", "SETSESSIONDATA", sessionData); 
        container.react(me);
        evaluateParameters(container, servletname);
        me = new MAWTEvent(container, "ACTUALIZE", "ACTUALIZE", data);
        container.react(me);      
        } finally {
        mlistener.removeEvents();
        mdefaultlistener.removeEvents();
        }
        return caller.returnData;
    }
    
    /**
     * Stores the servlet's final result for callApplication and finalizeWriteFile.
     */
    public Object finalizeEvent(Object data) {
        returnData = data;
        return data;
    } // finalizeEvent(Object data)
    
    public Object getSessionKey(Object nothing) {
        return sessionKey;
    } // getSessionKey(Object nothing)
      
    /**
     * Before returning the data, sends it back to the container as SENDSESSIONDATA through the
     * listener stored in register, so it needs "mlistener" to be set by a servlet call first.
     */
    public Object getSessionData(Object nothing) {
        ((MLayoutComponentListener)register.get("mlistener")).callComponent("SENDSESSIONDATA", register.get("sessiondata"));
        return register.get("sessiondata");
    } // getSessionData(Object nothing)
    
    /**
     * Example: "com.talsatra.common.net.tnm.TnmURLConnection" gives "TnmURLConnection"; for a
     * subclass its own name is used.
     */
    public String getClassName() {
        String class_name = getClass().getName();
        int index = class_name.lastIndexOf('.');
        if(index > -1)return class_name.substring(index + 1);
        return class_name;
    }
    
    /**
     * Prints the event data with thread, servlet name and time at the level named by the event;
     * any other event name prints nothing.
     */
    public void doPrint(MAWTEvent ev) {
        try{
            String servlet_name = "";
            // Without a stored servlet name the prefix stays empty.
            try {servlet_name = ", " + register.get("servletname").toString();} catch (Exception ex) {}            
            String message = "[" + Thread.currentThread() + ""  + servlet_name + "]: " + ev.data;
            // An array's toString() says little, so its length is appended. Example: an int[3]
            // adds "{Array length=3}".
            try {if(ev.data != null && ev.data.getClass().isArray())
                message += "{Array length=" + Array.getLength(ev.data) + "}";} catch (Throwable tr) {}
            if("DEBUGPRINT".equals(ev.eventname)) 
                Tools.println("Debug:" + new Date() + ":" + getClassName() +  message);
            else if("INFOPRINT".equals(ev.eventname))
                Tools.printInfo(this, new Date() + ":" + getClassName() +  message);
            else if("WARNINGPRINT".equals(ev.eventname))
                Tools.printWarning(this, new Date() + ":" + getClassName() +  message);
            else if("ERRORPRINT".equals(ev.eventname))
                Tools.printError(this, new Date() + ":" + getClassName() +  message);
        }catch(Exception exc){exc.printStackTrace();}
    } // END: doPrint(MAWTEvent ev)
    
    /**
     * Catches events with no explicit binding. A name like "pdf.render" looks up the servlet named
     * by property "plugin.pdf", runs its "render" component with the event data and returns the
     * result.
     */
    public Object reactOnAllEvents(MAWTEvent event) {
        int point_index = event.eventname.indexOf(".");
        if(point_index > -1) { // format: classname.eventname
            TnmURLConnection mservlet = this;
            String plugin_name = event.eventname.substring(0, point_index);
            // getPropertyEntry first tries the URL servlet's own key, such as
            // "mservlet.plugin.pdf".
            String plugin = mservlet.getPropertyEntry("plugin." + plugin_name, null);
            if(plugin != null) {
            try {
              MSContainer container = mservlet.getServlet(plugin);
              
              MLayoutComponentListener mlistener = new MLayoutComponentListener(container);
              MLayoutComponentListener mdefaultlistener = new MLayoutComponentListener(container);
              
              Object result = null;
              try {
              // The plugin's own unbound events also come back here, so plugins can call other
              // plugins.
              mdefaultlistener.setDefaultHandler("reactOnAllEvents", this);
    
              mlistener.addEvent("DEBUGPRINT", "doPrint", this);
              mlistener.addEvent("ERRORPRINT", "doPrint", this);
              mlistener.addEvent("WARNINGPRINT", "doPrint", this);
              mlistener.addEvent("INFOPRINT", "doPrint", this);
              
              mlistener.addEvent("GETREGISTER", "getRegisterValue", this);  
              mlistener.addEvent("SETREGISTERNAME", "setRegisterKey", this);  
              mlistener.addEvent("SETREGISTERVALUE", "setRegisterValue", this);  
              mlistener.addEvent("REMOVEREGISTER", "removeRegisterValue", this);  
              mlistener.addEvent("RESETREGISTERNAME", "removeRegisterKey", this);  
              String event_name = event.eventname.substring(point_index + 1);
              result = mlistener.callComponent(event_name, event.data);
              } finally {
              mlistener.removeEvents();
              mdefaultlistener.removeEvents();
              }
              
              return result;
            } catch(Throwable exc) {Tools.printErrorStack(exc, "While loading plugin:");}
            } // END: plugin != null
        }
        // Names without a dot, unknown plugins and failed plugin calls all end here: the event is
        // marked dropped and its data is returned unchanged.
        event.isDropped = true;   
        return event.data;   
    } // END: reactOnAllEvents(MAWTEvent)
    
    /**
     * Static, so values are shared by all connections; keys are compared by their toString().
     */
    public static Object getRegisterValue(Object key) {
        if(key == null)return null;
        return registerTable.get((key.toString()));
    }
    
    /**
     * A null value removes the entry, and a null key is ignored.
     */
    public static void setRegisterValue(Object key, Object value) {
        if(key == null)return;
        if(value == null)registerTable.remove((key.toString()));
        else registerTable.put((key.toString()), value);
    }
    
    public static void setRegisterKey(Object key) {
        // The key is tied to the calling thread, so each thread has its own current key.
        if(key != null)registerKeys.put(Thread.currentThread(), key.toString());
        else registerKeys.remove(Thread.currentThread());
    }
    
    public static void setRegisterValue(Object value) {
        // Uses the current thread's key; with no key set, the null key makes this a no-op.
        setRegisterValue(registerKeys.get(Thread.currentThread()), value);
    }
    
    public static void removeRegisterKey(Object key) {
        // The argument is ignored; the calling thread's key is cleared.
        setRegisterKey(null);
    }
    
    public static void removeRegisterValue(Object key) {
        // Removes the value, because a null value means removal in setRegisterValue.
        setRegisterValue(key, null);
    }
    
    public String getHeaderField(String name) { // to allow a download to have special filename
        if(fileData != null) {
            // The table keys are lower-case, so the name is lower-cased; a header the handler did
            // not set gives null here, and the superclass is not asked.
            name = name.toLowerCase();
            return (String)fileData.get(name);
        }
       // Before a handler has set fileData, the superclass answers.
       return super.getHeaderField(name);
    } 
}
