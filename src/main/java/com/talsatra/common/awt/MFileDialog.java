package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;

/**
 *  File opening and saving functions.
 *
 *@see        FileDialog
 */
public class MFileDialog extends MInvisibleComponent
{
  static final long serialVersionUID = 6142231277511009705L;
  /**
   * A single FileDialog is shared by all instances. Title, mode, directory and file are therefore
   * applied again before every show.
   */
  private static FileDialog dialog = null;
  private static MFileDialog lastUser = null;
  private transient Frame parentFrame;

  private String title = "";
  private boolean savemode;
  private boolean isCheckDisabled;

  protected transient String currentDirectory;
  protected transient String currentFile;

  /**
   *  Sets title of the dialog.
   *
   *@param  title  String to be set title.
   */
  public void setTitle(String title)
  {
    this.title = title;
    if (dialog != null) dialog.setTitle(title);
  }

  /**
   *  Gets title of the dialog.
   *
   *@return    Title of the dialog.
   */
  public String getTitle()
  {
    return title;
  }

  /**
   *  Sets the save mode.
   *
   *@param  sm  Set save mode, not save.
   */
  public void setSaveMode(boolean sm)
  {
    savemode = sm;
  }

  /**
   *  Is it a save mode.
   *
   *@return    Save mode (true) or not (false).
   */
  public boolean isSaveMode()
  {
    return savemode;
  }

  /**
   *  Is check for read or write permissions enabled.
   *
   *@return    Check enabled (true) or not (false).
   */
  public boolean isCheckEnabled()
  {
    return !isCheckDisabled;
  }

  /**
   *  Sets the check enable mode.
   *
   *@param  isCheckEnabled  Set check enabled, not enabled.
   */
  public void setCheckEnabled(boolean isCheckEnabled)
  {
    // The flag is stored inverted, so its default of false means checking is enabled.
    this.isCheckDisabled = !isCheckEnabled;
  }

  /**
   *  Initiates and shows dialog.
   *  Directory and file name are joined and passed
   *  as String in the MAWTEvent data.
   */
  public void showDialog()
  {
		if (dialog == null)
		{
			// parentFrame is used only when the shared dialog is first created. A later SETPARENT
			// does not move an existing dialog.
			if (parentFrame == null) parentFrame = new Frame();
			dialog = new FileDialog(parentFrame, title);
		}
		dialog.setTitle(title);
    if (savemode) dialog.setMode(FileDialog.SAVE);
    else dialog.setMode(FileDialog.LOAD);
    // Another instance's directory and file are cleared; this instance's last choice stays.
    if (currentDirectory != null || lastUser != this) dialog.setDirectory(currentDirectory);
    if (currentFile != null || lastUser != this) dialog.setFile(currentFile);
    lastUser = this;
    // FileDialog is modal, so this call returns only after the user closes the dialog.
    dialog.show();
    String dn = dialog.getDirectory();
    String fn = dialog.getFile();
    // A cancelled dialog gives a null file name, and then no event is fired.
    if (fn != null && fn.length() > 0)
    {
      if (!isCheckDisabled)
      {
        // The path is built by plain concatenation, which relies on the directory ending with a
        // separator. For example, "/tmp/" + "a.txt".
        File file = new File(dn + fn);
        // When saving, an existing file must be writable. A new file needs a writable parent
        // directory.
        if (savemode && (file.exists() && !file.canWrite() || !file.exists() && !new File(file.getParent()).canWrite()))
        {
          react(new MAWTEvent(this, null, "CANNOTWRITE", dn + fn));
          return;
        }
        if (!savemode && !file.canRead())
        {
          react(new MAWTEvent(this, null, "CANNOTREAD", dn + fn));
          return;
        }
      }
      react(new MAWTEvent(this, null, "FILESELECTED", dn + fn));
    }
  }

  /**
   *  Hides dialog.
   */
  public void hideDialog()
  {
    if (dialog != null)
    {
      dialog.dispose();
    }
  }

	/**
	 *  Get Receivable MAWTEvents.
	 *
	 *@return    An array of the MAWTEvents.
	 */
	public String[] getReceivableMAWTEvents()
  {
    String[] res = {"SHOW", "HIDE", "FILESELECTED", "SETPARENT", "SETTITLE", "CANNOTWRITE", "CANNOTREAD", "SETCURRENTDIRECTORY", "SETCURRENTFILE"};
    String[] other = super.getReceivableMAWTEvents();
    res = (String[])Tools.concatenate(other, res);
    return res;
  }

  /**
   *  Reaction to events - "SHOW" , "HIDE", "SETCURRENTFILE", "SETCURRENTDIRECTORY", "FILESELECTED", "SETPARENT", "SETTITLE":
   *    <p>
   *    "SHOW" shows the dialog,
   *    "HIDE" hides it, <br>
   *    "SETCURRENTFILE" and "SETCURRENTDIRECTORY" set the string in ev.data as the defaults, <br>	
   *    "FILESELECTED" notifies about the user has selected the file,
   *    "SETPARENT" uses ev.data as Frame, if it is one, <br>
   *    "SETTITLE" uses ev.data as the Dialog title, if it is one,
   *    and gives any other MAWTEvent to the superclasses.
   *    
   *@param  ev  MAWTEvent to handle.
   */
  public void react(MAWTEvent ev)
  {
  	// Every handled event, including the empty FILESELECTED branch, is forwarded through react(ev,
  	// ev.data). This is how showDialog's result reaches listeners. SETPARENT and SETTITLE with
  	// null data go to the superclass instead.
  	if (ev.eventname.equals("SHOW"))
      showDialog();
    else if (ev.eventname.equals("HIDE"))
      hideDialog();
  	else if (ev.eventname.equals("SETCURRENTFILE"))
	  try { currentFile = ev.data.toString(); } catch (Exception e) { currentFile = null; }
  	else if (ev.eventname.equals("SETCURRENTDIRECTORY"))
      try { currentDirectory = ev.data.toString(); } catch (Exception e) { currentDirectory = null; }
    else if (ev.eventname.equals("FILESELECTED"))
    {
    }
  	else if (ev.eventname.equals("SETPARENT") && ev.data != null)
    {
      if (ev.data instanceof Frame)
      {
        this.parentFrame = (Frame)ev.data;
      }
    }
	else if (ev.eventname.equals("SETTITLE") && ev.data != null)
      setTitle(ev.data.toString());
    else
    {
      super.react(ev);
      return;
    }
    react(ev, ev.data);
  }
}
