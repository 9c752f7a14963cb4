/*
 * Runs a server-socket plugin that hands client messages to the plugin's event system and sends
 * replies back. SERVERSTART binds a ServerSocket and starts a connector thread, and run() serves
 * as both the connector and each per-connection worker, told apart by comparing the current thread
 * with runner. Workers share socketTable with the connector, BROADCAST and SERVERSTOP. In text
 * mode each received line becomes a TEXTRECEIVED event whose result is written back. In object
 * mode each Hashtable with EVENT and DATA keys is dispatched and returned with DATA replaced by
 * the result.
 */
package com.talsatra.common.net;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * A Invisible Plugin Socket Server
 *
 */
public class SocketServer extends MInvisiblePlugin implements Runnable {
    
    static final long serialVersionUID = -3389665359818521177L;
    /**
     * setConnectionType maps 1 to TEXTCONNECT and any other value to TNMCONNECT, so connecttype
     * only ever holds 0 or 1.
     */
    protected static int TEXTCONNECT = 1;
    protected static int TNMCONNECT = 0;
    protected String[] commands = null;
    protected int port = 5000;
    protected int connecttype = 0;
    protected transient ServerSocket mySocket = null;
    protected transient Thread runner = null;
    /**
     * Keys are worker Thread objects and values are Object[3] arrays: [0] the accepted Socket, [1]
     * the reader or ObjectInputStream, [2] the writer or ObjectOutputStream. Slots 1 and 2 stay
     * null until the worker has built its streams, and the table is only created when the first
     * connection is accepted.
     */
    protected transient Hashtable socketTable = null;

    
    public SocketServer() {
        super();
    }
    
    public void setCommands(String commands) {
        this.commands = Tools.stringToArray(commands);
    }
    
    public String getCommands() {
        return Tools.arrayToString(commands,"\n");
    }

    /**
     * sets the connection-type for this server socket
     * @param ctype a integer that means the connection-type @(see TEXTCONNECT, TNMCONNECT)
     */
    public void setConnectionType(int ctype) {
        if (ctype == 1) {
            connecttype = 1;
        } else {
            connecttype = 0;
        }
    }
    
    public int getConnectionType() {
        return connecttype;
    }
    
    public int getPort() {
        return port;
    }
    
    public void setPort(int port) {
        this.port = port;
    }
    
    public Object getPortAsObject() {
        return new Integer(getPort());
    }
    
    public void setPortAsObject(Object port) {
        try {
            // A non-numeric value such as "abc", or a null, throws inside the try and leaves the
            // port unchanged.
            setPort(Integer.parseInt(port.toString()));
        } catch (Exception e){}
    }
    
    public Object mreactSETPORT(Object port) {
        if (port==null) return null;
        setPortAsObject(port);
        return port;
    }
    
    public Object mreactBROADCAST(Object data) {
        if (socketTable != null) {
            Enumeration tenum = socketTable.elements();
            while (tenum.hasMoreElements()) {
                // Slot 2 may still be null for a worker that has not built its streams yet;
                // synchronizing on null then throws inside outputEventObject, where the error is
                // printed and the loop goes on.
                Object val[] = (Object[])tenum.nextElement();
                outputEventObject(val[2],"BROADCAST",data);
            }
            return data;
        } else return data;
    }

    protected void outputEventObject(Object outStream, String eventname, Object data) {
        try {
            // Workers lock the same stream object when they reply, so a broadcast and a reply
            // never interleave their bytes.
            synchronized (outStream) {
            if (outStream instanceof BufferedWriter) {
                ((BufferedWriter)outStream).write(data==null?"":data.toString());
                ((BufferedWriter)outStream).newLine();
                ((BufferedWriter)outStream).flush();
            } else {
                Hashtable ht = new Hashtable();
                ht.put("EVENT",eventname);
                // Hashtable rejects null values, so a null payload is sent as a table with only
                // the EVENT key.
                if (data != null) {
                    ht.put("DATA",data);
                }
                ((ObjectOutputStream)outStream).writeObject(ht);
                ((ObjectOutputStream)outStream).flush();
            }
            }
        } catch (Exception e){
            Tools.printError(e,"Can't write event-data to stream (broadcast)");
        }
    }

    public Object mreactSERVERSTART(Object nothing) {
        if (mySocket != null){
            mreact("STATUS","ALREADY CONNECTED");
            return nothing;
        }
        try {
            // If binding fails, for example because the port is in use, mySocket stays null and
            // SERVERSTART can be called again.
            mySocket = new ServerSocket(port);
        } catch (Exception e) {
            Tools.printErrorStack(e,"error while starting server");
            return nothing;
        }
        runner = new Thread(this,getName()+".Connector");
        runner.start();
        return nothing;
    }
    
    public Object mreactSERVERSTOP(Object name) {
        if (mySocket != null) {
            Thread connector = runner;
            // Clearing runner first makes the accept loop's condition false; closing the listener
            // then makes the blocked accept throw, so join returns once the connector has left its
            // loop.
            runner = null;
            try {
                mySocket.close();
                connector.join();
                // If no client ever connected, socketTable is null and the exception skips to the
                // catch, yet mySocket is still reset below.
                Enumeration tenum = socketTable.elements();
                while (tenum.hasMoreElements()) {
                    ((Socket)((Object[])tenum.nextElement())[0]).close();
                }
                // Emptying the table makes each worker's loop condition fail, and the socket
                // closes above make their blocking reads throw.
                socketTable.clear();
            } catch (Exception e) {}
            mySocket = null;
        }
        return name;
    }
    
    public void run() {
        // Only the connector thread equals runner; every worker thread falls through to the else
        // branch.
        if (runner == Thread.currentThread()) {
            // connector thread: accepts connections and starts a worker per connection
            while (runner == Thread.currentThread()) {
                try {
                    Socket conn = mySocket.accept();
                    if (socketTable == null)
                        socketTable = new Hashtable();
                    Thread nthread = new Thread(this,getName()+".Worker");
                    // The entry is stored before the worker starts, so its lookup by current
                    // thread finds the socket.
                    socketTable.put(nthread,new Object[]{conn,null,null});
                    nthread.start();
                } catch (Exception e){
                }
            }
        } else {
            try {
                Socket conn = (Socket)(((Object[])socketTable.get(Thread.currentThread()))[0]);
                try {
                    if (connecttype == TEXTCONNECT) {
                        BufferedWriter myOutput = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                        BufferedReader myInput = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        Object[] info = (Object[])socketTable.get(Thread.currentThread());
                        info[1] = myInput;
                        info[2] = myOutput;
                        while(socketTable.get(Thread.currentThread()) != null) {
                            String line = myInput.readLine();
                            if (line == null) break;
                            // The TEXTRECEIVED result becomes the reply line; a null result sends
                            // an empty line.
                            Object res = mreact("TEXTRECEIVED",line);
                            synchronized (myOutput) {
                                myOutput.write(res==null?"":res.toString());
                                myOutput.newLine();
                                myOutput.flush();
                            }
                        }
                        
                    } else {
                        ObjectOutputStream myOutput = new ObjectOutputStream(conn.getOutputStream());
                        // The stream header is flushed before the ObjectInputStream is built,
                        // because that constructor blocks until it reads the peer's header; if
                        // both ends waited for input first, neither would proceed.
                        myOutput.flush();
                        ObjectInputStream myInput  = new ObjectInputStream(conn.getInputStream());
                        System.err.println("connection started");
                        Object[] info = (Object[])socketTable.get(Thread.currentThread());
                        info[1] = myInput;
                        info[2] = myOutput;
                        while(socketTable.get(Thread.currentThread()) != null) {
                            Object data = myInput.readObject();
                            Object res = null;
                            try {
                                String eventname = ((Hashtable)data).get("EVENT").toString();
                                if (Tools.indexOf(commands,eventname) > -1) {
                                    Object eventobject = ((Hashtable)data).get("DATA");
                                    MAWTEvent event = new MAWTEvent(this,eventname,eventname,eventobject);
                                    this.react(event,eventobject);
                                    // Handlers called through react may replace event.data, and
                                    // that value is what goes back to the client.
                                    res = event.data;
                                } else {
                                    mreact("EVENTOCCURED",eventname);
                                    res = mreact("EVENTDATAOCCURED",data);
                                }
                            } catch (Exception e) { mreact("EVENTOCCURED",null); res = mreact("EVENTDATAOCCURED",data); };
                            try {
                                // The reply reuses the incoming table with DATA replaced or
                                // removed. If the message was not a Hashtable, the cast throws and
                                // no reply is sent.
                                if (res == null ) ((Hashtable)data).remove("DATA"); else ((Hashtable)data).put("DATA",res);
                                synchronized (myOutput) {
                                    myOutput.writeObject(data);
                                    myOutput.flush();
                                }
                            } catch (Exception e) {}
                        }
                    }
                } catch (Exception e) { }
                // Reached after end of stream, a read error or the table being cleared; the entry
                // is removed so BROADCAST no longer targets this connection.
                socketTable.remove(Thread.currentThread());
                conn.close();
            } catch (Exception e1) { }
        }
    }
    
    public String[] getPluginEvents() {
        String[] ev = {"EVENTOCCURED","EVENTDATAOCCURED","TEXTRECEIVED","STATUS"};
        String[] other = super.getPluginEvents();
        // Sorting happens in place, so getCommands afterwards returns the commands in sorted
        // order.
        if (commands!=null)
            Tools.sortStrings(commands, 0, commands.length - 1);
        other = (String[]) Tools.concatenate(other, commands);
        other = (String[]) Tools.concatenate(other, ev);
        return other;
    }
}
