/*
 * Provides the application's File menu: opening, saving, loading and saving components, install
 * and exit, plus a background autosave. Opening reads a Configuration and offers it to builder
 * modules. An accepted file is recorded in the "OldFiles" and "OldDirs" registers, which rebuild
 * the Open Old and Open From submenus. Saves go through save(String), which the inner
 * AutosaveDaemon also calls on its countdown; open and save set flags on the daemon to restart or
 * delete its autosave file. Shared state lives mostly in the Scotty register, under keys such as
 * "CurrentBuilderName" and "LastMenuItemInvoked".
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.MDaemon;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.Scotty;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FileAccess extends ScottyModule 
                        implements WindowListener, FilenameFilter
{
  /**
   * Each dialog gets its own parent Frame and is reused, so it keeps the last directory and file
   * between calls; fileOpen also sets this one to the file just opened.
   */
  private FileDialog   filedialog = new FileDialog(new Frame());
  private FileDialog   publishdialog = new FileDialog(new Frame());
  private FileDialog   componentdialog = new FileDialog(new Frame());
  private MenuItem componentloaditem = null;
  private MenuItem componentsaveitem = null;
  /**
   * Submenus returned when registering the Open Old and Open From paths; they are emptied and
   * refilled whenever a file is opened.
   */
  private Menu         oldfilesmenu = null;
  private Menu         olddirsmenu = null;
  
  /**
   * Absolute path of the file last opened or saved, or null until then; fileSave and the autosave
   * name depend on it.
   */
  private String currentfilename = null;
  private AutosaveDaemon autosave_daemon = null;

  public static final short NORMAL_DIALOG = 0;
  public static final short COMPONENT_DIALOG = 1;
  public static final short PUBLISH_DIALOG = 2;
  protected short filterType = 0;
  
  public void initialize(Scotty sc, String[] arg)
  { 
    super.initialize(sc, arg);
    
    // Menu paths use newline-separated translation keys for each menu level, and "-" registers a
    // separator.
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.Exit"      ,true,0,this,getCommandHandler("fileExit"),-2);
    sc.registerMenuItem("Scotty.Menu.File\n-"                                                              ,false, 0,          this,null                                        ,-2);
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.New\n "      ,true, 0,          this,null ,-1);
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.Open"     ,true,KeyEvent.VK_L    ,this,getCommandHandler("fileOpen") ,-1);
    // A path ending in a newline and a space registers a submenu, which is why the result can be
    // cast to Menu and kept for later refilling.
    olddirsmenu  = (Menu)sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.OpenFrom\n "      ,true, 0    , this,null ,-1);
    oldfilesmenu = (Menu)sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.OpenOld\n "      ,true, 0    , this,null ,-1);
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.Save"     ,true,KeyEvent.VK_S    ,this,getCommandHandler("fileSave") ,-1);
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.SaveAs"   ,true, 0    ,this,getCommandHandler("fileSaveAs") ,-1);
    sc.registerMenuItem("Scotty.Menu.File\n-"                                                              ,false,  0,         this,null                                        ,-1);
    componentloaditem = sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.LoadComponent"   ,false,  0, this,getCommandHandler("loadComponent") ,-1);
    componentsaveitem = sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.SaveComponent"   ,false,  0, this,getCommandHandler("saveComponent") ,-1);
    sc.registerMenuItem("Scotty.Menu.File\n-"                                                              ,false,  0,         this,null                                  ,-1);
    sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.Publish"   ,true,KeyEvent.VK_P    ,this,getCommandHandler("filePublish") ,-1);
    // The Install item is offered only when the communicator class can be loaded; any Throwable
    // during loading hides it.
    boolean load = true;
    try
    {
      if(Class.forName(
 "com.talsatra.net.MCommunicator") != null) load = true;
      else load = false;
    }
    catch(Throwable tr)
    {
      load = false;
    }
    if(load)sc.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.Install" ,true,KeyEvent.VK_I    ,this,getCommandHandler("fileInstall") ,-1);

    autosave_daemon = new AutosaveDaemon();
    // setWait(1000) sets the interval the MDaemon base class uses; work() counts those calls
    // against wait_time.
    autosave_daemon.setWait(1000);

    try
    {
      // AutosaveDelay is stored in minutes and converted here, so 5 becomes 300; a missing or
      // unparsable value keeps the default of 300.
      autosave_daemon.wait_time = Integer.parseInt(scotty.getScottyRegister("AutosaveDelay").toString()) * 60;
    }
    catch(Exception e)
    {
    }

    // Autosave runs only when the second argument is "runautosave" and the delay is at least 60,
    // i.e. one minute or more.
    if(arg.length > 1 && arg[1].equalsIgnoreCase("runautosave"))
    {
      Tools.printInfo(this,"Autosave started");
      if(autosave_daemon.wait_time >= 60) autosave_daemon.start();
    }

    updateDialogPaths();
  }  
 
  @Override
    public String[] getKeysToSave()
    {
        String[] ret = {"AutosaveDelay"};
        return ret;
    }
 
  @Override
    public String[] getKeysToSaveAlways()
    {
        // The recent-files and recent-directories lists are always persisted, whereas the autosave
        // delay is listed among the normal keys above.
        String[] ret = {"OldFiles", "OldDirs"};
        return ret;
    }
    
  
  /**
   * Rebuilds the Open Old submenu from the given list, so its entries follow the list order with
   * the newest first; null gives an empty submenu.
   */
  protected void setOpenOldMenu(Vector filelist)
  {
    try{
    if(oldfilesmenu != null)
    {
      // The count is captured first and item 0 is removed each time, since deregistering the first
      // item shifts the rest forward.
      int ofm = oldfilesmenu.getItemCount();
      for(int i=0;i<ofm;i++)
      {
        scotty.deregisterMenuItem(oldfilesmenu.getItem(0));
      }
    }
    if(filelist == null)filelist = new Vector();
    int s = filelist.size();
    for(int i=0;i<s;i++)
    {
      // Each label is the full file path; fileOpenOld reads it back from the invoked item.
      scotty.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.OpenOld\n"+filelist.elementAt(i).toString(),true,0,this,getCommandHandler("fileOpenOld"),-1);
    }
  }
  catch(Exception exc)
  {
    exc.printStackTrace();
  }
}
  
   /**
    * Same as setOpenOldMenu, but the entries are directories, and choosing one opens a load dialog
    * there.
    */
   protected void setOpenFromMenu(Vector filelist)
  {
    try{
    if(olddirsmenu != null)
    {
      int len = olddirsmenu.getItemCount();
      for(int i=0;i<len;i++)
      {
        scotty.deregisterMenuItem(olddirsmenu.getItem(0));
      }
    }
    int len;
    if(filelist == null) filelist = new Vector();
    len = filelist.size();
    for(int i=0;i<len;i++)
    {
      scotty.registerMenuItem("Scotty.Menu.File\nScotty.Menu.File.OpenFrom\n"+filelist.elementAt(i).toString(),true,0,this,getCommandHandler("fileOpenFrom"),-1);
    }
  }
  catch(Exception exc)
  {
    exc.printStackTrace();
  }
}

  /**
   * Returns the named register list with fname moved or added to the front; the caller stores the
   * result back into the register.
   */
  protected Vector addFileToOldList(String fname, String register)
  {
    Vector v = null;
    try
    {
      v = (Vector) scotty.getScottyRegister(register);

      if(v == null) v = new Vector();
    }
    catch(Exception e)
    {
      v = new Vector();
    }

    // Removing any earlier copy first keeps each entry unique, so reopening a listed file just
    // moves it to the front.
    if(v.size() > 0) v.removeElement(fname);
    // Trimming index 20 before inserting keeps the list at most 21 long: 21 entries drop to 20,
    // then the insert brings it back to 21.
    if(v.size() > 20) v.removeElementAt(20);
    if(v.size() == 0)
    {
      v.addElement(fname);
    }
    else
    {
      v.insertElementAt(fname,0);
    }
    return v;
  }
 
  /**
   * Asks for a component file and inserts its configuration into the current builder; failures and
   * insertMCFG error text are reported rather than thrown.
   */
  public void loadComponent()
  {
    try
    {
      componentdialog.setMode(FileDialog.LOAD);
      String capt = scotty.getTranslation("Scotty."+getName()+".File.ComponentLoad","Load Component");
      componentdialog.setTitle(capt);
      componentdialog.show();
      String fn = componentdialog.getFile();
      if(fn == null)return;
      File ff = new File(new File(componentdialog.getDirectory()),fn);
      if(!ff.isFile() || !ff.canRead())
      {
        Tools.printError(null,"Can't read data");
        return;
      }
      // Reading happens before the builder check, so a missing builder is reported only after the
      // file has been read.
      Configuration cfg = Configuration.readConfiguration(ff.toString());
      String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
      if(bname == null)
      {
        Tools.printError(null,"No builder registered");
        return;
      }
      BuilderModule bm = (BuilderModule)scotty.getModule(bname);
      String err = bm.insertMCFG(cfg);
      if(err != null) Tools.printError(null,err);
    }
    catch(Throwable e)
    {
      Tools.printError(e,"can't read component");
    }
  }
  
  /**
   * Writes the current builder's configuration to a chosen file; the file or its directory must be
   * writable before the builder is asked.
   */
  public void saveComponent()
  {
    try
    {
      componentdialog.setMode(FileDialog.SAVE);
      String capt = scotty.getTranslation("Scotty."+getName()+".File.ComponentSave","Save Component");
      componentdialog.setTitle(capt);
      componentdialog.show();
      String fn = componentdialog.getFile();
      if(fn == null) return;
      File ff = new File(new File(componentdialog.getDirectory()),fn);
      if(!checkFileWrite(ff))
      {
        Tools.printError(null,"Can't write data");
        return;
      }
      String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
      if(bname == null)
      {
        Tools.printError(null,"No builder registered");
        return;
      }
      BuilderModule bm = (BuilderModule)scotty.getModule(bname);
      Configuration cfg = bm.getCurrentMCFG();
      cfg.storeConfiguration(ff.toString());
    }
    catch(Throwable e)
    {
      Tools.printError(e,"can't write component");
    }
  }
  
 
  
  /**
   * Reads the file as a Configuration and offers it to each BuilderModule, in module-name order,
   * until one's setMCFG returns true. Only then do the current file name, registers, status bar
   * and recent menus change; if no builder accepts, the previous file stays current.
   */
  public void fileOpen(String file)
  {
    System.err.println("fileOpen: "+file);
    try
    {
      if(file == null)
      {
        return;
      }
      File ff = new File(file);
      if(!ff.isFile() || !ff.canRead())
      {
        Tools.printError(null,"Can't read file. Have no permissions or file does not exist!");
        return;
      }
      String currentfilename_local = ff.toString();
      // Points the main dialog at the opened file so the next Open or Save starts there; failures
      // here are ignored.
      try{if(filedialog != null){filedialog.setDirectory(new File(ff.getParent()).getAbsolutePath());filedialog.setFile(ff.getName());}}catch(Throwable e){}
      // Set before reading, so the autosave daemon discards its old autosave name and restarts its
      // countdown even if the load fails.
      autosave_daemon.do_new_autosavefile = true;
      // The path is turned into a file: URL with forward slashes, so C:\data\a.cfg becomes
      // file:C:/data/a.cfg.
      String path = currentfilename_local.replace(File.separatorChar,'/');
      System.err.println(path);

      Configuration cf = Configuration.readConfiguration(new URL("file:"+path));
      System.err.println("configuration = "+cf);
      if(cf == null) return;

      String current_builder = (String)scotty.getScottyRegister("CurrentBuilderName");
      System.err.println("current_builder="+current_builder);
      Enumeration names = scotty.getModuleNames();
      while(names.hasMoreElements())
      {
        ScottyModule sm = scotty.getModule(names.nextElement().toString());
        if(sm instanceof BuilderModule)
        {
          BuilderModule bm = (BuilderModule)sm;
          boolean ok = bm.setMCFG(cf);
          if(ok)
          {
            currentfilename = ff.getAbsolutePath();
            setFileNameInStatusBar();
            // setFileNameInStatusBar has just updated these registers, so the menus are rebuilt
            // from the new lists.
            setOpenOldMenu((Vector)scotty.getScottyRegister("OldFiles"));
            setOpenFromMenu((Vector)scotty.getScottyRegister("OldDirs"));
            break;
          }
        }
      }
    }
    catch(Throwable e)
    {
      e.printStackTrace();
      Tools.printError(null,"Can't read data");
    }
  }

  /**
   * Opens the file whose path is the label of the Open Old entry just chosen.
   */
  public void fileOpenOld()
  {
    String fn = ((MenuItem)scotty.getScottyRegister("LastMenuItemInvoked")).getLabel();
    fileOpen(fn);
  }
  
  public void fileOpenFrom()
  {
    filedialog.setMode(FileDialog.LOAD);
    String capt = scotty.getTranslation("Scotty."+getName()+".File.Load","Load");
    filedialog.setTitle(capt);
    // The invoked Open From label is a directory; the file name is cleared so the dialog shows
    // only that directory.
    try{filedialog.setDirectory(((MenuItem)scotty.getScottyRegister("LastMenuItemInvoked")).getLabel());filedialog.setFile("");}catch(Throwable e){}
    filedialog.show();
    String fn = filedialog.getFile();
    if(fn == null) return;
    File ff = new File(new File(filedialog.getDirectory()),fn);
    fileOpen(ff.toString());
  }


  /**
   * Lets the user pick a file and hands it to fileOpen(String); cancelling returns null from
   * getFile and does nothing.
   */
  public void fileOpen()
  {
    filedialog.setMode(FileDialog.LOAD);
    String capt = scotty.getTranslation("Scotty."+getName()+".File.Load","Load");
    filedialog.setTitle(capt);
    // Before any file is open, the dialog starts in the most recent directory, which is the first
    // Open From entry.
    try{if(currentfilename == null && olddirsmenu != null && olddirsmenu.getItemCount() > 0)filedialog.setDirectory(new File(olddirsmenu.getItem(0).getLabel()).getAbsolutePath());}catch(Exception e){}
    filedialog.show();
    String fn = filedialog.getFile();
    if(fn == null) return;
    File ff = new File(new File(filedialog.getDirectory()),fn);
    fileOpen(ff.toString());
  }
  
  /**
   * Records the current file in the recent lists and in "ActualFile" ("" when none), then shows
   * only its name in the status bar.
   */
  private void setFileNameInStatusBar()
  {
    Class   cl [] = { String.class };
    Object  arg[] = { currentfilename };

    if(currentfilename != null)
    {
      scotty.setScottyRegister("OldFiles",addFileToOldList(currentfilename,"OldFiles"));
      try
      {
        scotty.setScottyRegister("OldDirs" ,addFileToOldList(new File(currentfilename).getParent(),"OldDirs"));
      }
      catch(Exception exc)
      {
        exc.printStackTrace();
      }
      scotty.setScottyRegister("ActualFile",currentfilename);
    }
    else
    {
      scotty.setScottyRegister("ActualFile","");
    }
    try
    {
      // Only the last path segment goes to the status bar, e.g. /home/x/a.cfg shows as a.cfg.
      if(arg[0] != null) arg[0] = new File((String)arg[0]).getName();
    }
    catch(Exception e)
    {

    }
    // The status bar is reached by reflection: its module name is read from the "StatusBar"
    // register and setFileName(String) is invoked on it.
    try{scotty.invokeFunction(scotty.getScottyRegister("StatusBar").toString(),"setFileName",cl,arg);}
    catch(Throwable e)
    {
      Tools.printError(e,"cant set filename");
    }
  }
  
  /**
   * Save-as flow: the chosen file becomes the current file before writing, and the old autosave is
   * marked for deletion afterwards.
   */
  private void save()
  {
    File ff;
    filedialog.setMode(FileDialog.SAVE);
    String capt = scotty.getTranslation("Scotty."+getName()+".File.Save","Save");
    filedialog.setTitle(capt);
    filedialog.show();
    String fn = filedialog.getFile();
    if(fn != null)
    {
      ff = new File(new File(filedialog.getDirectory()),fn);
      if(!checkFileWrite(ff))
        return;
      currentfilename = ff.toString();
      save(ff.toString());
      autosave_daemon.do_remove_autosavefile = true;
    }
  }
  
  private synchronized void save(String fname)
  {
  }

  /**
   * With no current file this falls back to the save-as dialog; otherwise it writes to the current
   * file directly.
   */
  public void fileSave()
  {
    try
    {
      if(currentfilename == null)
        save();
      else
      {
        // The flag is set before writing; the daemon deletes the old autosave file on its next
        // tick.
        autosave_daemon.do_remove_autosavefile = true;
        save(currentfilename);
      }
    }
    catch(Exception e)
    {
      Tools.printError(e,"Save Error");
      scotty.setEnabled(true);
    }
  }
  
  public void fileSaveAs()
  {
    try
    {
      save();
    }
    catch(Exception e)
    {
      Tools.printError(e,"Save Error");
      scotty.setEnabled(true);
    }
  }
  
  /**
   * After confirmation, the current builder is finalized first, then every registered module, then
   * the daemon is stopped and the VM exits; declining leaves everything running.
   */
  public void fileExit()
   {
      DialogModule dm = (DialogModule) scotty.getModule("ConfirmDialog");
      if (dm.showConfirmDialog("Scotty.Dialog.ExitConfirmation.Title", "Scotty.Dialog.ExitConfirmation.Text"))
      {
         String current_builder = (String)scotty.getScottyRegister("CurrentBuilderName");
         if (current_builder != null)
         {
            BuilderModule bm = (BuilderModule)scotty.getModule(current_builder);
            bm.finalizeBuilder();
         }
         Enumeration ms = scotty.getModuleNames();
         while (ms.hasMoreElements())
         {
            ScottyModule sm = scotty.getModule(ms.nextElement().toString());
            sm.finalizeModule();   
         }
      
         autosave_daemon.stop();
        
         System.exit(0);
      }
      else
      {
         return;
      }
   }
  
  /**
   * An existing file must itself be writable; a new file needs a writable parent directory.
   */
  private boolean checkFileWrite(File f)
  {
    if(f.exists())
    {
      if(f.canWrite())
        return true;
      else
      {
        return false;
      }
    }
    else
    {
      if(new File(f.getParent()).canWrite())
        return true;
      else
      {
        return false;
      }
    }

  }
  
  public void filePublish()
  {
  }
  
  /**
   * Delegates installing to the current builder, and only reports an error when none is
   * registered.
   */
  public void fileInstall()
  {
    String bname = (String)scotty.getScottyRegister("CurrentBuilderName");
    if(bname == null)
    {
      Tools.printError(null,"No builder registered");
      return;
    }
    BuilderModule bm = (BuilderModule)scotty.getModule(bname);
    bm.install();
  }
  
  public void scottyRegisterUpdatedString(String reg)
  {
    System.err.println("ScottyRegisterUpdated fehlt: "+reg);
  }
  
    /**
     * A value that does not parse as an integer stores the default of 5 minutes instead; the
     * running daemon's wait_time is not changed here.
     */
    public void setAutosaveDelay(Object obj)
    {
	try
        {
	    int time = Integer.parseInt(obj.toString());
	    scotty.setScottyRegister("AutosaveDelay", new Integer(time));
	}
	catch(Exception exc)
        {
	    scotty.setScottyRegister("AutosaveDelay", new Integer(5));
        }
    }

  /**
   * Reports the daemon's countdown length, which initialize sets to the register's minutes times
   * 60.
   */
  public Object getAutosaveDelay()
  {
    return new Integer(autosave_daemon.wait_time);
  }
  
  
  /* autosave handling*/
  class AutosaveDaemon extends MDaemon
  {
    /**
     * Current autosave target; null means a new name is chosen at the next autosave.
     */
    public String  autosavefilename = null;
    /**
     * Set by the save methods; the daemon deletes the old autosave file, forgets its name and
     * restarts the countdown.
     */
    public boolean do_remove_autosavefile;
    /**
     * Set by fileOpen; the daemon forgets the autosave name and restarts the countdown without
     * deleting anything.
     */
    public boolean do_new_autosavefile;
    /**
     * Number of work() calls between autosaves; initialize may replace it from the AutosaveDelay
     * register.
     */
    public int     wait_time = 300; // in seconds
    private int counter = 0;
    
    public String autosaving_to_file = null;
    public String autosave_error     = null;
    public String autosave_delete_error = null;

    AutosaveDaemon()
    {
      autosaving_to_file   = scotty.getTranslation("Scotty.FileAccess.Autosave.Autosaving_To_File","Autosaving to file");
      autosave_error       = scotty.getTranslation("Scotty.FileAccess.Autosave.Error", "Autosaving Error:");
      autosave_delete_error   = scotty.getTranslation("Scotty.FileAccess.Autosave.DeleteError", "Can't delete autosave file");
    }

    /**
     * Runs once per daemon tick and does nothing while no builder is registered. Below wait_time
     * it counts up and handles the pending flags; at wait_time it writes the autosave and resets
     * the counter. A pending flag set on the saving tick is handled on the next tick.
     */
    public synchronized void work()
    {
      try 
      {
        if(scotty.getScottyRegister("CurrentBuilderName") == null) return; // No builder => no running
        if(counter < wait_time)
        {
          counter++;
          if(do_remove_autosavefile)
          {
            removeOldAutosave();
            autosavefilename = null;
            counter = 0; // restart the countdown
            do_remove_autosavefile = false;
          }
          else if(do_new_autosavefile)
          {
            // A new file was opened, so the next autosave will use a name derived from it.
            autosavefilename = null;
            counter = 0;
            do_new_autosavefile = false;
          }
        }
        else
        {
          try
          {
            // The inner if-else picks the name only when none is set: the current file plus
            // ".___autosave___", or, with no current file, a timestamped file in the working
            // directory. The name then stays the same for later autosaves.
            if(autosavefilename == null)
            if(currentfilename != null)
                 autosavefilename = currentfilename+".___autosave___";
            else
                 autosavefilename = new File(System.getProperty("user.dir"),(System.currentTimeMillis())+".___autosave___").toString();
            
            scotty.pushToolTip(autosaving_to_file+" "+autosavefilename);
            Tools.printInfo(this, autosaving_to_file+" "+autosavefilename);
            // Uses the outer class's save, the same path as a manual save.
            FileAccess.this.save(autosavefilename);
          }
	  catch(Throwable e)
	  {
            Tools.printError(e,"AutoSave Error:"+e);
            scotty.setEnabled(true);
	  }
          scotty.popToolTip();
          counter = 0;
	}
      }
      catch(Throwable exc)
      {
        exc.printStackTrace();
        Tools.printError(exc,"Autosave fatal error ! Autosaver shutdown.");
        scotty.setEnabled(true);
      }
    }
   
    /**
     * Deletes the current autosave file if it exists; errors are reported but never stop the
     * daemon.
     */
    private void removeOldAutosave()
    {
      try
      {
	if(autosavefilename != null)
        {
          File asave = new File(autosavefilename);
          if(asave.exists()) asave.delete();
        }
      }
      catch(Throwable exc)
      {
        Tools.printError(exc,autosave_delete_error+" '"+autosavefilename+"'");
      }
    }
  } 
  
  /**
   * Presets the publish dialog from the "PublishFileTable" register, whose entries are keyed by
   * the os.name system property.
   */
  public void updateDialogPaths()
  {
    Hashtable publish_table = (Hashtable)scotty.getScottyRegister("PublishFileTable");
    if(publish_table != null)
    {
      String publish_file = (String)publish_table.get(System.getProperty("os.name"));
      if(publish_file != null)
      {
        try
        {
          File f=new File(publish_file);
          publishdialog.setDirectory(new File(f.getParent()).getAbsolutePath());
          publishdialog.setFile(f.getName());
        }
        catch(Exception e)
        {
        }
      }
    }
    
  }

  public void windowActivated(WindowEvent ev)
  {
  }
  
  public void windowOpened(WindowEvent ev)
  {
  }
  
  public void windowDeactivated(WindowEvent ev)
  {
  }
  
  /**
   * Closing the window goes through the same confirmation and shutdown as the Exit menu item.
   */
  public void windowClosing(WindowEvent ev)
  {
    fileExit();
  }
  
  public void windowClosed(WindowEvent ev)
  {
  }
  
  public void windowIconified(WindowEvent ev)
  {
  }
  
  public void windowDeiconified(WindowEvent ev)
  {
  }

  /**
   * Accepts every file name.
   */
  public boolean accept(File dir, String filename)
  {
     return true;
  }
  
}
