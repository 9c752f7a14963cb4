/*
 * Contract for a processing module: it takes events through a connector, lists the events it
 * accepts, initializes from a configuration, and links to its wrapper.
 */
package com.talsatra.common.tnmcore;

import java.util.Vector;

public interface Module extends MProcessing{
  public boolean			 receiveMEvent(MEvent ev, Connector conn);
  public Vector                 getReceivableEvents();
  public ModuleWrapper           getParentModule();
  public void                    setParentModule(ModuleWrapper mw);
  public boolean                 initialize(Configuration conf);
  public String                  getModuleName();
}
