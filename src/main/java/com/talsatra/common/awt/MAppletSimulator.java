package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class MAppletSimulator extends java.applet.Applet implements java.applet.AppletStub,java.applet.AppletContext {
  protected URL documentbase;
  protected Hashtable parameters = new Hashtable();
  protected URL codebase;
  protected boolean active = false;
	protected MLayoutComponentListener contListener;
	protected String appletID = System.currentTimeMillis()+"TNM"+Math.random();

	protected boolean isJScriptDisabled = false;

  public MAppletSimulator() {
    try {
      // Both bases are built from the working directory; if anything here fails they stay null
      // until set explicitly.
      String d_base = new File("dummy.html").getCanonicalPath();
      String c_base = new File("").getCanonicalPath();
      // A leading slash keeps the URL in the form "file:/..." even when the canonical path starts
      // with a drive letter.
      if (!d_base.startsWith("/")) d_base = '/'+d_base;
      if (!c_base.startsWith("/")) c_base = '/'+c_base;
      if (!c_base.endsWith("/") && !c_base.endsWith(File.separator)) c_base = c_base+'/';
      documentbase = new URL("file:"+d_base);
      codebase = new URL("file:"+c_base);
    } catch (Exception exc) {
      Tools.printError(exc,"Appletsimulator: Can't define defaults. Skipped!");
    }
  }

  /**
   * Initialize the applet class.
   *
   */
  public void init() {
  }

  /**
   * Specify a new document base for this object.
   * @param docbase The url that should be returned by getDocumentBase().
   */
  public void setDocumentBase(URL docbase) {
    documentbase = docbase;
  }

  /**
   * Returns the document base for this object.
   * @return The URL.
   */
  public URL getDocumentBase() {
    return documentbase;
  }

  /**
   * Creates an AudioClip for the passed URL.
   *  @param url The URL of the audio data.
   *  @return The audio clip, or null if it could not be created.
   */
  public java.applet.AudioClip getAudioClip(URL url) {
		try {
    	return newAudioClip(url);
		} catch (Exception e) {
			return null;
		}
  }

  /**
   * Get an Image-object for the passed URL from the default toolkit.
	 * @param url The URL for which the Image was requested.
   * @return The image, or null if it could not be obtained.
   */
  public java.awt.Image getImage(URL url) {
		try {
    	return Toolkit.getDefaultToolkit().getImage(url);
		} catch (Exception e) {
			return null;
		}
  }

  public Applet getApplet(String name) { return null; }

  public Enumeration getApplets() { return null; }

  /**
   * Logs the request to show a new web-page.
   * @param url The url to be shown.
   */
  public void showDocument(URL url) {
    Tools.printInfo(this,"ShowDocument : "+url);
  }

  /**
   * Logs the request to show a new web-page inside the supplied target window.
   * @param url The url to be shown.
   * @param target The browser-window.
   */
  public void showDocument(URL url,String target) {
    Tools.printInfo(this,"ShowDocument : "+url+", target: "+target);
  }

  /**
   * Logs the supplied status message.
   * @param msg The status-message.
   */
  public void showStatus(String msg) {
		Tools.printInfo(this,"ShowStatus : "+msg);
  }

  public void appletResize(int w,int h) {
  }

  public boolean isActive () {
    return active;
  }

  /**
   * Marks this applet as active and generates a new applet id.
   */
  public void start() {
		// Each start gets a fresh id, so doPrint output from different runs can be told apart.
		appletID = System.currentTimeMillis()+"TNM"+Math.random();
    active = true;
	}

  /**
   * Marks this applet as inactive.
   *
   */
  public void stop() {
    active = false;
  }

  public URL getCodeBase() {
    return codebase;
  }

  public void setCodeBase(URL url) {
    codebase = url;
  }

  /**
   * Returns a parameter (=value) for this applet, identified by its name.
   * @param name The name of the parameter.
   * @return The value
   */
  public String getParameter(String name) {
    return (String)parameters.get(name);
  }

  public void setParameter(String name,String val) {
    parameters.put(name,val);
		updateParameters();
  }

  public void setParameters(Hashtable parameters) {
		if (parameters == null) {
			this.parameters.clear();
		} else {
			// The table is copied, so later changes to the caller's Hashtable do not reach this
			// applet. Null clears the current table instead.
			this.parameters = (Hashtable)parameters.clone();
		}
		updateParameters();
	}

	/**
	 * Returns a copy, so callers cannot change the parameters without going through the setters.
	 */
	public Hashtable getParameters() { return (Hashtable)parameters.clone(); }

  public AppletContext getAppletContext() {
		return this;
  }

	/**
	 * Runs after every parameter change, so the "info" status line is shown again each time.
	 */
	public void updateParameters() {
		String jscript = getParameter("jscript");
		isJScriptDisabled = "disabled".equalsIgnoreCase(jscript);
		if (getParameter("info") != null) showStatusLine(getParameter("info"));
		if (contListener != null) {
			MLayoutComponent comp = contListener.getMLayoutComponent();
			if (comp != null) {
				String[] ev = comp.getReceivableMAWTEvents();
				if (ev != null) {
					for (int i = 0; i < ev.length; i++) {
						try {
							// Only events whose name starts with PARAM_, in any case, receive the
							// parameter of the same name. The value is null when no such parameter
							// is set.
							if (ev[i].toUpperCase().startsWith("PARAM_")) {
								String param = getParameter(ev[i]);
								contListener.callComponent(ev[i],param);
							}
						} catch (Exception exc) {exc.printStackTrace();}
					}
				}
			}
		}
	}

	public void initializeListener(MLayoutComponent mlc) {
		// The old listener's events are removed first. Passing null leaves no listener at all.
		resetListener();
		if (mlc != null) {
			contListener = new MLayoutComponentListener(mlc);
			contListener.addEvent("SHOWSTATUS","showStatusLine",this);
			contListener.addEvent("EVALJSCRIPT","evalJScript",this);
			// All four print events go to doPrint, which picks the log level from the event name.
			contListener.addEvent("DEBUGPRINT","doPrint",this);
			contListener.addEvent("WARNINGPRINT","doPrint",this);
			contListener.addEvent("ERRORPRINT","doPrint",this);
			contListener.addEvent("INFOPRINT","doPrint",this);
		}
	}

	public void resetListener() {
		if (contListener != null) contListener.removeEvents();
		contListener = null;
  }

	public void doPrint(MAWTEvent ev) {
		try {
			String message = "["+Thread.currentThread().getName()+", "+appletID+"]: "+ev.data;
			try {
				if (ev.data != null && ev.data.getClass().isArray()) {
					message += "{Array length="+Array.getLength(ev.data)+"}";
				}
				// faulty array - do nothing, other than ignoring the exception!
			} catch (Throwable t) {}
			if ("DEBUGPRINT".equals(ev.eventname)) {
				Tools.println("Debug: "+message);
			} else if ("INFOPRINT".equals(ev.eventname)) {
				Tools.printInfo(this,message);
			} else if ("WARNINGPRINT".equals(ev.eventname)) {
				Tools.printWarning(this,message);
			} else if ("ERRORPRINT".equals(ev.eventname)) {
				// Event names other than these four log nothing.
				Tools.printError(this,message);
			}
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	public Object showStatusLine(Object obj) {
		if (obj != null) Tools.printInfo(this,"BrowserStatusLine:"+obj.toString());
		return obj;
	}

	public Object evalJScript(Object obj) {
		// The argument is always returned unchanged; disabling jscript only suppresses the log
		// line.
		if (obj != null && !isJScriptDisabled) Tools.printInfo(this,"Eval JavaScript:"+obj.toString());
		return obj;
	}
/************************************************************************************************/
/************   implementation of the AppletContext interface ***********************************/

	public InputStream getStream(String key) { return null; }

	public Iterator getStreamKeys() { return null; }

	public void setStream(String key,InputStream ins) {
	}
}
