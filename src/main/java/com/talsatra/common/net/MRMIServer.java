package com.talsatra.common.net;

import com.talsatra.common.awt.MInvisiblePlugin;
import com.talsatra.common.tnmcore.Tools;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * RMI Server Implementation for TNMApplications
 */
public class MRMIServer
    extends MInvisiblePlugin {
  /**
   * serialVersionUID
   */
  static final long serialVersionUID = -4281228266656813017L;
  /**
   * List of handled commands
   */
  protected String[] commands = null;
  /**
   * Port to be used
   */
  protected int port = 1099;
  /**
   * Defines if we start an own
   * registry (true) or if we want to
   * use an already active registry.
   */
  protected boolean startregistry = true;

  /**
   * the own local registry
   */
  private transient Registry myRegistry = null;

  /**
   * RMI Serviceobject
   */
  protected transient RMIServiceObject serviceobject = null;

  /**
   * Constructor
   */
  public MRMIServer() {}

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

  public void setOwnRegistryEnabled(boolean start) {
    this.startregistry = start;
  }

  public boolean isOwnRegistryEnabled() {
    return this.startregistry;
  }

  /**
   * Start the RMI implementation
   * Responding to STARTRMI
   */
  public Object mreactSTARTRMI(Object name) {
    try {
      if (this.startregistry) {
        boolean rundone = false;
        while (!rundone) {
          try {
            this.myRegistry = LocateRegistry.createRegistry(this.port);
            rundone = true;
            Tools.printInfo(this,"RMI-Registry started on port "+this.port);
          }
          catch (Exception e) {
            if (!(e instanceof java.rmi.server.ExportException)) {
              throw e;
            }
            Tools.printInfo(this,"Port "+this.port+" already bound. Trying next ..");
            this.port++;
          }
        }
      }
      this.serviceobject = new RMIServiceObject(this);
      Naming.rebind("rmi://localhost:" + this.port + "/" + name.toString(),
                    serviceobject);
    }
    catch (Exception e) {
      Tools.printError(e,"Can't STARTRMI");
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Return the PLUGINEVENTNAMES
   */
  public String[] getPluginEvents() {
    String[] other = super.getPluginEvents();
    String[] newevents = {"SENDCURRENTEVENTNAME","SENDCURRENTEVENTDATA"};
    other = (String[]) Tools.concatenate(other,newevents);
    if (this.commands == null) {
      return other;
    }
    else {
      Tools.sortStrings(this.commands, 0, this.commands.length - 1);
      return (String[]) Tools.concatenate(other, this.commands);
    }
  }
}
