package com.talsatra.common.net;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.io.IOException;
import java.util.Hashtable;

/**
 *
 * A Invisible Plugin Socket Client
 *
 */
public class SocketClient extends MInvisiblePlugin implements Runnable {
    
    static final long serialVersionUID = -3268576886330907003L;
   
    protected static int TEXTCONNECT = 1;
    protected static int TNMCONNECT = 0;
    protected String[] commands = null;
    protected int port = 5000;
    protected String host = "localhost";
    protected int connecttype = 0;
    protected transient Socket mySocket = null;
    protected transient Object myInput = null;
    protected transient Object myOutput = null;
    protected transient Thread runner = null;
    protected transient String currentEvent = null;
    
    public SocketClient() {
        super();
    }
    
    public void setCommands(String commands) {
        this.commands = Tools.stringToArray(commands);
    }
    
    public String getCommands() {
        return Tools.arrayToString(commands,"\n");
    }
    
    /**
     * set socket connection type
     * @param ctype a integer that means a connection-type
     */
    public void setConnectionType(int ctype) {
        if (ctype == 1) {
            connecttype = 1;
        } else {
            connecttype = 0;
        }
    }
    
    /**
     * returns socket connection type
     * @return numeric representative for connection-type (TEXTCONNECT, TNMCONNECT)
     */
    public int getConnectionType() {
        return connecttype;
    }
    
    /**
     * gets socket-port
     * @return an integer that means the port number for socket-server
     */
    public int getPort(){
        return port;
    }
    
    /**
     * sets socket-port
     * @param port the port number for socket server
     */
    public void setPort(int port){
        this.port = port;
    }
    
    /**
     * gets socket-port as object
     * @return a integer-object that means port number for socket server
     */
    public Object getPortAsObject(){
        return new Integer(getPort());
    }
    
    /**
     * sets socket-port as object
     * @param port the port number as object for socket server
     */
    public void setPortAsObject(Object port){
        try {
            setPort(Integer.parseInt(port.toString()));
        } catch (Exception e){}
    }
    
    /**
     * gets the server to connect
     * @return the host name of the server-system (currently localhost)
     */
    public String getHost() {
        return host;
    }
    
    /**
     * sets the server to connect
     * @param host a host name to set
     */
    public void setHost(String host) {
        this.host = host;
    }
    
    /**
     * reaction for setting the host-name
     * @param host host-name as object
     * @return the object when setting host success, else null
     */
    public Object mreactSETHOST(Object host){
        if (host == null) return null;
        setHost(host.toString());
        return host;
    }
    
    /**
     * reaction for setting the port
     * @param port the port-name
     * @return passed port-object if success, else null
     */
    public Object mreactSETPORT(Object port){
        if (port == null) return null;
        setPortAsObject(port);
        return port;
    }
    
    /**
     * reaction for the connect event
     * @param nothing a dummy object
     * @return the dummy object
     */
    public Object mreactCONNECT(Object nothing){
        if (mySocket != null){
            mreact("SENDSTATUS","ALREADY CONNECTED");
            return nothing;
        }
        try {
            
            mySocket = new Socket(host,port);
            mySocket.setSoTimeout(30000);
            if (TEXTCONNECT == connecttype) {
                myOutput = new BufferedWriter(new OutputStreamWriter(mySocket.getOutputStream()));
                myInput = new BufferedReader(new InputStreamReader(mySocket.getInputStream()));
            } else {
                myOutput = new ObjectOutputStream(mySocket.getOutputStream());
                myInput = new ObjectInputStream(mySocket.getInputStream());
            }
            runner = new Thread(this,getName());
            runner.start();
            mreact("SENDSTATUS","OK"); 
            return nothing;
        }catch(Exception e){
            mreactDISCONNECT(null);
            mreact("SENDSTATUS","CONNECT ERROR");
            Tools.printErrorStack(e,"Error while connecting");
            return nothing;
        }
    }
    
    /**
     * disconnects from the socketserver, grace
     * @param name a dummy-object 
     * @return the dummy-object
     */
    public Object mreactDISCONNECT(Object name){
        if (mySocket != null){
            if (myInput instanceof InputStream) {
                try {
                    ((InputStream)myInput).close();
                } catch (Exception e) {}
                try {
                    ((OutputStream)myOutput).close();
                } catch (Exception e) {}
            } else {
                try {
                    ((Writer)myOutput).close();
                } catch (Exception e) {}
                try {
                    ((Reader)myInput).close();
                } catch (Exception e){}
            }
            try {
                mySocket.close();
            } catch(Exception e){}
            mySocket = null;
            myInput = null;
            myOutput = null;
            runner = null;
        }
        return name;
    }
    
    /**
     * reaction for setting the current event
     * @param name a ev-name
     * @return null
     */
    public Object mreactSETCURRENTEVENT(Object name){
        if (name != null) {
            currentEvent = name.toString();
        }
        return null;
    }
    
    /**
     * sends the current data to the current event
     * @param data sends the current data to server belongs the current-event
     * @return null
     */
    public Object mreactSENDCURRENTEVENT(Object data){
        sendEventInternal(currentEvent,data);
        return null;
    }
    
    /**
     * sends raw data to server
     * @param data raw data to send
     * @return null
     */
    public Object mreactSENDTEXT(Object data){
        System.err.println("SENDTEXT1 "+data);
        if (myOutput != null && data != null) {
            if (!(myOutput instanceof Writer)) {
                return null;
            }
            try {
                ((BufferedWriter)myOutput).write(data.toString());
                ((BufferedWriter)myOutput).flush();
            } catch (Exception e) {
                Tools.printError(e,"while sending text");
            }
            return null;
        } else return null;
    }
    
 
    /**
     * standard plugin react method. catches event names and look if the event is known. then it send the event to the socketserver
     * @param ev will be checked and send to server if the event is known
     */
    public void react(MAWTEvent ev) {
        int command_index = Tools.indexOf(commands,ev.eventname);
        if (command_index > -1) {
            try {
                sendEventInternal(ev.eventname, ev.data);
            } catch (Exception ex) {
                Tools.printError(ex,"while calling "+ev.eventname);
            }
        } else super.react(ev);
    }
    
    /**
     * overrides parents method to define the own events additional of the explicit defined
     * @return returns the event-names known to this plugin
     */
    public String[] getPluginEvents() {
        String[] other = super.getPluginEvents();
        String[] local = {"SENDSTATUS","EVENTOCCURED","EVENTDATAOCCURED","TEXTOCCURED","BROADCAST"};
        other = (String[]) Tools.concatenate(other,local);
        if (commands == null) return other;
        Tools.sortStrings(commands,0,commands.length-1);
        return (String[]) Tools.concatenate(other,commands);
    }

    protected void sendEventInternal(String ename,Object data) {
        if (mySocket != null && ename != null && data != null) {
            try {
            Hashtable htable = new Hashtable();
            htable.put("EVENT", ename);
            htable.put("DATA",data);
            ((ObjectOutputStream)myOutput).writeObject(htable);
            } catch (Exception ex) {
                Tools.printError(ex,"while calling "+ename);
            }
        }
    }
    
    /**
     * running method
     * receives complex objects from server and throws the received events with its given data
     */
    public void run() {
        while(runner == Thread.currentThread()) {
            try {
                if (myInput instanceof ObjectInputStream) {
                    Object data = ((ObjectInputStream)myInput).readObject();
                    try {
                        String eventname = ((Hashtable)data).get("EVENT").toString();
                        if (Tools.indexOf(commands,eventname) > -1) {
                            Object eventobject = ((Hashtable)data).get("DATA");
                            this.react(new MAWTEvent(this,eventname,eventname,
                            eventobject),eventobject);
                        } else { mreact("EVENTOCCURED",eventname); mreact("EVENTDATAOCCURED",data); }
                    } catch (Exception e) { mreact("EVENTOCCURED",null); mreact("EVENTDATAOCCURED",data); };
                } else {
                    String text = ((BufferedReader)myInput).readLine();
                    if (text == null) {
                        if (runner == Thread.currentThread()) mreactDISCONNECT(null);
                        break;
                    }
                    mreact("TEXTOCCURED",text);
                }
            } catch (SocketTimeoutException e) {
            } catch (IOException e) {
                if (runner == Thread.currentThread()) mreactDISCONNECT(null);
                break;
            } catch (Exception e) {
            }
        }
    }
    
}
