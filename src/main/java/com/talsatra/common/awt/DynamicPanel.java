/*
 * Shows a component tree inside a single-cell panel. The tree comes either from a configuration
 * read from the component URL or from a "RawLayout" entry passed in as a configuration. refresh()
 * does the swap: it picks a source, removes the old child, reads or reuses an MContainer, applies
 * this panel's configuration to it, adds its internal component, and sends state events 9 before
 * and 8 after. In local mode the tree is also kept in the serialized content field, so a saved
 * panel carries its tree instead of rereading the URL. Names given to setUserEvents are forwarded
 * to the inner tree, and that tree's event list is rebuilt so it can fire this panel's events.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A component, that loads and renders a complete componentstree,
 * either read from the component URL or given as a configuration.
 *
 */


public class DynamicPanel extends MVisibleComponent {
     private String[] userEvents=null;
     private String componenturl;
     boolean isurl=false;
     /**
      * The live tree is transient. content is the serialized copy, and it is kept only in local
      * mode.
      */
     private transient MVisibleComponent internComponent=null;
     private MVisibleComponent content=null;
     final static long  serialVersionUID = -3236896784223131224L;
     private boolean localmode=false;



     public DynamicPanel(){
        super();

        mvcomponent=new Panel() {
           static final long serialVersionUID = 1492481632238929503L;

           public Dimension getMinimumSize() {return getSize();}
           public Dimension getMaximumSize() {return getSize();}
           public Dimension getPreferredSize() {return getSize();}
           public void paint(Graphics gr) {
               // this will _enforce_ an initializing parse
               if (getComponentCount()<1) DynamicPanel.this.refresh();
               super.paint(gr);
           }
        };

        ((Container)mvcomponent).setLayout(new GridLayout(1,1));
        // The panel starts with an empty configuration, so refresh() always has one to resolve
        // against.
        configuration=new Configuration();
     }


     public MVisibleComponent getMVisibleComponent() {
        return internComponent;
     }


     public void setComponentURL(String url) {
        componenturl=url;
        refresh();
        // In local mode content then follows whatever refresh() left in internComponent.
        if (localmode) content=internComponent;
     }


     public String getComponentURL() {
        return componenturl;
     }


     public void setURLMode(boolean m) {
           isurl=m;
     }


     public boolean isURLMode() {
        return isurl;
     }


     public void setComponentConf(Configuration cfg) {
        // The "RawLayout" entry must be an MContainer. It is stored before refresh() so that, with
        // no URL set, refresh() can show it directly.
        internComponent=(MContainer) cfg.get("RawLayout");
        if (localmode) content=internComponent;
        refresh();
     }


     public Configuration getComponentConf() {
        if (internComponent==null) return null;
        Configuration cfg=new Configuration();
        // The returned configuration wraps the same tree object, not a copy.
        cfg.put("RawLayout",internComponent);
        return cfg;
     }


     public void setLocalMode(boolean mode) {
         localmode=mode;
         // Leaving local mode drops the stored tree so it is not serialized; entering local mode
         // stores the current tree.
         if (!mode) content=null;
            else content=internComponent;
     }


     public boolean isLocalMode() {
         return localmode;
     }


     public void setUserEvents(String ev) {
        userEvents=Tools.stringToArray(ev);

        if (internComponent!=null) {
           Vector v=new Vector();
           MAWTEvent[] compev=internComponent.getEvents();

           if (compev!=null) {
              for (int i=0; i<compev.length; i++) {
                 // Events that target this panel are dropped, so calling this again replaces them
                 // rather than duplicating them.
                 if (compev[i].target!=DynamicPanel.this)
                    v.addElement(compev[i]);
               }
           }

           compev=new MAWTEvent[v.size()];
           v.copyInto(compev);
           String[] aev=getReceivableMAWTEvents();

           // The -3 skips REFRESH, SETSOURCE and GETSOURCE, which getReceivableMAWTEvents appends
           // last. For example, with two superclass names and user events A and B, aev has 7
           // entries and 4 events are appended.
           MAWTEvent[] addcompev=new MAWTEvent[aev.length+compev.length-3];
           for (int i=0; i<compev.length; i++) addcompev[i]=compev[i];

           for (int i=0; i<aev.length-3; i++) addcompev[compev.length+i]=
                   new MAWTEvent(DynamicPanel.this,aev[i],aev[i],null);

           internComponent.setEvents(addcompev);
        }
     }


     public String getUserEvents() {
        return Tools.arrayToString(userEvents,"\n");
     }


     private void reshowComponents(Component comp) {
       // Each component is briefly made visible and then reset to its own earlier flag, children
       // in between, so the net visibility is unchanged.
       boolean vis=comp.isVisible();
       comp.setVisible(true);
       if (comp instanceof Container)
       {
         Component[] comps=((Container)comp).getComponents();
         for (int i=0; i<comps.length; i++)
            reshowComponents(comps[i]);
       }
       comp.setVisible(vis);

    }


     public void refresh() {

        // Local mode with nothing stored adopts the current tree, or returns if there is none.
        if ((localmode)&&(content==null)) {
             if (internComponent==null) return;
             else content=internComponent;
        }

        try {
            boolean read_local=false;

            // Outside local mode, a null or blank URL means the existing tree is reshown as is.
            // The method returns if no tree exists.
            if (! localmode) {
              if (componenturl==null) {
                   if (internComponent==null) return;
                   else read_local=true;
              }
              else if (componenturl.toString().trim().length()==0) {
                   if (internComponent==null) return;
                   else read_local=true;
              }
            }

            Panel p=(Panel)mvcomponent;
            sendMChangeStateEvent(9);

            try {
                // Throws and is ignored when the panel has no child yet.
                p.remove(p.getComponent(0));
            }
            catch (Exception e) {}
            p.validate();

            if (read_local) {
                // This path neither applies the configuration nor rebuilds the user events.
                p.add(internComponent.getInternalComponent());
                sendMChangeStateEvent(8);
                p.validate();
                return;
            }

            String aurl=null;
            MContainer cont=null;


            // In local mode with a stored tree, the URL is not read at all.
            if ((! localmode)||(content==null))
            {
              // In URL mode the source is resolved against the applet's or the configuration's
              // document base; otherwise it is used as given.
              if (isurl) aurl=Tools.resolveURL(componenturl,this);
              else aurl=componenturl;
              Configuration cfg=Configuration.readConfiguration(aurl);
              // A null configuration returns after event 9 without event 8, leaving the panel
              // empty.
              if (cfg==null) return;
              cont=(MContainer)cfg.get("RawLayout");
              internComponent=cont;
              if (localmode) content=cont;
            }
            else
            {
              cont=(MContainer)content;
              internComponent=cont;
            }

            // The panel's own configuration (empty from the constructor, or the one given to
            // applyConfiguration) is applied to the whole tree before it is shown.
            cont.applyConfigurationToTree(configuration);
            Container container=(Container)cont.getInternalComponent();
            container.validate();
            ((Panel)mvcomponent).add(cont.getInternalComponent());
            mvcomponent.validate();
            reshowComponents(cont.getInternalComponent());
            // The new tree has not yet been wired to this panel's events, so its event list is
            // rebuilt here.
            setUserEvents(getUserEvents());

            sendMChangeStateEvent(8);

        }
        catch (Exception e) {
           e.printStackTrace();
        }
        ((Panel)getInternalComponent()).validate();
     }



     public String[] getReceivableMAWTEvents() {
        String[] ret;
        ret=super.getReceivableMAWTEvents();
        if (userEvents!=null) ret=(String[]) Tools.concatenate(ret,userEvents);
        // These three must stay last, because setUserEvents subtracts exactly three names.
        String[] ret2={"REFRESH","SETSOURCE","GETSOURCE"};
        ret=(String[]) Tools.concatenate(ret,ret2);
        return ret;
     }



     public void react(MAWTEvent ev) {
        if (ev.eventname.equals("REFRESH")) {
           refresh();
           react(ev,ev.data);
           return;
        }
        if (ev.eventname.equals("SETSOURCE")) {
           if (ev.data!=null) {
             if (ev.data instanceof Configuration)
                setComponentConf((Configuration)ev.data);
             else if (ev.data instanceof Hashtable)
             {
                Configuration ac=new Configuration();
                ac.setInternalTable((Hashtable)ev.data);
                setComponentConf(ac);
             }
             else setComponentURL(ev.data.toString());
           }
           react(ev,ev.data);
           return;
        }
        if (ev.eventname.equals("GETSOURCE")) {
           String u=getComponentURL();
           ev.data=u;
           react(ev,ev.data);
           // The URL is put back after forwarding, in case a receiver changed ev.data.
           ev.data=u;
           return;
        }
        if (userEvents!=null) {
           for (int i=0; i<userEvents.length; i++) {
              if (ev.ineventname.equals(userEvents[i])) {
                 String str=ev.ineventname;
                 // The inner tree receives the event with a blank incoming name. The name is
                 // restored afterwards so that the caller's event is unchanged.
                 ev.ineventname="";
                 internComponent.react(ev);
                 react(ev,ev.data);
                 ev.ineventname=str;
                 return;
              }
           }
        }
        super.react(ev);
     }


     public void applyConfiguration(Configuration config) {
         super.applyConfiguration(config);
         // The superclass stores the configuration first, so refresh() applies the new one to the
         // tree.
         refresh();
     }


     protected void readMObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
         super.readMObject(in);
     }


    protected void writeMObject(ObjectOutputStream out) throws IOException {
        // The live tree is removed before serializing and not re-added; the next paint finds the
        // panel empty and calls refresh(). In local mode content is synced first so the tree is
        // written.
        sendMChangeStateEvent(9);
        ((Panel)mvcomponent).removeAll();
        mvcomponent.validate();
        if (localmode && (internComponent!=null)) content=internComponent;
        super.writeMObject(out);
    }


}
