/*
 * Declares the remote calls a client can make on a served plugin: forward an event with its data,
 * send a two-step dynamic event, and read or set a connection id.
 */
package com.talsatra.common.net;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RMIServiceInterface
  extends Remote {
  public Serializable sendEvent(String eventname, Serializable data) throws
      RemoteException ;
  public Serializable sendDynamicEvent(String eventname, Serializable data) throws
      RemoteException ;
  public String getID() throws RemoteException;
  public void setID(String id) throws RemoteException;
}
