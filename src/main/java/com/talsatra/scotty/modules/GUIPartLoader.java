/*
 * Loads a GUI part and places it in the workspace at a position given by the module arguments;
 * registerMLayoutComponent supplies the component, after which addGUIPart and removeGUIPart show
 * or hide it.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyWorkArea;

import java.awt.Component;

public class GUIPartLoader extends ScottyComponentLoader
{

  protected Component  guipart = null;
  protected String    workspacename="";
  /**
   * The part goes west unless the sixth argument names another position.
   */
  protected String    guipartposition = ScottyWorkArea.SWA_WEST;

  public void initialize(Scotty sc, String[] arg)
  {
    // The name given to the component is the seventh argument when present, otherwise the first;
    // it is set before the superclass initializes.
    if(arg.length > 6) workspacename = arg[6];
    else               workspacename = arg[0];
    super.initialize(sc,arg);
    if(arg.length > 5)
    {
      // Matching ignores case, and any value other than center, west, east or north means south.
      if(arg[5].equalsIgnoreCase("center")) guipartposition = ScottyWorkArea.SWA_CENTER;
      else if(arg[5].equalsIgnoreCase("west")) guipartposition = ScottyWorkArea.SWA_WEST;
      else if(arg[5].equalsIgnoreCase("east")) guipartposition = ScottyWorkArea.SWA_EAST;
      else if(arg[5].equalsIgnoreCase("north")) guipartposition = ScottyWorkArea.SWA_NORTH;
      else guipartposition = ScottyWorkArea.SWA_SOUTH;

      
    }
  }
  
  public void removeGUIPart()
  {
    // Both add and remove do nothing until a component has been registered.
    if(guipart == null) return;
    scotty.removeGUIPart(guipart);
  }
  
  public void addGUIPart()
  {
    if(guipart == null) return;
    scotty.addGUIPart(guipart,guipartposition);
  }
  
  
  /**
   * The component must be an MVisibleComponent; its internal AWT component becomes the GUI part. A
   * failed cast is caught and printed, leaving any earlier part in place.
   */
  public void registerMLayoutComponent(MLayoutComponent mlc)
  {
    try
    {
      guipart = ((MVisibleComponent)mlc).getInternalComponent();
      mlc.setName(workspacename);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  
}
