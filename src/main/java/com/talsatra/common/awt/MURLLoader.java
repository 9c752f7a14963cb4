package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.applet.Applet;
import java.applet.AppletContext;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Allows loading of an external URL.
 * <p>Usage:</p>
 * <dd>MAWTEvent "LOAD" : loads the URL into the default target
 * <dd>MAWTEvent "SETURL" : sets the target URL
 * <dd>MAWTEvent "SETTARGET" : sets the target window
 * <dd>MAWTEvent "SETGLOBALPREFIX" : sets a global URL Prefix
 * <dd>MAWTEvent "GETGLOBALPREFIX" : gets the global URL Prefix<p>
 */
public class MURLLoader extends MInvisibleComponent {
	
	static final long serialVersionUID = -2202768097016916429L;
	
	/**
	 * the AppletContext
	 */
	private transient Object context = null;
	
	/**
	 * the target window
	 */
	private String target = "";
	
	/**
	 * the target URL
	 */
	private String url = "";
	
	/**
	 * Disables pre-processing
	 */
	protected boolean isDummyDisabled = false;
	
	/**
	 * Global Prefix, usable for reusing absolute URLs on other locations by only setting one URL
	 */
	protected static String globalTargetPrefix = null;
	
	/**
	 * Default Constructor
	 */
	public MURLLoader() { 
		
	}
	
	/**
	 * Sets the target window
	 * @param target	the target Window
	 */
	public void setTarget(String target) {
		if (target==null) {
			target = "";
		}
		this.target = target;
	}
	
	/**
	 * Returns the target window
	 * @return	the target Window
	 */
	public String getTarget() {
		return target;
	}
	
	/**
	 * Sets the target URL
	 * @param url
	 */
	public void setURL(String url) {
		if (url==null) {
			url = "";
		}
		this.url = url;
	}
	
	/**
	 * Returns the target URL
	 * @return	the target URL
	 */
	public String getURL() {
		return url;
	}
	
	/**
	 * Loads the specified url into the target window. If the url
	 * is not a valid URL, the globalTargetPrefix (if available) is
	 * prepended to it. The URL is then resolved relative to this
	 * component.
	 */
	public void load() {
		// context is set only by applyConfiguration; before that, load only logs an error.
		if (context != null) {
			String url = this.url;
			try {
				if  (!isDummyDisabled && url.startsWith("www.")) {
					new URL("http://" + url);
				} else {
					new URL(url);
				} 
			} catch (Exception exc) {
				if (globalTargetPrefix!=null) {
					url = globalTargetPrefix + this.url;
				}			
			}	
			
			if  (!isDummyDisabled && url.startsWith("www.")) url = "http://"+url;
			
			String rurl = Tools.resolveURL(url, this);
			try {
				rurl = encodeURL(rurl);
				// Failures are only printed, never thrown.
				showDocument(new URL(rurl), target);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Tools.printError(this, "no AppletContext");
		}
	}
	
	/**
	 * This trims and encodes spaces only: " a b " becomes "a%20b". Every other character passes
	 * unchanged.
	 */
	protected String encodeURL(String url) {
		StringBuffer sb = new StringBuffer();
		url = url.trim();
		int l = url.length();

		for (int i = 0; i < l; i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else {
				sb.append(c);
			}
		}

		return sb.toString();
	}
	/**
	 * With an AppletContext, only a null target uses the one-argument form, and "" goes to the
	 * two-argument form. Other contexts use the one-argument form for a null or blank target, and
	 * a missing method or failed call is silently ignored.
	 */
	protected void showDocument(URL url, String target) {
		if (context instanceof AppletContext) {
			if (target == null) {
				((AppletContext) context).showDocument(url);
			} else {
				((AppletContext) context).showDocument(url, target);
			}
		} else {
			try {
				Class cl = context.getClass();
				Method m = null;

				if (target == null || target.trim().length() == 0) {
					m = cl.getMethod("showDocument", new Class[] { URL.class });
					m.invoke(context, new Object[] { url });
				} else {
					m =
						cl.getMethod(
							"showDocument",
							new Class[] { URL.class, String.class });
					m.invoke(context, new Object[] { url, target });
				}

			} catch (Exception e) {
			}
		}
	}
	/*
	 * (non-Javadoc)
	 * @see com.talsatra.common.awt.MInvisibleComponent#applyConfiguration(com.talsatra.common.tnmcore.Configuration)
	 */
	public void applyConfiguration(Configuration config) {
		super.applyConfiguration(config);
		// ACTUALAPPLET wins over APPLETCONTEXT; a non-Applet entry under that key throws
		// ClassCastException.
		Applet app = (Applet) config.get("ACTUALAPPLET");
		if (app != null) {
			context = app.getAppletContext();
		} else {
			context = config.get("APPLETCONTEXT");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.talsatra.common.awt.MInvisibleComponent#react(com.talsatra.common.awt.MAWTEvent)
	 */
	public void react(MAWTEvent ev) {
		/**
		 * section: load
		 * MAWTEvent "LOAD"
		 * usage: MAWTEvent ev = new MAWTEvent(sender, this, "LOAD", null);
		 * <dd>action  : loads the URL into the default target
		 * <dd>data    : none
		 * <dd>condition   : a valid AppletContext must be provided
		 * </pre> 
		 */		
		if (ev.eventname.equals("LOAD")) {
			//------------------------------------------------------------------------------------------------------
			// section
			load();
			
		/**
		 * section: seturl
		 * MAWTEvent "SETURL"
		 * usage: MAWTEvent ev = new MAWTEvent(sender, this, "SETURL", url);
		 * <dd>action  : sets the URL
		 * <dd>data    : the URL (String) to set
		 * <dd>condition   : none	
		 * </pre> 
		 */	
		} else if (ev.eventname.equals("SETURL")) {
			//------------------------------------------------------------------------------------------------------
			// section
			if (ev.data!=null) 
				setURL(ev.data.toString());
		/**
		 * section: settarget
		 * MAWTEvent "SETTARGET"
		 * usage: MAWTEvent ev = new MAWTEvent(sender, this, "SETTARGET", target);
		 * <dd>action  : sets the target
		 * <dd>data    : the target (String) to set
		 * <dd>condition   : none	
		 * </pre> 
		 */		
		} else if (ev.eventname.equals("SETTARGET")) {
			//------------------------------------------------------------------------------------------------------
			// section
			if (ev.data!=null) 
				setTarget(ev.data.toString());
		/**
		 * section: setglobalprefix
		 * MAWTEvent "SETGLOBALPREFIX"
		 * usage: MAWTEvent ev = new MAWTEvent(sender, this, "SETGLOBALPREFIX", globalPrefix);
		 * <dd>action  : sets the global URL prefix
		 * <dd>data    : the global prefix (String) to set
		 * <dd>condition   : none	
		 * </pre> 
		 */		
		} else if (ev.eventname.equals("SETGLOBALPREFIX")) {
			//------------------------------------------------------------------------------------------------------
			// section
			globalTargetPrefix = (ev.data!=null)? ev.data.toString() : null;
		/**
		 * section: getglobalprefix
		 * MAWTEvent "GETGLOBALPREFIX"
		 * usage: MAWTEvent ev = new MAWTEvent(sender, this, "GETGLOBALPREFIX", globalPrefix);
		 * <dd>action  : returns the global URL prefix
		 * <dd>data    : none
		 * <dd>condition   : none	
		 * </pre> 
		 */		
		} else if (ev.eventname.equals("GETGLOBALPREFIX")) {
			//------------------------------------------------------------------------------------------------------
			// section
			Object data = globalTargetPrefix;
			// ev.data carries the prefix back to the caller; this event skips the final react
			// below.
			react(ev, data);
			ev.data = data;
			return;
		} else {
			super.react(ev);
			return;
		}
		// LOAD, SETURL, SETTARGET and SETGLOBALPREFIX end here. SETURL and SETTARGET with null
		// data change nothing.
		react(ev, ev.data);
	}


	/*
	 * (non-Javadoc)
	 * @see com.talsatra.common.awt.MInvisibleComponent#getReceivableMAWTEvents()
	 */
	public String[] getReceivableMAWTEvents() {
		String[] ret = 
			{ "LOAD", "SETURL", "SETTARGET", "SETGLOBALPREFIX", "GETGLOBALPREFIX" };
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other, ret);
		return ret;
	}
	


}
