package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * This component loads an applet and displays it, using a MAppletStub
 * as the applet's stub. Parameters for the applet are taken from
 * this component's parameterlist.
 *
 * The Applet can register some events, that can be received by this component,
 * by implementing the following method:
 *
 * <pre>
 *  public String[] registerExternalMethod(Object source)
 * </pre>
 *
 * It is called with this component as <tt>source</tt> and returns the
 * eventnames, that are then reported as the events of this component.
 */


public class AppletInterface extends MVisiblePlugin {

    private String appletclassname = null;
    private Hashtable parameters = new Hashtable();
    private transient String[] appletevents = null;
    final static long  serialVersionUID = 8527768554108301397L;


    public AppletInterface() {
       super();

       // The panel reports its current size as its preferred size, so layouts keep whatever size
       // it was given.
       mvcomponent=new Panel() {
           static final long serialVersionUID = 2586078065329069871L;

           public Dimension getMinimumSize() {return getSize();}
           public Dimension getMaximumSize() {return getSize();}
           public Dimension getPreferredSize() {return getSize();}
       };

       ((Container)mvcomponent).setLayout(new GridLayout(1,1));
       // appletclassname is still null here, so this returns at once; an applet loads only after
       // setAppletClass or readMObject.
       initializeApplet();
    }


   /**
    * Returns the events registered by the loaded applet.
    *
    * @return The events registered by the applet or <code>null</code>
    *    if the applet did not register any.
    */

    public String[] getPluginEvents() {
        return appletevents;
    }



    protected void initializeApplet() {

       // A null or blank class name leaves the panel empty.
       if (appletclassname==null) return;
       if (appletclassname.trim().length()==0) return;

       try {
          Applet app=(Applet) Class.forName(appletclassname).newInstance();
          appletevents=null;
          // registerExternalMethod is optional: if it is missing or fails, the error is swallowed
          // and the applet still loads.
          try {
             // Try to register our events
             Class[] cls=new Class[1];
             cls[0]=Object.class;
             Method reg=app.getClass().getMethod("registerExternalMethod",cls);
             Object[] ol;
             ol=new Object[1];
             ol[0]=this;
             appletevents=(String[]) reg.invoke(app,ol);

          }
          catch (Throwable e) {
          }

          // The stub is set before init() and start(), because the applet may read its parameters
          // through the stub in either.
          MAppletStub mas=new MAppletStub(this);
          app.setStub(mas);

          mvcomponent.removeMouseListener(this);
          mvcomponent.addMouseListener(this);
          ((Panel)mvcomponent).add(app);
          // Size and position are set before init() so the applet sees its final bounds from the
          // start.
          app.setSize(getSize());
          app.setLocation(0,0);
          app.init();
          app.start();
          ((Panel)mvcomponent).validate();
       }
       catch (Exception e) {
          e.printStackTrace();
       }
    }



    public void setAppletClass(String classname) {
       // A null name keeps the current applet; any other name drops the loaded applet and creates
       // a new instance.
       if (classname!=null) {
          appletclassname=classname;
          stopApplets();
          ((Panel)mvcomponent).removeAll();
          initializeApplet();
       }
    }



    public String getAppletClass() {
       return appletclassname;
    }


    private void stopApplets() {
       Panel panel=(Panel)mvcomponent;
       for (int i=0;i<panel.getComponentCount();i++) {
          if (panel.getComponent(i) instanceof Applet) {
             Applet a=(Applet)panel.getComponent(i);
             if (a.isActive()) {
                a.stop();
                a.destroy();
             }
          }
       }
    }


    public Object msetAppletClass(Object name) {
       if (name!=null) setAppletClass(name.toString());
       return null;
    }


    public Object mgetAppletClass(Object obj) {
       return getAppletClass();
    }




    public void setParameters(Hashtable parameters) {
       if (parameters!=null)
             this.parameters=(Hashtable) parameters.clone();
       else
            this.parameters=new Hashtable();
    }



    public Hashtable getParameters() {
       return parameters;
    }

    protected void readMObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
        // Only the class name is stored; a fresh applet instance is created and started when the
        // loaded layout is configured, with its parameters read and its panel complete.
        super.readMObject(in);
        appletclassname=(String) in.readObject();
    }

    public void applyConfiguration(Configuration config) {
        super.applyConfiguration(config);
        // A loaded panel holds no running applet (at most a stored one without its stub).
        Panel panel=(Panel)mvcomponent;
        if (panel.getComponentCount()==0 || !((Applet)panel.getComponent(0)).isActive()) setAppletClass(appletclassname);
    }


    protected void writeMObject(ObjectOutputStream out) throws IOException {
        stopApplets();
        ((Panel)mvcomponent).removeAll();
        super.writeMObject(out);
        out.writeObject(appletclassname);
        initializeApplet();
    }




    public String getParameter(String name) {
       if (name!=null)
          return (String)parameters.get(name);
       else return null;
    }



    /**
     * Null or non-Hashtable input leaves the parameters unchanged, but param is returned either
     * way.
     */
    public Object mreactSetParameters(Object param) {
       if ((param!=null) && (param instanceof Hashtable))
          setParameters((Hashtable)param);
       return param;
    }





}
