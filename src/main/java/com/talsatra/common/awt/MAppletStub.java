/*
 * Answers applet stub requests on behalf of a wrapped visible component. Resize requests become
 * the component's size, while the context, document base and code base are taken from the Applet
 * stored under "ACTUALAPPLET" in the component's current configuration, or null when none is
 * stored. Parameters come from the component itself, and the stub always reports itself active.
 */
package com.talsatra.common.awt;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 *
 * A simple stub class that acts as an AppletStub for MVisibleComponents.
 */
public class MAppletStub implements AppletStub {
  protected MVisibleComponent inter;

  public MAppletStub(MVisibleComponent inter) {this.inter = inter;}

  public void appletResize(int width,int height) {
		if (inter != null) inter.setSize(width,height);
  }

  public AppletContext getAppletContext() {
		Applet app = (Applet)inter.getActualConfiguration().get("ACTUALAPPLET");
		if (app != null) {
  		return app.getAppletContext();
		} else {
			return null;
		}
  }

  public URL getDocumentBase() {
		Applet app = (Applet)inter.getActualConfiguration().get("ACTUALAPPLET");
		if (app != null) {
  		return app.getDocumentBase();
		} else {
			return null;
		}
  }

  public URL getCodeBase() {
    Applet app = (Applet)inter.getActualConfiguration().get("ACTUALAPPLET");
  	if (app != null) {
    	return app.getCodeBase();
  	} else {
  		return null;
  	}
  }

  /**
   * Looks up a public getParameter(String) on the component's runtime class and calls it; a
   * missing method, a thrown exception or a non-String result all yield null.
   */
  public String getParameter(String name) {
    try {
    return (String)inter.getClass().
        getMethod("getParameter",new Class[]{String.class}).
        invoke(inter,new Object[]{name});
    } catch (Throwable thr) {return null;}
  }

  public boolean isActive() {
    return true;
  }
}
