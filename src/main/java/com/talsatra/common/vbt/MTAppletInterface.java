/*
 * Hosts an applet named by appletclassname inside a transparent panel and creates it lazily on the
 * first paint after the name is set. setAppletClass stops and destroys any hosted applet, clears
 * the panel and resets isReady, so the next paint runs initializeApplet again. writeMObject does
 * the same teardown before the superclass writes the object, and the following repaint recreates
 * the applet. The applet gets an MAppletStub built from this plugin, and if it has a
 * registerExternalMethod(Object) method, the string array that method returns becomes the plugin's
 * event list.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MAppletStub;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.awt.MVisiblePlugin;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Visible plugin that hosts an imported applet.
 */

public class MTAppletInterface extends MVisiblePlugin {
    protected String appletclassname = null;
    protected Hashtable parameters = new Hashtable();
    /**
     * Marked transient, so neither field is part of the serialized state; both are rebuilt when
     * the applet is created again.
     */
    protected transient String[] appletevents = null;
    protected transient boolean isReady;
    static final long serialVersionUID = -5670110813621914850L;

    public MTAppletInterface() {
        mvcomponent = new MTransparentPanel(this);
        ((Container) mvcomponent).setLayout(new GridLayout(1, 1));
        mvcomponent.addMouseListener(this);
    }

    public String[] getPluginEvents() {
        return appletevents;
    }


    protected void initializeApplet() {
        if (isReady) return;
        if (appletclassname == null) return;
        if (appletclassname.trim().length() == 0) return;
        try {
            // Set before the applet is instantiated, so a failing class name or init is not
            // retried on every paint; only setAppletClass or writeMObject clears it again.
            isReady = true;
            Applet app = (Applet) Class.forName(appletclassname).newInstance();
            appletevents = null;
            try {
                // The lookup is optional: if the method is missing or fails, the catch leaves
                // appletevents null.
                Method reg = app.getClass().getMethod("registerExternalMethod", new Class[]{Object.class});
                appletevents = (String[]) reg.invoke(app, new Object[]{this});
            } catch (Throwable th) {
            }
            MAppletStub mas = new MAppletStub(this);
            app.setStub(mas);
            ((Container) mvcomponent).add(app);
            // The applet gets the plugin's bounds before init, and the GridLayout(1, 1) keeps it
            // filling the panel on validate.
            app.setSize(getSize());
            app.setLocation(0, 0);
            app.init();
            app.start();
            mvcomponent.validate();
            try {
                MVisibleComponent parent = (MVisibleComponent) getParent();
                // Repaints each heavyweight ancestor up the chain; a parent that is not an
                // MVisibleComponent throws ClassCastException, which ends the walk and is printed.
                while (parent != null) {
                    if (!parent.getInternalComponent().isLightweight())
                        parent.repaint();
                    parent = (MVisibleComponent) parent.getParent();
                }
            } catch (Throwable exc) {
                exc.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setAppletClass(String classname) {
        if (classname != null){
            isReady = false;
            appletclassname = classname;
            // Must run before removeAll, because disposeApplets finds the applets by reading the
            // panel's components.
            disposeApplets();
            ((Container) mvcomponent).removeAll();
            repaint();
        }
    }

    private void disposeApplets() {
        Component[] comps = ((Container) mvcomponent).getComponents();
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof Applet) {
                try {
                    ((Applet) comps[i]).stop();
                    ((Applet) comps[i]).destroy();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getAppletClass() {
        return appletclassname;
    }

    public Object msetAppletClass(Object name) {
        if (name != null) {
            setAppletClass(name.toString());
        }
        return null;
    }

    public Object mgetAppletClass(Object obj) {
        return getAppletClass();
    }

    public void setParameters(Hashtable parameters) {
        if (parameters != null)
            this.parameters = (Hashtable) parameters.clone();
        else
            this.parameters = new Hashtable();
    }

    public Hashtable getParameters() {
        return parameters;
    }

    public String getParameter(String name) {
        if (name != null) {
            return (String) parameters.get(name);
        }
        return null;
    }

    public Object mreactSetParameters(Object param) {
        // Input that is not a Hashtable is ignored but still returned unchanged.
        if (param != null && param instanceof Hashtable) setParameters((Hashtable) param);
        return param;
    }

    public void paint(Graphics gr) {
        super.paint(gr);
        // Painting is what triggers lazy applet creation; initializeApplet returns at once while
        // isReady is true.
        initializeApplet();
    }

    protected void writeMObject(ObjectOutputStream out)  throws IOException{
        try{
            // Tears down the live applet before serializing; errors are swallowed so the write
            // still happens.
            disposeApplets();
            ((Container)mvcomponent).removeAll();
            isReady = false;
        }catch(Throwable e){
        }
        super.writeMObject(out);
        repaint();
    }
}
