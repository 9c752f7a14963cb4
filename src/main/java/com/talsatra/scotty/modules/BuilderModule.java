/*
 * Base builder module whose operations return neutral defaults: actions print a message or do
 * nothing, getters return null, and capability checks return false. The working parts are the two
 * default permission objects, the shared add-on table and getObjectToInsert, which picks the
 * stored object out of a configuration. initialize sets the ActualComponent register to null;
 * other modules read that register for the component being edited.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.scotty.Scotty;
import com.talsatra.scotty.ScottyPermissions;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

public class BuilderModule extends ScottyModule implements MouseListener {

  /**
   * Public output flags; no code here reads them.
   */
  public boolean shouldWriteHTML = false;
  public boolean shouldWriteJAR = false;

  /**
   * getAddonDataTable hands out this same table, so every caller shares and changes one instance.
   */
  protected Hashtable addonDataTable       = new Hashtable();

  /**
   * Both defaults are built with the same arguments but are separate objects.
   */
  protected ScottyPermissions defaultComponentPermissions = new ScottyPermissions("-",true,true);
  protected ScottyPermissions defaultEventPermissions     = new ScottyPermissions("-",true,true);

  @Override
  public void initialize(Scotty sc,String[] arg){
    super.initialize(sc,arg);
    // Register readers see null until a component is selected.
    sc.setScottyRegister("ActualComponent",null);
  }

  public void                 doCopy                      (){System.out.println("Nothing to copy!");}
  public void                 doCut                       (){System.out.println("Nothing to cut!");}
  public void                 doPaste                     (){System.out.println("Nothing to paste!");}
  public void                 addComponent                (MLayoutComponent comp){System.out.println(comp + " added");}
  /**
   * Returns null, as do getRootComponent, getMCFG, getCurrentMCFG and getCONF.
   */
  public MLayoutComponent     getActualComponent          (){return null;}
  public MLayoutComponent     getRootComponent            (){return null;}
  public Configuration        getMCFG                     (){return null;}
  public boolean              setMCFG                     (Configuration cfg){ return false;}
  /**
   * Operations that produce a result return a fixed message instead.
   */
  public String               insertMCFG                  (Configuration cfg){return "Nothing to insert in!";}
  public Configuration        getCurrentMCFG              (){return null;}
  public Configuration        getCONF                     (){return null;}
  public String               publish                     (String path){return "Nothing to publish!";}
  public void                 install                     (){}
  /**
   * All three capability checks return false, so callers see no insert, store or HTML support.
   */
  public boolean              canInsertMCFG               (){return false;}
  public boolean              canStoreMCFG                (){return false;}
  public boolean              canCreateHTML               (){return false;}
  public String               startBuilder                (){return "Nothing to start!";}
  public String               finalizeBuilder             (){return "Nothing to finalize!";}
  public void                 refreshBuilder              (){}
  public void                 setDebugMode                (boolean debug_mode){}
  public void                 setUsingEventsDisabled      (boolean events_off){}
  /**
   * Every mouse event is ignored.
   */
  public void                 mouseClicked                (MouseEvent e){}
  public void                 mousePressed                (MouseEvent e){}
  public void                 mouseReleased               (MouseEvent e){}
  public void                 mouseEntered                (MouseEvent e){}
  public void                 mouseExited                 (MouseEvent e){}
  public void                 collectComponentAbstractions(MLayoutComponent mlc,Vector all,int sx,int sy){}
  public void                 registerAllComponentsForEventViewing(EventViewer eviewer,MLayoutComponent mlc,int sx,int sy){}

//--- Other Methods ---

  public ScottyPermissions getDefaultComponentPermissions(){
    return defaultComponentPermissions;
  }


  public ScottyPermissions getDefaultEventPermissions(){
    return defaultEventPermissions;
  }

  /**
   * Returns the first non-null value in a fixed order: ApplLayout, then Layout, then Servlet; null
   * when none is set. For a file written by BeanImportModule, which holds only Layout, the Layout
   * value is returned.
   */
  protected Object getObjectToInsert(Configuration cfg){
    Object obj = cfg.get("ApplLayout");
    if(obj == null)
      obj = cfg.get("Layout");
    if(obj == null)
      obj = cfg.get("Servlet");
    return obj;
  }

  public Hashtable getAddonDataTable(){
    return addonDataTable;
  }
}
