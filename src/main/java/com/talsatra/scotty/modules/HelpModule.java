/*
 * Adds a Help menu with an About entry, which shows a message box through the "MessageDialog"
 * module, and keeps three path arguments.
 */
package com.talsatra.scotty.modules;

import com.talsatra.scotty.Scotty;

public class HelpModule extends ScottyModule
{
  private String browser = null;
  private String manual  = null;
  private String docviewer = null;

  public void initialize(Scotty sc, String[] arg)
  { 
    super.initialize(sc,arg);
    
    sc.registerMenuItem("Scotty.Menu.Help\nScotty.Menu.Help.About"           ,true, 0,          this,getCommandHandler("showAbout"),-1);
    // The arguments must hold at least four entries, or indexing fails during initialization.
    browser=arg[1];
    manual =arg[2];
    docviewer=arg[3];
  }
  
  public void showAbout()
  {
    DialogModule dm = (DialogModule) scotty.getModule("MessageDialog");
    dm.showMessageBox("Acme Example Company", "Acme Example Company");
  }


}
