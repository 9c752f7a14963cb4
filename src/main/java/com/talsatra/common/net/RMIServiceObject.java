/*
 * Exported RMI object that hands every remote call to the plugin passed to its constructor and
 * holds a connection id that clients read and set; with no plugin, both send methods return null.
 */
package com.talsatra.common.net;

import com.talsatra.common.awt.MInvisiblePlugin;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * RMI service object passing the calls
 * on to the server plugin
 */
public class RMIServiceObject
    extends UnicastRemoteObject
    implements RMIServiceInterface {
  protected transient MInvisiblePlugin server;
  protected String connectionid = "";

  public RMIServiceObject() throws RemoteException {
  }

  public RMIServiceObject(MInvisiblePlugin server) throws
      RemoteException {
    this.server = server;
  }

  public void setID(String id) {
    this.connectionid = id;
  }
  public String getID() {
    return this.connectionid;
  }
  public Serializable sendEvent(String eventname, Serializable data) {
    if (server != null) {
      return (Serializable) server.mreact(eventname,data);
    }
    else {
      return null;
    }
  }
  /**
   * Delivers the name and then the data as two plugin events in that order; only the reply to the
   * data event goes back to the caller.
   */
  public Serializable sendDynamicEvent(String eventname, Serializable data) {
    if (server != null) {
      server.mreact("SENDCURRENTEVENTNAME",eventname);
      return (Serializable) server.mreact("SENDCURRENTEVENTDATA",data);
    }
    else {
      return null;
    }
  }
}
