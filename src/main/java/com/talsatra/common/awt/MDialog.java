/*
 * Shows loaded layout content in its own top-level AWT window, built as a Dialog, Frame or Window
 * according to windowType. showDialog builds the window on first use: it wraps dialogcontent in an
 * MPanel, centers the window over the parent's root window, and hooks the content's LOADED,
 * LOADEDFROMCACHE and ERROR events to the doRefresh and doError handlers. react handles control
 * events such as SHOW, HIDE, SETSOURCE and SETTITLE on this object, and it forwards user event
 * names to the loaded content through mlistener.callComponent. Listener callbacks turn AWT window
 * events into named events unless they are disabled. finishDialog disposes the window, and the
 * next showDialog builds a new one around the same dialogcontent.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MPanelIntern;
import com.talsatra.common.vbt.MTDynamicPanel;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MDialog extends MInvisibleComponent
implements
        WindowListener
,MouseListener

{

	static final long serialVersionUID = -3543300648899684342L;
	/**
	 * Holds the loaded content and outlives the window; each window built by showDialog wraps it
	 * again.
	 */
	protected MTDynamicPanel dialogcontent = new MTDynamicPanel();
	protected String title = "";
	protected boolean isModal;
	protected int windowType;
	/**
	 * Null until the first showDialog and again after finishDialog; its component 0 is the
	 * wrapping panel, which cleanUpPopUps, mousePressed and run rely on.
	 */
	protected transient Window dialog;
	/**
	 * Set by SETPARENT, otherwise a new Frame created on the first build and kept; only read while
	 * a window is being built.
	 */
	protected transient Frame parentFrame;
	/**
	 * Bridge to the loaded content, built by initializeMListener; set to null whenever the source
	 * changes so it is rebuilt for the new content.
	 */
	protected transient MLayoutComponentListener mlistener;
	protected transient MLayoutComponentListener dialogContentListener;
	/**
	 * Cached split of getUserEvents; filled lazily in react and refreshed in doRefresh.
	 */
	protected transient String[] userEvents;
	protected String currentEventName;
	/**
	 * Guard against nested showDialog calls; for a modal Dialog it stays true until show returns,
	 * so SHOW events arriving meanwhile are ignored.
	 */
	private transient boolean showing;
	private transient boolean hidding;
	private transient Vector running_events;
	/**
	 * Started only for a modal Dialog; run tells it apart from other callers by identity.
	 */
	protected transient Thread refreshThread;
	protected transient boolean areWindowEventsDisabled;

	/**
	 * These names are always placed first in the user event list, ahead of any custom names.
	 */
	protected static String[] defaultUserEvents={"SHOW","HIDE","WINDOWOPENED","WINDOWCLOSE","WINDOWCLOSED","WINDOWICONIFIED","WINDOWDEICONIFIED","WINDOWACTIVATED","WINDOWDEACTIVATED","DISABLEWINDOWEVENTS","ENABLEWINDOWEVENTS"};
	/**
	*Constructs and initializes a dialog box
	*/
	public MDialog()
	{
		((Container)dialogcontent.getInternalComponent()).setLayout(new FlowLayout());
	}

	/**
	* sets the url of the layout component to be used as the content of the MDialog
	* @param url the url of the layout component to be used
	*/

	public void setComponentURL(String url)
	{
		// Popups owned by the old content are closed first, and mlistener is dropped so it is
		// rebuilt for the new source.
		cleanUpPopUps();
		mlistener=null;
		((Container)dialogcontent.getInternalComponent()).setLayout(new FlowLayout());
		// Layout goes back to FlowLayout because doRefresh switched it to a single-cell
		// GridLayout.
		dialogcontent.setComponentURL(url);
	}

	/**
	* sets the layout component's configuration to be used as the content of the MDialog
	* @param con the Configuration containing the MLayoutComponent to be used
	*/
	public void setComponentContent(Configuration con)
	{
		cleanUpPopUps();
		mlistener=null;
		((Container)dialogcontent.getInternalComponent()).setLayout(new FlowLayout());
		dialogcontent.setComponentConf(con);
		dialogcontent.repaint();
	}

	/**
	* get the url used as the source of the content of the internal panel of the dialog
	* The url is taken from the MTDynamicPanel containing the content
	* @return the url
	*/
	public String getComponentURL()
	{
		return dialogcontent.getComponentURL();
	}


	/**
	* sets the MAWT events that will be received by the content of the is dialog
	* See MAWTEvent for more information
	*/
	public void setUserEvents(String ev)
	{
		if (ev!=null)
		{
			// Custom names that repeat a default are dropped; for example, if the input splits
			// into FOO and SHOW, the result is the defaults followed by FOO only.
			String[] ev2=Tools.stringToArray(ev);
			Vector ev_vec=new Vector();
			for (int i=0;i<ev2.length;i++)
				if (Tools.indexOf(defaultUserEvents,ev2[i])<0)
					ev_vec.addElement(ev2[i]);
			ev2=new String[ev_vec.size()]; ev_vec.copyInto(ev2);
			ev=Tools.arrayToString(Tools.concatenate(defaultUserEvents,ev2),"\n");
		}
		else ev=Tools.arrayToString(defaultUserEvents,"\n");
		// A null argument stores just the defaults.
		dialogcontent.setUserEvents(ev);
	}
	/**
	* gets the MAWTEvents that are passed through the dialog
	* @return the user events
	*/

	public String getUserEvents()
	{
		String ev=dialogcontent.getUserEvents();
		// Content with no user events still reports the defaults.
		return (ev==null) ? Tools.arrayToString(defaultUserEvents,"\n") : ev;
	}


	/**
	* sets the dialog title, null is ignored
	*/
	public void setTitle(String title)
	{
		// Only stored here; a window that already exists picks it up, translated, on its next
		// showDialog, while SETTITLE updates it directly.
		if (title!=null) this.title=title;
	}
	/**
	* gets the dialog's title
	*/
	public String getTitle()
	{
		return this.title;
	}

	/*
	* get the internal panel.
	*/
	public MTDynamicPanel getDialogContent()
	{
		return dialogcontent;
	}
	/**
	* specifies if this dialog should behave as a modal dialog
	*/
	public void setModal(boolean isModal)
	{
		this.isModal=isModal;
	}
	/**
	* tells whether this dialog behaves as a modal dialog
	*/
	public boolean isModal()
	{
		return this.isModal;
	}

	/**
	*Specifies the type of dialog that this component will construct
	* 0 - means a java.awt.Dialog should be used
	* 1 - means a java.awt.Frame should be used
	* 2 - means a java.awt.Window should be used
	*/
	public void setWindowType(Integer type)
	{
		if (type!=null) setWindowType(type.intValue());
	}

	/**
	*Specifies the type of dialog that this component will construct
	* 0 - means a java.awt.Dialog should be used
	* 1 - means a java.awt.Frame should be used
	* 2 - means a java.awt.Window should be used
	*/	
	public void setWindowType(int type)
	{
		// Any different value disposes the current window so the next showDialog builds the new
		// kind; a value outside 0 to 2 leaves windowType unchanged but still disposes.
		if (this.windowType!=type)
		{
			if (type>=0 && type<=2) this.windowType=type;
			finishDialog();
		}
	}

	public int getWindowType()
	{
		return this.windowType;
	}

	

	public void showDialog()
	{
		try
		{
			// Returns early if a show is already in progress.
			if (showing) return;
			this.showing=true;
			if (isModal)
			{
				// A modal show first announces SENDDISABLEBEFORESHOW; hideDialog later sends
				// SENDENABLEAFTERHIDE.
				MAWTEvent ev=new MAWTEvent(this,"SENDDISABLEBEFORESHOW","SENDDISABLEBEFORESHOW",null);
				react(ev);
			}
			if (dialog==null)
			{
				// Records whether the owner Frame was created here, which decides whether a
				// Dialog's icon is set on it.
				boolean is_parent_new=false;
				if (parentFrame==null)
				{
					parentFrame=new Frame();
					is_parent_new=true;
				}
				// Only type 0 uses the modal flag; a Frame gets no owner.
				if (windowType==0) dialog=new java.awt.Dialog(parentFrame,title,isModal);
				else if (windowType==1) dialog=new java.awt.Frame(title);
				else if (windowType==2) dialog=new java.awt.Window(parentFrame);
				
				//icon
				if ((windowType==0  && is_parent_new) || (windowType==1))
				{
					// The icon is requested by event; whoever handles it leaves an MImage or an
					// image name in ev.data.
					MAWTEvent ev=new MAWTEvent(this,"FRAMEIMAGE.RECEIVEVALUE","FRAMEIMAGE.RECEIVEVALUE",null);
					ev.source=this;
					react(ev);
					MImage image=null;
					if (ev.data instanceof MImage) image=(MImage)ev.data;
					else if (ev.data!=null)
					{
						// A registered image is reused and loaded against the parent's internal
						// component; otherwise a new MImage is made from the name.
						image=MImage.requestMImage(ev.data.toString());
						if (image==null) 
							image=new MImage(ev.data.toString(),false); 
						else if (getParent() instanceof MVisibleComponent) image.loadImage(((MVisibleComponent)getParent()).getInternalComponent()); 
					}
					if (image!=null)
					{

						Image img=image.getImage();
						if (img==null)
						{
							// An image that is not loaded yet is loaded against the new window.
							image.loadImage(dialog);
							img=image.getImage();
						}
						if (img!=null)
						{
							// A Dialog cannot carry its own icon here, so the new owner Frame gets
							// it.
							if (dialog instanceof Frame) ((Frame)dialog).setIconImage(img); else parentFrame.setIconImage(img);
						}
					}
				}
				dialog.setBackground(Color.lightGray);
				// These listeners are removed again in finishDialog.
				dialog.addMouseListener(this);
				dialog.addWindowListener(this);
				dialog.setLayout(new FlowLayout());
				((Container)dialogcontent.getInternalComponent()).setLayout(new FlowLayout());
				com.talsatra.common.vbt.MPanel panel=new com.talsatra.common.vbt.MPanel();
				panel.setLayout(new FlowLayout());
				// The wrapping panel becomes component 0 of the window.
				dialog.add(panel.getInternalComponent());
				panel.addComponent(dialogcontent);
				// Provisional 300 by 100 size for the first pack; doRefresh later resizes to the
				// content's real size.
				dialogcontent.setSize(300,100);
				panel.setSize(300,100);
				dialog.pack();
				MLayoutComponent parent=getParent();
				if (parent instanceof MVisibleComponent)
				{
					Component root=GTools.getRootComponent(((MVisibleComponent)parent).getInternalComponent());
					if (root!=null)
					{
						Dimension r_size=root.getSize();
						// If the root is not showing, getLocationOnScreen throws, the catch below
						// resets showing, and the window is not shown.
						Point r_loc=root.getLocationOnScreen(); 
						Dimension screen_size=root.getToolkit().getScreenSize();
						Dimension d_size=dialog.getSize();
						// Centers the window over the root; for example, a root at 100,100 sized
						// 800 by 600 and a 300 by 100 window give 350,350.
						r_loc.x+=(r_size.width-d_size.width)/2;
						r_loc.y+=(r_size.height-d_size.height)/2;
						// The edge checks use the root's size. With a 1024-wide screen and an
						// 800-wide root, x 350 gives 1150, which is past the edge, so x drops by
						// 224 to 126; negative values are then clamped to 0.
						if (r_loc.x+r_size.width>screen_size.width) r_loc.x-=(screen_size.width-r_size.width);;
						if (r_loc.x<0) r_loc.x=0;
						if (r_loc.y+r_size.height>screen_size.height) r_loc.y-=(screen_size.height-r_size.height);
						if (r_loc.y<0) r_loc.y=0;
						dialog.setLocation(r_loc);
					}
				}		
			}
			else
			{
				// A reused window gets its panel removed and re-added so it is laid out again,
				// since hideDialog hid it.
				Component comp=dialog.getComponent(0);
				dialog.remove(comp);
				dialog.add(comp);
				comp.setVisible(true);
			}

			if (dialogContentListener!=null)
			{
				// The old listener's registrations are removed before a new one is made, so the
				// handlers are not registered twice.
				dialogContentListener.removeEvents();
				dialogContentListener=null;
				
			}

			int i=0;
			if (dialogContentListener==null)
			{
				// This always runs, because the listener was cleared just above.
				dialogContentListener=new MLayoutComponentListener(dialogcontent);
					
				
				// LOADED and LOADEDFROMCACHE relayout the window and rebuild mlistener; ERROR
				// hides it.
				dialogContentListener.addEvent("LOADED","doRefreshNotFromCache",this); 
				dialogContentListener.addEvent("LOADEDFROMCACHE","doRefreshFromCache",this);
				dialogContentListener.addEvent("ERROR","doError",this);				
			}
			//this is to prevent the control propagate the refresh event to the dynamic panel 
			//among other things
			if (dialogcontent.getMVisibleComponent()!=null)
			{
				// Keeps only the content events not aimed at this dialog, and writes them back
				// only if one was removed.
				Vector vec=new Vector();
				MAWTEvent[] ev=dialogcontent.getMVisibleComponent().getEvents(); 
				if (ev!=null)
				{
					for (i=0;i<ev.length;i++)
						if (ev[i].target!=this) vec.addElement(ev[i]);
					if (ev.length!=vec.size())
					{
						ev=new MAWTEvent[vec.size()]; 
						vec.copyInto(ev);
						dialogcontent.getMVisibleComponent().setEvents(ev);
					}
				}
			}

			// Passing dialogcontent lets doRefresh run even though the window is not yet visible.
			doRefresh(dialogcontent);
			if (windowType==0 && isModal)
			{
		
				// A modal Dialog's show blocks this thread, so a separate thread performs the
				// delayed relayout.
				refreshThread=new Thread(this);
				refreshThread.start();
			}
			

			
			// The title is translated under the key title; a plain Window has no title.
			if (dialog instanceof Dialog)
				((Dialog)dialog).setTitle(getTranslation(this.title,"title"));
			else if (dialog instanceof Frame)
				((Frame)dialog).setTitle(getTranslation(this.title,"title"));
			// For a modal Dialog this returns only after the window is hidden.
			dialog.show();
			if ((windowType>0) || (!isModal))
			{
				// Non-blocking windows toggle the panel's visibility to force relayout, then take
				// front and focus.
				Component comp=dialog.getComponent(0);
				comp.setVisible(false);
				comp.setVisible(true);
				dialog.toFront();
				dialog.requestFocus();
				
			}
			this.showing=false;
		}
		catch (Throwable exc)
		{
			// Resetting the guard here keeps a failed show from blocking later ones.
			this.showing=false;
			exc.printStackTrace();
		}
	}

	public void hideDialog()
	{
		// With no window built yet there is nothing to hide.
		if (dialog==null) return;
		if (!hidding && dialog.isShowing())
		{
			try
			{
				// Guards against nested hides, for example from listener callbacks fired by
				// setVisible.
				hidding=true;
				// If focus is inside this window, it moves to the parent's root window before
				// hiding.
				if (GTools.getRootComponent(GTools.currentFocusedComponent)==dialog)
				{
					MLayoutComponent parent=getParent();
					if (parent instanceof MVisibleComponent)
					{
						Component root=GTools.getRootComponent(((MVisibleComponent)parent).getInternalComponent());
						if (root!=null && root.isVisible()) root.requestFocus();
					}
				}
			
				cleanUpPopUps();
				dialog.validate();
				this.dialog.setVisible(false);
				// The panel is hidden too; showDialog shows it again when the window is reused.
				dialog.getComponent(0).setVisible(false);
				hidding=false;
			}
			catch (Throwable exc)
			{
				exc.printStackTrace();
			}
			if (isModal)
			{
				// The modal counterpart of SENDDISABLEBEFORESHOW.
				MAWTEvent ev=new MAWTEvent(this,"SENDENABLEAFTERHIDE","SENDENABLEAFTERHIDE",null);
				react(ev);				
			}
		}
	}
	
	protected void cleanUpPopUps()
	{
		try
		{
			// Component 0 is the wrapping panel, which keeps the table of popup owners.
			com.talsatra.common.vbt.MPanel panel=(com.talsatra.common.vbt.MPanel)((MPanelIntern)(dialog.getComponent(0))).getMLayoutComponent();
			Hashtable popup_owners=panel.getPopupOwners();
			if (popup_owners!=null)
			{
				// Iterates a copy, so changes processPopupComponent makes to the owners table
				// cannot disturb the enumeration.
				popup_owners=(Hashtable)popup_owners.clone(); 
				Enumeration keys=popup_owners.keys();
				while (keys.hasMoreElements())
				{
					Component comp=(Component)keys.nextElement();
					panel.processPopupComponent((MVisibleComponent)popup_owners.get(comp),comp,null);
				}
			}
		}
		catch (Throwable exc) {}
	}

	/**
	 * Hides, unregisters and disposes the window; dialogcontent is kept for the next build.
	 */
	public void finishDialog()
	{
		hideDialog();
		if (dialog!=null)
		{
			dialog.removeWindowListener(this);
			dialog.removeMouseListener(this);
			dialog.dispose();
		}
                dialog=null;
	}
	

	public void doRefreshFromCache(Object nothing)
	{
		doRefresh(nothing); 
		// mlistener is built after the relayout so it binds to the newly loaded content.
		mlistener=dialogcontent.initializeMListener(this);
		react(new MAWTEvent(this,"LOADEDFROMCACHE","LOADEDFROMCACHE",nothing),nothing);
	}

	public void doRefreshNotFromCache(Object nothing)
	{
		doRefresh(nothing);
		mlistener=dialogcontent.initializeMListener(this);
		react(new MAWTEvent(this,"LOADED","LOADED",nothing),nothing); 	
	}
	
	/**
	*the listener method for the update of the dynamic panel from this component's content
	*you must refer to the MLayoutComponentListener's documentation for more information
	*on this concept
	*/
	public void doRefresh(Object data)
	{
		// Skips when there is no window, or when it is hidden, unless the call comes from
		// showDialog with dialogcontent; content loaded while hidden is laid out on the next show.
		if (dialog==null || (!dialog.isVisible() && data!=dialogcontent)) return;
		try
		{
				
			if (dialogcontent.getMVisibleComponent()!=null && this.dialog!=null)
			{
				dialog.setLayout(new FlowLayout());
				// Content panel and wrapping panel take the loaded component's size before
				// packing.
				dialogcontent.setSize(dialogcontent.getMVisibleComponent().getSize());
				((MVisibleComponent)dialogcontent.getParent()).setSize(dialogcontent.getSize());
				dialogcontent.getMVisibleComponent().setVisible(true);
				dialogcontent.getInternalComponent().setVisible(true);
				// Refreshes the cache because the new content may declare other user events.
				userEvents=Tools.stringToArray(getUserEvents());
				// A single-cell GridLayout on the window, panel and content makes the content fill
				// the window.
				dialog.setLayout(new GridLayout(1,1));
				dialog.pack();
				((Container)dialog.getComponent(0)).setLayout(new GridLayout(1,1));
				((Container)dialogcontent.getInternalComponent()).setLayout(new GridLayout(1,1));
				if (((Container)dialogcontent.getInternalComponent()).getLayout() instanceof FlowLayout)
					((Container)dialogcontent.getInternalComponent()).setLayout(new GridLayout(1,1));
				dialog.validate();	
			}
		}
		catch (Throwable exc)
		{
			exc.printStackTrace();
		}
	}
		

	public void doError(Object nothing)
	{
		hideDialog();
	}	

	public Object internalReact(MAWTEvent ev)
	{
		// A name found after the first userEvents entry is handled here; SHOW, HIDE and the
		// window-event toggles act locally and every case passes the data on through the
		// two-argument react.
		int index=Tools.indexOf(userEvents,ev.eventname);
		if (index>0)
		{
			if (ev.eventname.equals("SHOW"))
			{
				showDialog();
				react(ev,ev.data);
				return ev.data;
			}
			else if (ev.eventname.equals("HIDE"))
			{
				hideDialog();
				react(ev,ev.data);
				return ev.data;
			}
			else if (ev.eventname.equals("ENABLEWINDOWEVENTS"))
			{
				areWindowEventsDisabled=false;
				react(ev,ev.data);
				return ev.data;
			}
			else if (ev.eventname.equals("DISABLEWINDOWEVENTS"))
			{
				areWindowEventsDisabled=true;
				react(ev,ev.data);
				return ev.data;
			}

			react(ev,ev.data);
			return ev.data;
		}
		// Other names go through the full one-argument dispatch.
		react(ev);
		return ev.data;
	}

	public String[] getReceivableMAWTEvents()
	{
		// Reports the inherited names, the fixed control events and the user events, defaults
		// included.
		String[] e1=super.getReceivableMAWTEvents();
		String[] e2={"SETPARENT","SETSOURCE","LOADED","LOADEDFROMCACHE","FRAMEIMAGE.RECEIVEVALUE","SETTITLE","CLEARCACHE","SENDDISABLEBEFORESHOW","SENDENABLEAFTERHIDE","TOFRONT","TOBACK","SETCURRENTEVENT","SENDCURRENTEVENT"};
		String[] e3=Tools.stringToArray(getUserEvents());
		e1=(String[])Tools.concatenate(e1,e2);
		e1=(String[])Tools.concatenate(e1,e3);
		return e1;
	}
	public void react(MAWTEvent ev)
	{
		// Filled lazily because react can run before doRefresh has cached the list.
		if (userEvents==null) userEvents=Tools.stringToArray(getUserEvents());

		
		if (ev.eventname.equals("SHOW"))
		{
			
			showDialog();
		}
		else if (ev.eventname.equals("HIDE"))
		{
			hideDialog();
		}
		else if (ev.eventname.equals("ENABLEWINDOWEVENTS"))
		{
			this.areWindowEventsDisabled=false;
		}
		else if (ev.eventname.equals("DISABLEWINDOWEVENTS"))
		{
			this.areWindowEventsDisabled=true;
		}
		else if (ev.eventname.equals("TOFRONT") && dialog!=null) dialog.toFront();
		else if (ev.eventname.equals("TOBACK") && dialog!=null) dialog.toBack();

		else if (ev.eventname.equals("SETSOURCE"))
		{
			// Null clears the URL, a Configuration becomes the content, and any other value is
			// used as a URL string.
			if (ev.data==null) setComponentURL(null);
			else if (ev.data instanceof Configuration) 
				setComponentContent((Configuration)ev.data);
			else setComponentURL(ev.data.toString()); 
		}
		else if (ev.eventname.equals("SETPARENT") && ev.data instanceof Frame) parentFrame=(Frame)ev.data;
		else if (ev.eventname.equals("CLEARCACHE"))
		{
			dialogcontent.clearCache();
		}
		else if (ev.eventname.equals("SETTITLE"))
		{
			// A null title becomes empty; unlike showDialog, this text is applied without
			// translation.
			title=(ev.data==null) ? "" : ev.data.toString();
			if (dialog instanceof Frame) ((Frame)dialog).setTitle(title);
			else if (dialog instanceof Dialog) ((Dialog)dialog).setTitle(title); 
			
		}
		else if (ev.eventname.equals("SETCURRENTEVENT"))
		{
			// Stores a name that SENDCURRENTEVENT later uses to call the content.
			currentEventName=(ev.data==null) ? null : ev.data.toString();
		}
		else if (ev.eventname.equals("SENDCURRENTEVENT"))
		{
			if (currentEventName!=null) 
			{
				Object data=ev.data;
				// The content's result replaces ev.data; the return skips the final react below,
				// so only one react call is made.
				if (mlistener!=null) data=mlistener.callComponent(currentEventName,data);
				react(ev,data);
				ev.data=data;
				return;
			}
		}
		else if (Tools.indexOf(userEvents,ev.eventname)>-1)
		{
			Object data=ev.data;
			// mlistener is built lazily; if the content yields none, the data passes through
			// unchanged.
			if (mlistener==null) mlistener=dialogcontent.initializeMListener(this);
			if (mlistener!=null) data=mlistener.callComponent(ev.eventname,data);
			react(ev,data);
			ev.data=data;
			return;			
		}
		else super.react(ev);
		// Branches without a return end here and pass the event on with its data.
		react(ev,ev.data);
		
	}

	public void applyConfiguration(Configuration config)
	{
		super.applyConfiguration(config);
		// The content's events are cleared before the configuration is applied to it.
		dialogcontent.setEvents(null);
		dialogcontent.applyConfiguration(config);
	}
	
	/**
	*Simple method for the MouseListener interface
	*/
	public void mouseClicked(MouseEvent e) 
	{ 

	}    

	/**
	*Simple method for the MouseListener interface
	*/
	public void mousePressed(MouseEvent e) 
	{
		// Prints the event source and the window's component tree to standard output, then toggles
		// the panel to force a relayout.
		System.out.println(e.getSource());
		dialog.list();
		Component c=dialog.getComponent(0);
		c.setVisible(false);
		c.setVisible(true);
	}

	/**
	*Simple method for the MouseListener interface
	*/
	public void mouseReleased(MouseEvent e) 
	{ 

	}  

	/**
	*Simple method for the MouseListener interface
	*/
	public void mouseEntered(MouseEvent e) 
	{ 

	}    

	/**
	*Simple method for the MouseListener interface
	*/
	public void mouseExited(MouseEvent e) 
	{ 

	}    

	
	/*Simple method for the WindowListener interface
	*/
	public void windowOpened(WindowEvent e)
	{
		// Each window callback emits a named event unless DISABLEWINDOWEVENTS is in effect; these
		// names are default user events, so react forwards them to the content.
		if (!areWindowEventsDisabled) react(new MAWTEvent(this,"WINDOWOPENED","WINDOWOPENED",null));
	}
	
	/**
	*Simple method for the WindowListener interface
	*/
	public void windowClosing(WindowEvent e)
	{
		if (!areWindowEventsDisabled) react(new MAWTEvent(this,"WINDOWCLOSE","WINDOWCLOSE",null));
	}
	/**
	*Simple method for the WindowListener interface
	*/
	public void windowClosed(WindowEvent e)
	{
		if (!areWindowEventsDisabled) react(new MAWTEvent(this,"WINDOWCLOSED","WINDOWCLOSED",null));
	}
	/**
	*Simple method for the WindowListener interface
	*/
	public void windowIconified(WindowEvent e)
	{
		if (!areWindowEventsDisabled) react(new MAWTEvent(this,"WINDOWICONIFIED","WINDOWICONIFIED",null));
	}
	/**
	*Simple method for the WindowListener interface
	*/
	public void windowDeiconified(WindowEvent e)
	{
		if (!areWindowEventsDisabled) react(new MAWTEvent(this,"WINDOWDEICONIFIED","WINDOWDEICONIFIED",null));
	}
	/**
	*Simple method for the WindowListener interface
	*/
	public void windowActivated(WindowEvent e)
	{
		// Activation changes are only reported while the window exists and is visible.
		if (!areWindowEventsDisabled && dialog!=null && dialog.isVisible()) 
			react(new MAWTEvent(this,"WINDOWACTIVATED","WINDOWACTIVATED",null));
	}
	/**
	*Simple method for the WindowListener interface
	*/
	public void windowDeactivated(WindowEvent e)
	{
		if (!areWindowEventsDisabled && dialog!=null && dialog.isVisible()) 
			react(new MAWTEvent(this,"WINDOWDEACTIVATED","WINDOWDEACTIVATED",null));
	}

	public void applyTheme(Hashtable theme)
	{
		super.applyTheme(theme);
		// Theme, dictionary and finalization are passed on to the content as well.
		dialogcontent.applyTheme(theme);
	}

	public void applyDictionary(java.util.Hashtable dictionary)
	{
		super.applyDictionary(dictionary);
			dialogcontent.applyDictionary(dictionary);
	}	

	public void finalizeComponent()
	{
		super.finalizeComponent();
		dialogcontent.finalizeComponent();		
	}

	public MLayoutComponent getDNDTarget(MLayoutComponent parent, Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble)
	{
		// Drop targets are only offered while the window is visible, and the content is always
		// searched with skipVisble set to false.
		return (dialog==null || !dialog.isVisible() ) ? null : dialogcontent.getDNDTarget(parent,screenLocation,modifiers,source,false);
		
	}
	
	public void run()
	{
		if (Thread.currentThread()==refreshThread)
		{
			try
			{
				// Waits 500 ms after a modal show, then toggles the panel to force a relayout;
				// exceptions, such as a window that is already gone, are ignored.
				Thread.sleep(500);
				Component c=dialog.getComponent(0);
				c.setVisible(false);
				c.setVisible(true);
			}
			catch (Exception exc)
			{
			}
		}
		else super.run();
	}

}
