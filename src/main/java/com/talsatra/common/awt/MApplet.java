/*
 * Shows a layout tree, loaded from a configuration file, inside the applet or inside a separate
 * top-level Frame when the "window" parameter is set. init reads the applet parameters, sets up
 * optional logging, a background image and icon definitions, checks versions, and then starts two
 * threads that both enter run: one shows an animated waiting canvas and the other loads the
 * configuration. The waiting thread polls until the loader clears thread2, then removes the canvas
 * and requests focus. The first focus event starts a third thread. That thread waits for the
 * waiting thread to finish, then themes and installs the component and connects its events to
 * methods of this applet. The thread fields double as completion flags, and component and config
 * are written by the loader and read later by setContent.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/**
 * Implements LayoutManager only for the separate Frame, whose preferred and minimum sizes follow
 * the waiting canvas.
 */
public class   MApplet
	extends    Applet
	implements Runnable, LayoutManager, WindowListener, FocusListener
{
	/**
	 * Root of the loaded layout, taken from the configuration's "RawLayout" entry by the loader
	 * thread; it stays null when no content loaded, and the focus, window and call handlers check
	 * for that.
	 */
	private MLayoutComponent          component = null;
	/**
	 * Target for the waiting canvas and the content: the applet itself, or a Frame when "window"
	 * is non-blank.
	 */
	private Container                 appletcontainer = null;
	private MLayoutComponentListener  contListener= null;
	private MWaitingCanvas            canv = null;

	/**
	 * Each worker nulls its own field when done, and the others poll these fields every 100 ms;
	 * volatile makes those writes visible across threads.
	 */
	private volatile Thread           thread1,thread2,thread3;
	private boolean                   shouldStop = false;
	private String                    errorstring = null;
	private Configuration             config = null;

	protected boolean isActive = false;
	protected boolean isJScriptDisabled = false;

	protected Image   bgimage = null;

	protected Button  dummy = new Button();

	/**
	 * Unique tag printed with console messages so output from several applet instances can be told
	 * apart.
	 */
	protected String  appletID;

	public    MApplet ()
	{
		super();
	}

	public String getAppletInfo()
	{
		String n = getClass().getName();
		// Keeps only the simple class name, e.g. "com.talsatra.common.awt.MApplet" becomes
		// "MApplet".
		int i= n.lastIndexOf('.');
		if (i>-1) n = n.substring(i+1);
		return n+": Copyright Sample Vendor Inc. All rights reserved. (www.vendor.example)";
	}

	public String[][] getParameterInfo()
	{
		String[][] res =
		{
			{"info"		   	    ,"String" ,"Information string"}
		,	{"content"		    ,"String" ,"content of applet"}
		,	{"window"			,"String" ,"name of new top-level window"}
		,	{"windowposition"	,"String" ,"x,y-coordinates of window"}
		,   {"waitcolors"		,"String" ,"color1 color2 colorx"}
		,   {"waittext"			,"String" ,"text in wait screen"}
		,   {"jscript"			,"String" ,"disabled/enabled. Default: enabled"}
		,   {"documentbase"			,"Strung" ,"Document Base"}
		,   {"bgimage"			,"String" ,"URL for Background Image while Loading"}
		,   {"refreshrate"		,"Integer","Delay in ms > 1000 between forced repaints, 0 = no refresh, default 10000"}
		,   {"bgcolor"			,"String", "Default background color"}
		,   {"logurl"			,"String" ,"Send log messages to this URL, otherwise to console"}
		,   {"logpasswd"		,"String" ,"Password for log messages"}
		,   {"icondefinition"	,"String" ,"URL for the icon prop-file"}
		,   {"imagepreload"		,"Boolean" ,"true/false for image preloading, default false"}
		,   {"thema"			,"String" ,"<u(npacked)|p(acked)> <b(inary)|t(ext)> <URL of thema-file>"}
		,   {"dictionary"		,"String" ,"<u(npacked)|p(acked)> <b(inary)|t(ext)> <URL of dictionary-file>"}
		,   {"version"    		,"String" , "relative url of version file"}
		,   {"versionhelp"      ,"String" , "url of version problem help file"}
		};
		return res;
	}

	public void init()
	{
		checkJavaVersion();
		try {
			// Time plus a random number keeps the ID distinct between instances started in the
			// same millisecond.
			appletID = ""+System.currentTimeMillis() + "SVI" + Math.random();
			int width=-1;
			int height=-1;
			// Stays -1 if a parameter is missing or not numeric; resizing happens only when both
			// values parsed.
			try {
				width  = Integer.parseInt(getParameter("width"));
				height = Integer.parseInt(getParameter("height"));
			} catch (Exception exc) { }

			try {
				// A missing or bad value throws before assignment, so the existing refresh rate is
				// kept.
				MVisibleComponent.refreshRate = Integer.parseInt(getParameter("refreshrate"));
			} catch (Exception exc) { }

			try {
				setBackground(GTools.getColor(getParameter("bgcolor"),null));
			} catch (Exception exc) { }

			try {
				// Boolean(String) is true only for "true" in any case, so a missing parameter
				// gives false.
				GTools.isImagePreloadEnabled = (new Boolean(getParameter("imagepreload"))).booleanValue();
			} catch (Exception exc) { }


			String logurl=getParameter("logurl");
			if (logurl!=null)
			try {
				URL url = resolveURL(logurl);
				// The writer class is loaded by name and built with the URL and password; the
				// instance is not stored, so any effect comes from its constructor. A null URL
				// fails here and falls back to the error message.
				Class.forName("com.talsatra.common.tnmcore.URLPrintWriter")
					.getConstructor(new Class[] {String.class, String.class})
					.newInstance(new Object[] {url.toString(),getParameter("logpasswd")});
			} catch (Throwable exc) {
				Tools.printError(exc,"Can't initialize writer for URL '"+logurl+"'. Use Console!");
			}

			String bgimage_url = getParameter("bgimage");
			if (bgimage_url != null) {
				URL url = resolveURL(bgimage_url);
				if (url!=null) {
					try {
						bgimage = this.getImage(url);
						MediaTracker tracker = new MediaTracker(this);
						tracker.addImage(bgimage,0);
						// Blocks init until the image finishes loading or fails, so the waiting
						// canvas can draw it from the start.
						tracker.waitForAll();
					} catch (Exception exc) { }
				}
			}
			String icon_url = getParameter("icondefinition");
			if (icon_url != null)
			{
				URL url = resolveURL(icon_url);
				if (url!=null) {
					try {
						Configuration iconprop = Configuration.readConfiguration(url);
						MImage.appendMImageDefinition(iconprop.getInternalTable());
					} catch (Throwable exc) {
						Tools.printErrorStack(exc,"Can't load icons from '"+url+"'");
					}
				}
			}

			String jscript=getParameter("jscript");
			// Only the exact word "disabled", in any case, turns scripting off; a missing value
			// leaves it enabled.
			this.isJScriptDisabled = "disabled".equalsIgnoreCase(jscript);


			if (getParameter("info") != null) {
				showStatus(getParameter("info"));
			}

			if (width!=-1 && height!=-1) {
				resize(width,height);
			}

			// A 1x1 grid makes the single child fill the applet.
			this.setLayout(new GridLayout(1,1));
			this.appletcontainer = this;

			String fname = getParameter("window");
			if (fname!=null) {
				fname = fname.trim();
				if (fname.length()!=0) {

					int posx=0,posy=0;
					try {
						// StringTokenizer splits on whitespace; a missing parameter or a bad token
						// leaves the window at 0,0.
						StringTokenizer st = new StringTokenizer(getParameter("windowposition"));
						posx = Integer.parseInt(st.nextToken());
						posy = Integer.parseInt(st.nextToken());
					} catch (Exception exc) { }
					appletcontainer = new Frame(fname);
					// The Frame uses this applet as its layout manager, so pack sizes it to the
					// waiting canvas.
					appletcontainer.setLayout(this);
					appletcontainer.setVisible(true);
					appletcontainer.setLocation(posx,posy);
					((Frame) appletcontainer).addWindowListener(this);
				}
			}
			checkVersion();
			isActive = true;
			addFocusListener(this);
			// Both threads share this Runnable; run tells them apart by comparing the current
			// thread with these fields.
			thread1=new Thread(this,"Thread[Waiting Text]");
			thread1.start();
			thread2=new Thread(this,"Thread[Loading Data]");
			thread2.start();
		} catch (Throwable exc) {
			Tools.printError(this, "URL not found!");
			exc.printStackTrace();
		}
	}

	public void checkJavaVersion()
	{
		try {
			String reqversion = getParameter("javaversion");
			// Digits are extracted from both versions, the shorter string is padded with trailing
			// zeros, and the two are compared as numbers. For example, required "1.4" gives "14"
			// and running "1.3.1_02" gives "13102"; padding turns the first into "14000", which is
			// larger, so the javaversionpage URL is shown.
			if (reqversion==null) return;
			StringBuffer sb = new StringBuffer();
			int vl = reqversion.length();
			for (int i=0; i< vl; i++) {
				char c = reqversion.charAt(i);
				if (Character.isDigit(c)) sb.append(c);
			}
			reqversion = sb.toString();

			sb = new StringBuffer();
			String jversion = System.getProperty("java.version");
			vl = jversion.length();
			for (int i=0; i< vl; i++) {
				char c = jversion.charAt(i);
				if (Character.isDigit(c)) sb.append(c);
			}
			jversion = sb.toString();

			// pad the shorter digit string with zeros so both compare as numbers of equal length
			vl = jversion.length() - reqversion.length();
			if (vl>0) {
				sb = new StringBuffer(reqversion);
				for (int i=0; i<vl; i++) sb.append("0");
				reqversion = sb.toString();
			} else
			if (vl<0) {
				sb = new StringBuffer(jversion);
				for (int i=0; i>vl; i--) sb.append("0");
				jversion = sb.toString();
			}

			// A version with no digits gives an empty string; the NumberFormatException is caught
			// and only printed.
			long rv = Long.parseLong(reqversion);
			long jv = Long.parseLong(jversion);

			if (rv>jv) {
				getAppletContext().showDocument(resolveURL( getParameter("javaversionpage")));
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}


	/**
	 * An absolute URL is tried first, then a URL relative to getDocumentBase (which honours
	 * "documentbase"); the method returns null if neither parses.
	 */
	public URL resolveURL(String suffix)
	{
		try {
			return new URL(suffix);
		} catch (Exception e) {
			try {
				return new URL(getDocumentBase(),suffix);
			} catch (Exception exc) { }
		}
		return null;
	}


	public Hashtable readTable(String parameter)
	{
		// The parameter has the form "<u|p> <b|t> <url>"; fewer than three tokens is reported and
		// yields null.
		String[] data = Tools.splitString(getParameter(parameter));
		if (data==null) return null;
		if (data.length>2) {
			URL url = resolveURL(data[2]);
			if (url != null)
			{
				InputStream input = null;
				try {
					input = Configuration.getAuthorizedInputStream(url);
					if (data[0].equalsIgnoreCase("p"))
					{
						// Packed data is read from the first zip entry only.
						input = new ZipInputStream(input);
						((ZipInputStream) input).getNextEntry();
					}
					if (data[1].equalsIgnoreCase("b"))
					{
						// Binary mode expects exactly one serialized Hashtable; any other object
						// is rejected as a wrong format.
						ObjectInputStream objin = new ObjectInputStream(input);
						Object  object = objin.readObject();
						try { objin.close(); } catch (Exception exc) { }
						if (object instanceof Hashtable)
						{
							return (Hashtable) object;
						}
						throw new Exception("Wrong format: "+object);
					} else
					{
						return Configuration.readConfigurationFromProperties(input,false).getInternalTable();
					}
				}
				catch (Throwable exc) {
					Tools.printErrorStack(exc,"Can't read "+parameter+" using '"+getParameter(parameter)+"'");
				}
				finally {
					// Closes the outermost stream, the zip wrapper when one was added, whether
					// reading succeeded or not.
					try { if (input!=null) input.close(); } catch (Exception exc) { }
				}
			} else {
				Tools.printError(this,"Bad "+parameter+" url in '"+getParameter(parameter)+"'");
			}
		} else {
			Tools.printError(this,"Wrong "+parameter+" url format '"+getParameter(parameter)+"'");
		}
		return null;
	}

	protected void checkVersion()
	{
		// Compares the integer on the first line of the server-side version file with the same
		// path read as a class resource from the jar; -1 marks a value that could not be read.
		String version = getParameter("version");
		if (version!=null)
		{
			int  ver_int = -1;
			int  ver_jar_int = -1;
			try {
				InputStream  input = Configuration.getAuthorizedInputStream(resolveURL(version));
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String ver_line;
				try { ver_line = reader.readLine(); } finally { reader.close(); }
				ver_int = Integer.parseInt(ver_line);
			} catch (Throwable exc) {
				Tools.printError(exc,"In MApplet.checkVersion(), while reading version file :");
			}
			try {
				URL resource = getClass().getResource(version);
				if (resource==null) ver_jar_int = ver_int;
				InputStream input = Configuration.getAuthorizedInputStream(resource);
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));
				String ver_line = reader.readLine();
				reader.close();
				ver_jar_int = Integer.parseInt(ver_line);
			} catch (Throwable exc) {
				Tools.printError(exc,"In MApplet.checkVersion(), while reading jar version file :");
			}
			// For example, server 120 and jar 118 opens the help page at "#notequal"; an
			// unreadable server file opens "#unknown".
			if (ver_jar_int!=ver_int || ver_int==-1) {
				String message = ("[")+(Thread.currentThread().getName())+(", ")+(appletID)+("]: ");
				Tools.printWarning(this,message+"Jar  Version = "+ver_jar_int);
				Tools.printWarning(this,message+"File Version = "+ver_int);
				String help_url = getParameter("versionhelp");
				if (ver_int==-1) {
					getAppletContext().showDocument(resolveURL(help_url+"#unknown"),"_balnk");
				} else {
					getAppletContext().showDocument(resolveURL(help_url+"#notequal"),"_balnk");
				}
			}
			System.out.println("Sample Vendor Inc., Build:"+ver_jar_int);
		}
	}

	public Object showStatusLine(Object obj)
	{
		if (obj!=null) showStatus(obj.toString());
		// Returns its argument unchanged so the event data passes back to the caller.
		return obj;
	}

	public Object showCalled(Object obj)
	{
		// Only a separate Frame can be shown or hidden; in the applet case nothing happens.
		if (appletcontainer!=null)
		if (appletcontainer instanceof Frame)
		((Frame) appletcontainer).setVisible(true);
		return obj;
	}

	public Object hideCalled(Object obj)
	{
		if (appletcontainer!=null)
		if (appletcontainer instanceof Frame)
		((Frame) appletcontainer).setVisible(false);
		return obj;
	}

	public void doPrint(MAWTEvent ev)
	{
		try {
			// Prefixes the thread name and applet ID; array data also gets its length appended. An
			// event name outside the four print levels prints nothing.
			String message = ("[")+(Thread.currentThread().getName())+(", ")+(appletID)+("]: ") + ev.data;
			try {
				if (ev.data != null && ev.data.getClass().isArray())
				{
					message+=("{Array length=")+(Array.getLength(ev.data))+("}");
				}
			} catch (Throwable e) {}
 			if ("DEBUGPRINT".equals(ev.eventname)) Tools.println("Debug: "+message);
			else if ("INFOPRINT".equals(ev.eventname)) Tools.printInfo(this,message);
			else if ("WARNINGPRINT".equals(ev.eventname)) Tools.printWarning(this,message);
			else if ("ERRORPRINT".equals(ev.eventname)) Tools.printError(this,message);
		} catch (Exception exc) { exc.printStackTrace(); }

	}


	public Object evalJScript(Object o)
	{
		// Returns null when scripting is disabled or the script is null or blank.
		if (isJScriptDisabled) return null;
		if (o == null) return null;
		String jl = o.toString().trim();
		if (jl.length()==0) return null;
		try {
			Class[] cl = { java.applet.Applet.class };
			Object[] obj = new Object[] { this };
			Object[] s = new Object[1];
			Class[] cl2 = new Class[] { String.class, s.getClass() };
			// JSObject is looked up by name, so the class only has to exist at run time; the
			// result of window.eval is returned, and any failure shows "JavaScript Error" and
			// returns null.
			Class njs = Class.forName("netscape.javascript.JSObject");
			Object jsobj = njs.getMethod("getWindow",cl).invoke(null,obj);
			return jsobj.getClass().getMethod("eval",new Class[] { String.class }).invoke(jsobj,new String[] { jl });
		} catch (Exception e) {
			System.out.println("JavaScript Error");
			showStatus("JavaScript Error");
		}
		return null;
	}

	private void evaluateParameters(MContainer con)
	{
		// Each receivable event whose name starts with "PARAM_" in any case gets the applet
		// parameter of exactly that name as data, or null if absent. ACTUALIZE follows unless the
		// container lists no events at all.
		String ev[] = con.getReceivableMAWTEvents();
		if (ev==null) return;
		try {
			for (int i=0; i<ev.length; i++)
			{
				if (ev[i].toUpperCase().startsWith("PARAM_")) {
					String param = getParameter(ev[i]);
					con.react(new MAWTEvent(con,ev[i],ev[i],param));
				}
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		con.react(new MAWTEvent(con,"ACTUALIZE","ACTUALIZE",null));
	}

	protected Color[] parseColors()
	{
		// Without "waitcolors" these four defaults are used; an empty parameter yields a
		// zero-length array, and a failure part way keeps the colors parsed so far.
		Color[] colors = { Color.blue, Color.red, Color.green, Color.yellow };
		if (getParameter("waitcolors")==null) return colors;
		StringTokenizer st = new StringTokenizer(getParameter("waitcolors"));
		Vector v = new Vector();
		Hashtable ht = new Hashtable();
		try {
			while (st.hasMoreTokens()) {
				String col = st.nextToken();
				// Unknown color names fall back to red.
				v.addElement(GTools.getColor(col,ht,Color.red));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		int vl = v.size();
		colors = new Color[vl];
		v.copyInto(colors);
		return colors;
	}

	public void run()
	{
		// each worker thread is told apart by identity
		if (Thread.currentThread() == thread2) {
			loadConfiguration();
			thread2=null;
			return;
		}
		if (Thread.currentThread() == thread3) {
			// focus may come while the data still load: the content follows the waiting text
			try { while (thread1 != null) Thread.sleep(100); } catch (InterruptedException exc) { }
			// A null component means loading failed or no content was configured, so nothing is
			// installed.
			if (component!=null) setContent();
			return;
		}
		drawWaitingText();
		thread1 = null;
	}

	protected void drawWaitingText()
	{
		try {

			String waittext = getParameter("waittext");
			if (waittext == null) waittext = "Wait !";

			canv = new MWaitingCanvas();
			canv.setFont(new java.awt.Font("Serif",java.awt.Font.PLAIN,30));
			appletcontainer.add(canv);
			FontMetrics fm = canv.getFontMetrics(canv.getFont());
			int textwidth  = fm.stringWidth(waittext);
			int textheight = fm.getHeight();
			if (appletcontainer instanceof Frame) {
				// For example, text 80 px wide and 35 px high gives a 180x140 canvas, which pack
				// then uses as the Frame size.
				canv.setSize(100+textwidth,4*textheight);
				((Frame) appletcontainer).pack();
			} else {
				appletcontainer.validate();
			}
			canv.init(waittext,parseColors(),bgimage);
			canv.start();


			try {
				// Polls until loadConfiguration clears thread2, whether loading succeeded or not.
				while(thread2!= null) { Thread.sleep(100); }
				canv.stop();
			} catch (Exception exc) { }

			try {
				if (canv!=null) appletcontainer.remove(canv);
				// Gaining focus triggers focusGained, which starts the thread that installs the
				// content.
				requestFocus();
			} catch (Throwable exc) {
				exc.printStackTrace();
			}
		} catch (Throwable exc) {
			showStatus("Hmmm. See into console or reload...");
			exc.printStackTrace();
		}
	}

	protected void setContent()
	{
		try {
			// The applet and root are stored in the configuration before it is applied to the
			// tree.
			config.put("ACTUALAPPLET",this);
			config.put("ACTUALROOT",component);

			if (component instanceof MContainer) {
				((MContainer) component).applyConfigurationToTree(config);
			} else {
				((MVisibleComponent) component).applyConfiguration(config);
			}

			Hashtable data;

			data = readTable("thema");
			if (data != null) {
				component.applyTheme(data);
				new MVisibleComponent().applyTheme(data);
			}

			data = readTable("dictionary");
			if (data != null) {
				component.applyDictionary(data);
			}

			// A left flow layout is used first so pack sizes the Frame to the content's natural
			// size; both containers switch to 1x1 grids afterwards so the content fills the space.
			appletcontainer.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

			com.talsatra.common.vbt.MPanel panel_between = new com.talsatra.common.vbt.MPanel();
			panel_between.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			panel_between.addComponent((MVisibleComponent) component);

			appletcontainer.add(panel_between.getInternalComponent());

			if (appletcontainer instanceof Frame) ((Frame) appletcontainer).pack();

			panel_between.setLayout(new GridLayout(1,1));
			appletcontainer.setLayout(new GridLayout(1,1));
			// Toggles visibility down the whole tree to force a repaint after the layout change.
			reshow(((MVisibleComponent) component).getInternalComponent());

			((MVisibleComponent) component).getInternalComponent().requestFocus();

			Hashtable events = (Hashtable) config.get("Events");
			if (events!=null)
				GTools.putEventsFromHashtable(component,events);

			// Maps component event names to the methods of this applet with those names, so HIDE,
			// SHOW, status, script and print events reach the handlers above.
			contListener = new MLayoutComponentListener(component);
			contListener.addEvent("HIDE"        ,"hideCalled",this);
			contListener.addEvent("SHOW"        ,"showCalled",this);
			contListener.addEvent("SHOWSTATUS"  ,"showStatusLine",this);
			contListener.addEvent("EVALJSCRIPT" ,"evalJScript",this);
			contListener.addEvent("DEBUGPRINT"  ,"doPrint",this);
			contListener.addEvent("WARNINGPRINT","doPrint",this);
			contListener.addEvent("ERRORPRINT"  ,"doPrint",this);
			contListener.addEvent("INFOPRINT"   ,"doPrint",this);

			evaluateParameters((MContainer )component);

			validate();
		} catch (Throwable exc) {
			exc.printStackTrace();
		}
		// Runs even after a failure, so the info text is shown regardless.
		showStatus(getParameter("info"));
	}

	protected void loadConfiguration()
	{
		boolean errorfound = false;
		try {
			// Without "content", component stays null and no error is recorded.
			String content = getParameter("content");
			if (content!=null) {
				// The content path is resolved against getDocumentBase, so the "documentbase"
				// parameter applies here as well.
				config = Configuration.readConfiguration(new URL(getDocumentBase(),content));
				if (config!=null) {
					MContainer cont = (MContainer) config.get("RawLayout");
					component = cont;
				} else {
					Tools.printError(this,"Error while reading configuration");
					errorfound = true;
					if (Configuration.lastException!=null) Configuration.lastException.printStackTrace();
				}
			}
		}
		catch (Throwable exc) {
			Tools.printError(this,"URL not found!");
			exc.printStackTrace();
			errorfound = true;
		}
		if (errorfound) errorstring = "Error: Please try again later !";
		// Clearing thread2 releases the waiting thread on both the success and the failure path.
		thread2=null;
	}

	public void reshow(java.awt.Component comp)
	{
		// hide and show the whole tree to force a repaint, then restore the original visibility
		boolean vis = comp.isVisible();
		comp.setVisible(false);
		comp.setVisible(true);
		if (comp instanceof Container)
		try {
			java.awt.Component[] comps = ((Container)  comp).getComponents();
			for (int i=0; i<comps.length; i++) {
				reshow(comps[i]);
			}
		} catch (Throwable e) { }
		comp.setVisible(vis);
	}

	public void start()
	{
		isActive = true;
		shouldStop = false;
		try {
			// Shows the separate Frame again if it was hidden, for example after stop.
			if (appletcontainer instanceof Frame)
			if (!appletcontainer.isVisible()) {
				((Frame) appletcontainer).setVisible(true);
			}
		} catch (Throwable e) {}
	}

	public void stop()
	{
		try {
			// Stopping disposes the Frame; start makes it visible again, which re-creates its
			// native resources.
			if (appletcontainer instanceof Frame)
			{
				((Frame) appletcontainer).setVisible(false);
				((Frame) appletcontainer).dispose();
			}
		} catch (Throwable e) {}
		shouldStop = true;
		isActive = false;
	}

	public void destroy()
	{
		// The component gets FINALIZE before the Frame is hidden and disposed.
		callMApplet("FINALIZE",null);
		stop();
	}

	public void windowOpened(WindowEvent e)       { }
	public void windowClosing(WindowEvent e)
	{
		// Forwards Frame close and deactivation to the component as events; before loading
		// completes they are ignored.
		if (component!=null)
			component.react(new MAWTEvent(component,"WINDOWCLOSE","WINDOWCLOSE",null));
	}
	public void windowClosed(WindowEvent e)       { }
	public void windowIconified(WindowEvent e)    { }
	public void windowDeiconified(WindowEvent e)  { }
	public void windowActivated(WindowEvent e)    { }
	public void windowDeactivated(WindowEvent e)
	{
		if (component!=null)
			component.react(new MAWTEvent(component,"WINDOWDEACTIVATE","WINDOWDEACTIVATE",null));
	}

	public String callMApplet(String event, Object data)
	{
		if (event!=null && component!=null) {
			// The receiver may replace the event data; its string form is returned, or null if the
			// data is null, the event is null or no component is loaded.
			MAWTEvent me = new MAWTEvent(component,event,event,data);
			component.react(me);
			if (me.data==null) return null;
			return me.data.toString();
		}
		return null;
	}

	public boolean isActive() { return isActive; }

	public URL getDocumentBase()
	{
		String document_base = getParameter("documentbase");
		URL super_document_base = super.getDocumentBase();
		if (document_base != null)
		{
			try {
				return new URL(document_base);
			}
			catch (Exception e)
			{
				try {
					int port = super_document_base.getPort();
					String port_str=  port == -1 ? "" : ":"+port;
					return new URL( new URL(super_document_base.getProtocol()+"://" + super_document_base.getHost()+port_str),document_base);
				}
				catch (Exception exc)
				{ exc.printStackTrace(); }
			}
		}
		return super_document_base;
	}

	public void addLayoutComponent(String name, Component comp) { }
	public void removeLayoutComponent(Component comp)           { }
	/**
	 * Both sizes come from the waiting canvas, and layoutContainer does nothing, so children keep
	 * the bounds they were given.
	 */
	public Dimension preferredLayoutSize(Container parent)      { return canv.getSize(); }
	public Dimension minimumLayoutSize(Container parent)        { return canv.getSize(); }
	public void layoutContainer(Container parent)               { }
	public void focusGained(FocusEvent e)
	{
		// Removing the listener first makes this run at most once. A thread starts if content
		// loaded or the waiting thread is still running, because loading may not have finished
		// yet.
		removeFocusListener(this);
		if (component!=null || thread1!=null) {
			thread3 = new Thread(this,"Set Content");
			thread3.start();
		} else System.out.println("No Content");
	}
	public void focusLost(FocusEvent e)                         { }
}
