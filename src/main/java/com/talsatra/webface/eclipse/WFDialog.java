/*
 * Shows a modal dialog whose body is an AWT layout read from "/gui/conf/<modulename>.conf" and
 * embedded into the SWT dialog area through an SWT_AWT frame. The module name selects both the
 * layout file and how values travel. Once the area is built, getInitialValuesForDialog supplies
 * the table sent to the layout with ACTUALIZE. On OK, the layout's COLLECTDATA answer goes to
 * storeChanges, which writes it into the editor or its selected component. createDialogArea sets
 * the frame, composites and listener that okPressed and cancelPressed later use and dispose.
 */
package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.vbt.MPanel;
import com.talsatra.scotty.MLayoutComponentListener;
import com.talsatra.scotty.PluginFileReader;
import com.talsatra.scotty.modules.BorderLayoutConstraintsEditor;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.InputStream;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class WFDialog extends BaseModule implements MouseListener{

	/**
	 * Taken from the configuration's "RawLayout" entry; it stays null if reading the configuration
	 * throws.
	 */
	MContainer container=null;
	protected MLayoutComponentListener mlistener=null;

	/**
	 * The dialog area itself; the two fields below are the embedded child composite and the AWT
	 * frame living inside it.
	 */
	protected Composite currentComposite=null;
	protected Composite currentComposite2=null;
	protected Frame currentFrame=null;
	/**
	 * Sent to the layout with ACTUALIZE for every module except SizeLocation; it is null when the
	 * four-argument constructor is used.
	 */
	protected Hashtable defaultData=null;

	/**
	 * Applied to the shell in configureShell; only the seven-argument constructor changes the 500
	 * by 400 default.
	 */
	protected int width=500;
	protected int height=400;
	
	public WFDialog(Shell parentshell,WebFaceEditor currentEditor,String title,String modulename)
	{
		super(parentshell,title,modulename);
		this.currentEditor=currentEditor;
	}
	
	public WFDialog(Shell parentshell,WebFaceEditor currentEditor,String title,String modulename,Hashtable data,int width,int height)
	{
		super(parentshell,title,modulename);
		this.currentEditor=currentEditor;
		defaultData=data;
		this.width=width;
		this.height=height;
	}
	
	public WFDialog(Shell parentshell,WebFaceEditor currentEditor,String title,String modulename,Hashtable data)
	{
		super(parentshell,title,modulename);	
		this.currentEditor=currentEditor;
		defaultData=data;
	}
	
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
		newShell.setSize(width,height);		
	}

	/**
	 * For SizeLocation the table is built fresh from the selected component's bounds, with every
	 * value as a string: bounds (10, 20, 300, 40) give posx "10", posy "20", width "300", height
	 * "40". A selection that is not an MVisibleComponent yields an empty table. Any other module
	 * gets defaultData unchanged, which may be null.
	 */
	protected Hashtable getInitialValuesForDialog()
	{
		if ("SizeLocation".equals(modulename))
		{
		Hashtable result=new Hashtable();
		MLayoutComponent mlc=currentEditor.getActualComponent();
		if (mlc instanceof MVisibleComponent)
		{
			MVisibleComponent mvc=(MVisibleComponent)mlc;
			Rectangle bounds=mvc.getBounds();
			result.put("posx",String.valueOf(bounds.x));
			result.put("posy",String.valueOf(bounds.y));
			result.put("width",String.valueOf(bounds.width));
			result.put("height",String.valueOf(bounds.height));			
		}
		return result;
		}
		else
		{
			return defaultData;
		}
	}
	
	/**
	 * Applies the table the layout returned for COLLECTDATA, chosen by modulename; module names
	 * not tested here leave everything unchanged.
	 */
	protected void storeChanges(Hashtable data)
	{
		if ("SizeLocation".equals(modulename))
		{
		MLayoutComponent mlc=currentEditor.getActualComponent();
		if (mlc instanceof MVisibleComponent)
		{
			MVisibleComponent mvc=(MVisibleComponent)mlc;
			// A missing key or non-numeric text throws and is silently dropped. Because setSize
			// runs first, a bad posx after a valid width and height still leaves the new size
			// applied.
			try{
			mvc.setSize(Integer.parseInt(((String)data.get("width")).trim()),Integer.parseInt(((String)data.get("height")).trim()));
			mvc.setLocation(Integer.parseInt(((String)data.get("posx")).trim()),Integer.parseInt(((String)data.get("posy")).trim()));
			}
			catch (Exception e)
			{
				
			}
		}

		}
		else if ("eventeditor".equals(modulename))
		{
			if (data!=null)
			{
				currentEditor.setEvents((String)data.get("eventlist"));
			}
		}
		else if ("eventtester".equals(modulename))
		{
			if (data!=null)
			{
				currentEditor.sendEventToActualComponent(data.get("event"),data.get("eventtype"),data.get("eventdata"));
			}
		}
		else if ("borderlayoutdialog".equals(modulename))
		{
			// "constraint" is the chosen one's number, 0 to 4 for Center, West, East, South, North
			final MVisibleComponent mvc=(MVisibleComponent)currentEditor.getActualComponent();
			// The instance initializer fills the editor's fields before setBorderLayoutConstraints
			// runs. The cast to MBorderLayout holds because WebfaceAction opens this module only
			// when the parent's layout is one.
			new BorderLayoutConstraintsEditor() {{
				currentComponent=mvc;
				currentLayout=(MBorderLayout)((MContainer)mvc.getParent()).getLayout();
			}}.setBorderLayoutConstraints(data.get("constraint"));
		}
		
	}


	protected Control createDialogArea(Composite parent) {
		try{
		Composite composite = (Composite) super.createDialogArea(parent);
		currentComposite=composite;
		try{
			// The module name picks the file, so "SizeLocation" reads
			// "/gui/conf/SizeLocation.conf"; the finally block closes the stream even when parsing
			// throws.
			InputStream is = PluginFileReader.openInputStream("/gui/conf/"+modulename+".conf");
			Configuration config;
			try {
				config=Configuration.readConfiguration(is);
			} finally {
				is.close();
			}
			container=(MContainer)config.get("RawLayout");
			container.applyConfigurationToTree(config);
			// The Events entry is optional; when present, its handlers are attached to the
			// container tree.
			Hashtable events=(Hashtable)config.get("Events");
			if (events!=null)
			{
				GTools.putEventsFromHashtable(container,events);
			}
		}
		catch (Exception e)
		{
			// some problems occurred
			e.printStackTrace();
		}
		// The panel wraps the container at its configured size and is the AWT component placed
		// into the frame; mouse events on it reach this dialog's empty listener methods.
		MPanel panel=new MPanel();
		panel.getInternalComponent().addMouseListener(this);
		panel.setName(title);
		panel.setSize(container.getSize());
		panel.setLayout(new BorderLayout());
		panel.addComponent(container);
		
		
		
		// SWT_AWT.new_Frame needs a composite created with SWT.EMBEDDED. FillLayout on it and its
		// parent makes the AWT frame fill the dialog area.
		Composite newcomp=new Composite(composite,SWT.EMBEDDED);
		currentComposite2=newcomp;
		composite.setLayout(new FillLayout());
		newcomp.setLayout(new FillLayout());
		Frame fr=SWT_AWT.new_Frame(newcomp);
		currentFrame=fr;
		fr.setLayout(new BorderLayout());
		fr.setBackground(Color.orange);
		fr.add(panel.getInternalComponent(),BorderLayout.CENTER);
		container.setVisible(true);
		fr.validate();
		fr.pack();
		fr.validate();
		fr.setFocusable(true);
			
		panel.getInternalComponent().setFocusable(true);
		newcomp.forceFocus();
		newcomp.setFocus();
		fr.validate();
		container.setActive(true);
		newcomp.setFocus();
		newcomp.pack();		
		currentComposite.setFocus();
		currentComposite.pack();
		
		// Each event name is paired with the name of one of the public print or finalize methods
		// below on this dialog.
		mlistener=new MLayoutComponentListener(container);
		mlistener.addEvent("DEBUGPRINT","debugPrint",this);
		mlistener.addEvent("INFOPRINT","infoPrint",this);
		mlistener.addEvent("ERRORPRINT","errorPrint",this);
		mlistener.addEvent("WARNINGPRINT","warningPrint",this);
		mlistener.addEvent("PRINT","doPrintln",this);
		mlistener.addEvent("PRINTWITHOUTENTER","doPrint",this);
		mlistener.addEvent("FINALIZE","handleFinalize",this);
		// ACTUALIZE is sent only after the listener exists, so the layout receives its starting
		// values once the area is fully built.
		Hashtable evdata=getInitialValuesForDialog();
		mlistener.callComponent("ACTUALIZE",evdata);


		composite.pack(true);
		return composite;
		}
		catch (Exception e)
		{
			// Any failure while building the area is printed, and the parent is returned in place
			// of a new dialog area.
			e.printStackTrace();
			return parent;
		}
	}

	/**
	 * mlistener is null when createDialogArea failed before registering it; in that case the
	 * dialog closes without storing anything.
	 */
	protected void okPressed() {
		if (mlistener!=null)
		{
		Object obj=mlistener.callComponent("COLLECTDATA",new Hashtable());
		System.err.println(obj);
		storeChanges((Hashtable)obj);
		// The window stays open only when the collected table itself carries DONTCLOSEWINDOW as
		// "true"; the data has already been stored at this point.
		if (obj!=null && "true".equals(((Hashtable)obj).get("DONTCLOSEWINDOW")))
		{
			return;
		}
		}
		// The AWT frame and then the embedded composites are disposed before the superclass closes
		// the dialog (the frame first: disposing it after its composite waits for ever). Cancel does
		// the same.
		if (currentFrame!=null) currentFrame.dispose();
		currentComposite.dispose();
		if (currentComposite2!=null) currentComposite2.dispose();
		super.okPressed();
	}
	
	protected void cancelPressed() {
		if (currentFrame!=null) currentFrame.dispose();
		currentComposite.dispose();
		if (currentComposite2!=null) currentComposite2.dispose();
		super.cancelPressed();
	}


	/**
	 * The layout's print events, as in MConsoleApplication.
	 */
	public void debugPrint(Object data) {
		System.out.println("Debug:"+data);
	}

	public void infoPrint(Object data) {
		System.out.println("Info:"+data);
	}

	public void warningPrint(Object data) {
		System.err.println("Warning:"+data);
	}

	public void errorPrint(Object data) {
		System.err.println("Error:"+data);
	}

	public void doPrint(Object data) {
		System.err.print(data);
	}

	public void doPrintln(Object data) {
		System.err.println(data);
	}

	/**
	 * The layout's FINALIZE closes the dialog, as Cancel does (it may come from the AWT thread).
	 */
	public void handleFinalize(Object data) {
		// asyncExec defers cancelPressed to the SWT display thread, which owns the shell and
		// composites it disposes.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				cancelPressed();
			}
		});
	}

	public void mouseEntered(MouseEvent mev) 
	{

	}
	public void mouseExited(MouseEvent mev) 
	{

	}
	public void mouseClicked(MouseEvent mev) 
	{
	}
	public void mouseReleased(MouseEvent mev) 
	{
	}
	public void mousePressed(MouseEvent mev) 
	{
	}


}
