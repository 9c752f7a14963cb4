/*
 * Keeps a set of named MDialog windows, each wrapped in an MLayoutComponentListener, and creates
 * each one the first time its name is used. Each thread keeps its own selection of current dialog
 * and current event. The mreact handlers use that selection to pick which dialog receives title,
 * source, show and custom event commands. When a dialog reports LOADED, LOADEDFROMCACHE or a frame
 * image request, the dialog is found by identity and its name is passed on through mreact. Theme,
 * dictionary, configuration and finalization are applied to this plugin and then pushed to every
 * dialog already created.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;

public class MMultiDialog extends MInvisiblePlugin
{
  static final long serialVersionUID = -5024686585228173582L;
  // central storage
  protected transient Hashtable dialogTable= null;
  /**
   * Maps each Thread to its own Hashtable of selections under the keys CURRENTDIALOG and
   * CURRENTEVENT, so concurrent callers do not overwrite each other's choice of target dialog.
   */
  protected transient Hashtable dialogDataTable= null;
  /**
   * Holds the last theme given to applyTheme so that dialogs created later in findDialogListener
   * get it too; while it is null, new dialogs get no theme.
   */
  protected transient Hashtable currentTheme;

  /**
   * On a miss for the current thread, entries of dead threads are removed first, so the table does
   * not keep finished threads. A fresh empty map is then created for the caller; the put at the
   * end registers it, and on a hit it simply stores the same map again.
   */
  protected synchronized Hashtable findDialogData()
  {
    if( dialogDataTable==null )
      dialogDataTable= new Hashtable();
    Hashtable res= (Hashtable)dialogDataTable.get( Thread.currentThread() );
    if( res==null )
    {
      // A clone is enumerated so that removing dead threads from the live table does not disturb
      // the enumeration.
      Enumeration threads= ((Hashtable)dialogDataTable.clone()).keys();
      while( threads.hasMoreElements() )
      {
        Thread t= (Thread)threads.nextElement();
        if( !t.isAlive() )
          dialogDataTable.remove( t );
      }
      res= new Hashtable();
    }
    dialogDataTable.put(Thread.currentThread(), res );

    return res;
  }

  /**
   * Existing dialogs only get the new names through setUserEvents here; the internalReact routes
   * added in findDialogListener are set up only when a dialog is created.
   */
  public void setUserEventNames( String ev )
  {
    super.setUserEventNames( ev );
    if( dialogTable!=null )
    {
      Hashtable dialogs_local= (Hashtable)dialogTable.clone();
      Enumeration keys= dialogs_local.keys();
      while( keys.hasMoreElements() )
      {
        MLayoutComponentListener mlc= (MLayoutComponentListener)dialogs_local.get(keys.nextElement());
        ((MDialog)mlc.getMLayoutComponent()).setUserEvents( ev );
      }
    }
  }

  /**
   * A null name returns null. Otherwise an existing dialog is reused, or a new one is created with
   * this plugin's parent, user events, configuration, theme and dictionary. Its LOADED, WINDOWCLOSE
   * and frame image events are routed back here, and it is stored under the name.
   */
  protected synchronized MLayoutComponentListener findDialogListener( String name )
  {
    if( name!=null )
    {
      if( dialogTable==null )
        dialogTable= new Hashtable();

      MLayoutComponentListener mlc= (MLayoutComponentListener)dialogTable.get( name );

      //
      // not found so create
      //
      if( mlc==null )
      {
        MDialog dialog= new MDialog();
        dialog.setParent( getParent() );
        mlc= new MLayoutComponentListener( dialog );

        dialog.setUserEvents( getUserEventNames() );
        dialog.setWindowType(1);
        dialog.applyConfiguration( configuration );
        if( currentTheme!=null )
          dialog.applyTheme( currentTheme );
        dialog.applyDictionary( dictionary );
        // LOADEDFROMCACHE is routed to the same handleLoaded as LOADED, so both are reported here
        // in the same way, with the dialog name as data.
        mlc.addEvent( "WINDOWCLOSE", "handleWindowClose", this );
        mlc.addEvent( "LOADED", "handleLoaded", this );
        mlc.addEvent( "LOADEDFROMCACHE", "handleLoaded", this );
        mlc.addEvent( "FRAMEIMAGE.RECEIVEVALUE", "handleFrameImageRequest", this );

        // Every user event name is routed to internalReact, which replays the dialog's event
        // through this plugin's own react.
        if( userEventNames!=null )
          for( int i=0; i<userEventNames.length; i++ )
            mlc.addEvent( userEventNames[i], "internalReact", this );

        dialogTable.put( name, mlc );
      }

      return mlc;
    }
    else
      return null;
  }

  /**
   * Turns a window close into a HIDE sent back to the same dialog.
   */
  public Object handleWindowClose( MAWTEvent ev )
  {
    ev.source.react( new MAWTEvent(ev.source,"HIDE","HIDE", ev.data) );

    return ev.data;
  }

  /**
   * Scans a snapshot of dialogTable for the entry whose component is the event source, comparing
   * by identity, and replaces ev.data with that dialog's name. Then it passes the original event
   * name plus that name to mreact and sends ACTUALIZE back to the dialog. If no entry matches,
   * ev.data is left unchanged. A null dialogTable throws on clone, and the error is logged and
   * swallowed.
   */
  public Object handleLoaded( MAWTEvent ev )
  {
    try
    {
      Hashtable dialogs_local= (Hashtable)dialogTable.clone();
      Enumeration keys= dialogs_local.keys();

      // get key and dereference
      while( keys.hasMoreElements() )
      {
        Object key= keys.nextElement();
        MLayoutComponentListener mlc= (MLayoutComponentListener)dialogs_local.get(key);

        if(mlc.getMLayoutComponent()==ev.source)
        {
          ev.data= key;
          break;
        }
      }

      // send with key
      mreact(ev.eventname, ev.data);

      // actualize
      ev.source.react( new MAWTEvent(ev.source,"ACTUALIZE","ACTUALIZE", ev.data) );
    }
    catch( Exception exc )
    {
      Tools.printErrorStack( exc, "in handleLoaded" );
    }

    return ev.data;
  }

  /**
   * Uses the same identity lookup as handleLoaded, but returns whatever mreact yields for
   * FRAMEIMAGE.RECEIVEVALUE with the dialog name as data. The result is null when no dialog
   * matches or an exception is caught.
   */
  public Object handleFrameImageRequest( MAWTEvent ev )
  {
    Object image= null;

    try
    {
      Hashtable dialogs_local= (Hashtable)dialogTable.clone();
      Enumeration keys= dialogs_local.keys();

      // get key and dereference
      while( keys.hasMoreElements() )
      {
        Object key= keys.nextElement();
        MLayoutComponentListener mlc= (MLayoutComponentListener)dialogs_local.get(key);

        if( mlc.getMLayoutComponent()==ev.source )
        {
          image= mreact("FRAMEIMAGE.RECEIVEVALUE", key);
          break;
        }
      }
    }
    catch( Exception exc )
    {
      Tools.printErrorStack( exc, "in handleFrameImageReques" );
    }

    return image;
  }

  /**
   * Targets the current thread's CURRENTDIALOG. Because findDialogListener creates dialogs on
   * demand, the first command sent to an unknown name creates that dialog. With no name selected,
   * or a null event, nothing is sent.
   */
  protected void modifyDialog( String event, Object data )
  {
    String name= (String)findDialogData().get("CURRENTDIALOG");
    MLayoutComponentListener mlc= findDialogListener( name );

    if( mlc != null && event!=null )
    {
      mlc.callComponent( event, data );
    }
  }

  public Object internalReact( MAWTEvent ev )
  {
    react(ev);
    return ev.data;
  }

  /**
   * A null name is ignored, so the previous selection for this thread stays in effect; any other
   * object is stored as its toString.
   */
  public Object mreactSETCURRENTDIALOG(Object name)
  {
    if( name!=null )
      findDialogData().put( "CURRENTDIALOG", name.toString() );
    return name;
  }


  public Object mreactSETDIALOGTITLE(Object title)
  {
    modifyDialog( "SETTITLE" ,title );
    return title;
  }

  public Object mreactSETDIALOGSOURCE(Object source)
  {
    modifyDialog( "SETSOURCE" ,source );
    return source;
  }

  /**
   * Stores the event name that mreactSENDCURRENTEVENT will later send; a null name keeps the
   * earlier one.
   */
  public Object mreactSETCURRENTEVENT(Object name)
  {
    if( name!=null )
      findDialogData().put( "CURRENTEVENT", name.toString() );

    return name;
  }

  /**
   * Until mreactSETCURRENTEVENT has been called on this thread, the stored event is null and
   * modifyDialog sends nothing.
   */
  public Object mreactSENDCURRENTEVENT(Object data)
  {
    modifyDialog( (String)findDialogData().get("CURRENTEVENT") ,data );
    return data;
  }

  public Object mreactSHOW(Object data)
  {
    modifyDialog( "SHOW", data );
    return data;
  }

  /**
   * Each dialog gets a WINDOWCLOSE event whose source is copied from its target before react is
   * called on it. A snapshot of the table is iterated, so the dialogs themselves stay registered.
   */
  public Object mreactHIDEALL(Object data)
  {
    if( dialogTable!=null )
    {
      Hashtable dialogs_local= (Hashtable)dialogTable.clone();
      Enumeration keys= dialogs_local.keys();

      while( keys.hasMoreElements() )
      {
        MLayoutComponentListener mlc= (MLayoutComponentListener)dialogs_local.get(keys.nextElement());
        MAWTEvent ev= new MAWTEvent(mlc.getMLayoutComponent(), "WINDOWCLOSE", "WINDOWCLOSE", data );
        ev.source= ev.target;
        ev.source.react( ev );
      }
    }

    return data;
  }

  /**
   * Unlike mreactHIDEALL, this sends HIDE directly instead of WINDOWCLOSE; all dialogs stay in
   * dialogTable and can be shown again by name.
   */
  public Object mreactKILLALL(Object data)
  {
    if( dialogTable!=null )
    {
      Hashtable dialogs_local= (Hashtable)dialogTable.clone();
      Enumeration keys= dialogs_local.keys();

      while( keys.hasMoreElements() )
      {
        MLayoutComponentListener mlc= (MLayoutComponentListener)dialogs_local.get(keys.nextElement());
        MAWTEvent ev= new MAWTEvent(mlc.getMLayoutComponent(), "HIDE", "HIDE", data );
        ev.source= ev.target;
        ev.source.react( ev );
      }
    }

    return data;
  }

  /**
   * The three dialog-originated events handled here are appended after the superclass's plugin
   * events.
   */
  public String[] getPluginEvents()
  {
    String[] ret= {"LOADED", "LOADEDFROMCACHE", "FRAMEIMAGE.RECEIVEVALUE"};
    String[] other= super.getPluginEvents();
    ret= (String[])Tools.concatenate( other, ret );
    return ret;
  }

  /**
   * The theme is saved before the loop so that dialogs created afterwards receive it as well; the
   * loop walks the live table rather than a clone.
   */
  public void applyTheme( Hashtable theme )
  {
    super.applyTheme( theme );
    currentTheme= theme;

    if( dialogTable!=null )
    {
      Enumeration listeners= dialogTable.elements();

      while( listeners.hasMoreElements() )
        ((MLayoutComponentListener)listeners.nextElement()).
            getMLayoutComponent().applyTheme( theme );
    }
  }

  /**
   * The dictionary itself is not stored here; new dialogs in findDialogListener take the inherited
   * dictionary field.
   */
  public void applyDictionary( Hashtable dictionary )
  {
    super.applyDictionary( dictionary );

    if( dialogTable!=null )
    {
      Enumeration listeners= dialogTable.elements();

      while( listeners.hasMoreElements() )
        ((MLayoutComponentListener)listeners.nextElement()).
            getMLayoutComponent().applyDictionary( dictionary );
    }
  }

  public void applyConfiguration( Configuration config )
  {
    super.applyConfiguration( config );

    if( dialogTable!=null )
    {
      Enumeration listeners= dialogTable.elements();

      while( listeners.hasMoreElements() )
        ((MLayoutComponentListener)listeners.nextElement()).
            getMLayoutComponent().applyConfiguration( config );
    }
  }

  /**
   * Finalizes every dialog's component, but the entries remain in dialogTable afterwards.
   */
  public void finalizeComponent()
  {
    super.finalizeComponent();

    if( dialogTable!=null )
    {
      Enumeration listeners= dialogTable.elements();

      while( listeners.hasMoreElements() )
        ((MLayoutComponentListener)listeners.nextElement()).
            getMLayoutComponent().finalizeComponent();
    }
  }

  /**
   * Returns the first drop target found in one of the dialogs.
   * @return	(MLayoutComponent)
   */
  public MLayoutComponent getDNDTarget( MLayoutComponent parent, Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble )
  {
    // Asks the dialogs in Hashtable enumeration order, which is unspecified, and returns the first
    // non-null target. The skipVisble argument is not passed on; false is always used.
    if( dialogTable!=null )
    {
      Enumeration listeners= dialogTable.elements();

      while( listeners.hasMoreElements() )
      {
        MLayoutComponent comp=
          ((MLayoutComponentListener)listeners.nextElement()).
            getMLayoutComponent().getDNDTarget( parent, screenLocation, modifiers, source, false );
        if( comp!=null )
          return comp;
      }
    }

    return null;
  }
}
