package com.talsatra.common.net;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.io.Serializable;
import java.rmi.Naming;

/**
 * RMI Client Plugin.
 */
public class RMIClient
    extends MInvisiblePlugin {
  /**
   * serialVersionUID
   */
  static final long serialVersionUID = 2182032612876966693L;
  /**
   * List of handled commands
   */
  protected String[] commands = null;
  /**
   * Port to be used
   */
  protected int port = 1099;

  /**
   * RMI Serviceobject
   */
  protected transient RMIServiceInterface serviceobject = null;
  /**
   * Host reference
   */
  protected String host = "localhost";
  /**
   * Connection id set at the service on connect
   */
  protected String connectionid = "";

  /**
   * Constructor
   */
  public RMIClient() {}

  /**
   * Sets the commands for this plugin
   */
  public void setCommands(String commands) {
    this.commands = Tools.stringToArray(commands);
  }

  /**
   * Returns the current commands
   */
  public String getCommands() {
    return Tools.arrayToString(this.commands, "\n");
  }

  /**
   * Called from editor
   */
  public int getRegistryPort() {
    return this.port;
  }

  public void setRegistryPort(int port) {
    this.port = port;
  }

  /**
   * To be called in headless environments
   */
  public Object getRegistryPortAsObject() {
    return new Integer(this.port);
  }

  public void setRegistryPortAsObject(Object port) {
    try {this.port = Integer.parseInt(port.toString());} catch (Exception e) {}
  }

  /**
   * Defines a connection id
   */
  public void setConnectionID(String id) {
    this.connectionid = (id == null) ? "" : id.trim();
  }

  /**
   * Returns the current connection id
   */
  public String getConnectionID() {
    return this.connectionid;
  }

  /**
   * The host of the RMI registry
   */
  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Connects to the RMI service
   * Responding to CONNECT
   */
  public Object mreactCONNECT(Object name) {
    if (this.serviceobject != null) {
      return "ALREADY CONNECTED";
    }
    int configuredport = this.port;
    boolean rundone = false;
    while (!rundone) {
      try {
        this.serviceobject = (RMIServiceInterface) Naming.lookup("rmi://" +
            this.host + ":" + this.port + "/" + name);
        if (this.connectionid.trim().length() == 0) {
          rundone = true;
        }
        else {
          // a service that already carries this id is taken: the next port is tried
          if (!this.serviceobject.getID().equals(this.connectionid)) {
            this.serviceobject.setID(this.connectionid);
            rundone = true;
          }
          else {
            this.port++;
          }
        }
      }
      catch (java.rmi.NotBoundException e) {
        Tools.printError(e, "can't start on port " + this.port + ". Try next");
        this.port++;
      }
      catch (Exception e) {
        Tools.printError(e, "can't connect on port " + this.port);
        this.port = configuredport;
        this.serviceobject = null;
        return null;
      }
    }
    return "CONNECTED:" + this.port;
  }

  /**
   * Disconnects from the RMI
   */
  public Object mreactDISCONNECT(Object name) {
    try {
      if ( (this.connectionid.trim().length() > 0) &&
          (this.serviceobject.getID().equals(this.connectionid))) {
        this.serviceobject.setID("");
      }
    }
    catch (Exception e) {}
    this.serviceobject = null;
    return name;
  }


  /**
   * The event name sent by SENDCURRENTEVENT
   */
  protected transient String currentEvent;

  public Object mreactSETCURRENTEVENT(Object name) {
    if (name != null) {
      currentEvent = name.toString();
    }
    return null;
  }

  public Object mreactSENDCURRENTEVENT(Object data) {
    if ( (this.currentEvent == null) || (this.serviceobject == null)) {
      return null;
    }
    try {
      return serviceobject.sendDynamicEvent(currentEvent, (Serializable) data);
    }
    catch (Exception e) {
      Tools.printError(e, "CAN'T DO SENDCURRENTEVENT");
    }
    return null;
  }

  /**
   * Overwritten reaction
   */
  public void react(MAWTEvent ev) {
    if ( (this.commands == null) ||
        (this.serviceobject == null)) {
      super.react(ev);
      return;
    }
    for (int i = 0; i < this.commands.length; i++) {
      if (ev.eventname.equals(this.commands[i])) {
        try {
          Object res = this.serviceobject.sendEvent(ev.eventname,
              (Serializable) ev.data);
          this.react(ev, res);
          ev.data = res;
        }
        catch (Exception e) {
          Tools.printError(e, "while calling " + ev.eventname);
        }
        return;
      }
    }
    super.react(ev); // not a command: DISCONNECT and the other own events
  }

  /**
   * Return the PLUGINEVENTNAMES
   */
  public String[] getPluginEvents() {
    String[] other = super.getPluginEvents();
    if (this.commands == null) {
      return other;
    }
    else {
      Tools.sortStrings(this.commands, 0, this.commands.length - 1);
      return (String[]) Tools.concatenate(other, this.commands);
    }
  }
}
