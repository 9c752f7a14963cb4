/*
 * Loads a layout container from a URL or a configuration and shows it as the single child of a
 * transparent panel, running the load on a background daemon while an animated colour string is
 * painted. refresh resolves the source and looks it up in a per-panel cache. On a miss it starts
 * the waiting animation and a loading daemon that runs loadingConfiguration. That method fills the
 * cache, stops the waiting daemon and repaints; paint then finds the panel empty and calls refresh
 * again, which attaches the cached container. react handles the panel's own named events and
 * forwards user events to the loaded content.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.MDaemon;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Panel whose visible child is replaced on each refresh; the loaded container is held in
 * internComponent, and the cache, daemons and animation state are transient and are not
 * serialized.
 */
public class MTDynamicPanel extends MVisibleComponent
{

   static final long serialVersionUID = 2619942016672717869l;
   /**
    * Static, so one prefix is shared by every panel; refresh treats null as the empty string and
    * prepends it to each component URL before resolving.
    */
   protected static String globalTargetPrefix = null;
   private String[] userEvents = null;
   private String componenturl;
   protected String currentEventName;
   private transient MVisibleComponent internComponent = null;

   /**
    * Maps resolved URLs to loaded containers, or to the URL string itself when loading failed; a
    * string entry stops refresh from trying that URL again until clearCache runs.
    */
   protected transient Hashtable cache;
   /**
    * Non-null exactly while the waiting animation runs; paint and refresh both test it to tell
    * whether a load is in progress.
    */
   protected transient MDaemon waitingDaemon;
   protected transient MDaemon loadingDaemon;
   protected transient String aURL;
   protected transient Configuration loadedConfiguration;
   /**
    * Set by the loading thread when it caches new content, so the next attaching refresh fires
    * LOADED instead of LOADEDFROMCACHE.
    */
   protected transient boolean isContainerJustLoaded = false;
   /**
    * Reports ERROR, WAITING or OK for the last refresh; SETSOURCE copies it into the event data.
    */
   protected transient String lastLoadStatus;
   protected String waitingString;

   /**
    * Multiplier applied to the animation counter when the colour offset is drawn; kept at 1 or
    * more.
    */
   protected int step;

   protected Color[] colors;
   protected transient Point waitingStringLocation;
   protected transient FontMetrics fontMetrics;
   protected transient int waitingStringWidth;
   protected transient int blockLength;
   /**
    * Animation counter that runs between 0 and blockLength - 1 and back; isDrawingBack gives its
    * direction.
    */
   protected transient int currentWaitingStringLocation;
   protected transient boolean isDrawingBack;
   protected transient MLayoutComponentListener mlistener;
   /**
    * Guards refresh against being re-entered while it is running, for example from paint.
    */
   protected transient boolean isRefreshing;
   /**
    * Last theme given to applyTheme, kept so that containers attached later receive it as well.
    */
   protected transient Hashtable currentTheme;

   public MTDynamicPanel()
   {
      super();
      // A 1x1 GridLayout makes the single loaded container fill the whole panel.
      mvcomponent = new MTransparentPanel(this);
      ((Container)mvcomponent).setLayout(new GridLayout(1, 1));
      mvcomponent.addMouseListener(this);
      setTransparent(true);
   }

   /**
    * Emptying the cache also drops failure markers, so URLs that failed before are loaded again on
    * the next refresh.
    */
   public void clearCache()
   {
      if (cache != null)
      {
         cache.clear();
      }
   }

   public MVisibleComponent getMVisibleComponent()
   {
      return internComponent;
   }

   public void setComponentURL(String url)
   {
      if (url != null)
      {
         // A URL of only whitespace becomes the empty string, which refresh treats as no source;
         // any other URL is kept as given, untrimmed.
         if (url.trim().length() == 0)
         {
            url = url.trim();
         }
      }
      componenturl = url;
      refresh();
   }

   public String getComponentURL()
   {
      return componenturl;
   }

   /**
    * Does nothing unless the configuration holds a RawLayout container.
    */
   public void setComponentConf(Configuration cfg)
   {
      MContainer cont = (MContainer)cfg.get("RawLayout");
      if (cont != null)
      {
         if (cache == null)
         {
            cache = new Hashtable();
         }
         // Stores the container under a synthetic URL that also becomes the component URL, so
         // refresh can look it up instead of starting a load.
         cache.put("http://" + cont.toString(), cont);
         componenturl = "http://" + cont.toString();
         // Kept so refresh can apply the configuration's Events table after attaching the
         // container.
         loadedConfiguration = cfg;
         refresh();
      }
   }

   /**
    * Returns a new configuration that wraps the current content under RawLayout, the key
    * setComponentConf reads, or null when nothing is loaded.
    */
   public Configuration getComponentConf()
   {
      if (internComponent == null)
      {
         return null;
      }
      Configuration cfg = new Configuration();
      cfg.put("RawLayout", internComponent);
      return cfg;
   }

   public void setUserEvents(String ev)
   {
      // Rebuilds the listener at once so the new event names are routed to internalReact.
      userEvents = com.talsatra.common.tnmcore.Tools.stringToArray(ev);
      initializeMListener(this);
   }

   public String getUserEvents()
   {
      // Joined with newlines; refresh relies on this round trip through setUserEvents to rebuild
      // the listener.
      return com.talsatra.common.tnmcore.Tools.arrayToString(userEvents, "\n");
   }

   public void setWaitingText(String waitingString)
   {
      // A running animation is restarted so that the width and position of the new text are
      // measured again.
      if (waitingDaemon != null)
      {
         stopWaiting();
         this.waitingString = waitingString;
         startWaiting();
      }
      else
      {
         this.waitingString = waitingString;
      }
   }

   public String getWaitingText()
   {
      return waitingString;
   }

   public void setWaitingTextStep(int step)
   {
      if (step > 0)
      {
         this.step = step;
      }
      else
      {
         this.step = 1;
      }

   }

   public int getStep()
   {
      return step;
   }

   public void setColorsAsArray(Color[] colors)
   {
      if (colors == null)
      {
         return;
      }
      // Fewer than two colours are ignored; otherwise a running animation is restarted, because
      // blockLength depends on the number of colours.
      if (colors.length < 2)
      {
         return;
      }
      if (waitingDaemon != null)
      {
         stopWaiting();
         this.colors = colors;
         startWaiting();
      }
      else
      {
         this.colors = colors;
      }
   }

   public Color[] getColorsAsArray()
   {
      return colors;
   }

   public void setColorsAsVector(Vector v_colors)
   {
      if (v_colors == null)
      {
         return;
      }
      Color[] a_colors = new Color[v_colors.size()];
      v_colors.copyInto(a_colors);
      setColorsAsArray(a_colors);
   }

   /**
    * Returns a new Vector on every call, and an empty one when no colours are set.
    */
   public Vector getColorsAsVector()
   {
      if (colors == null)
      {
         return new Vector();
      }
      Vector ret = new Vector(colors.length);
      for (int i = 0; i < colors.length; i++)
      {
         ret.addElement(colors[i]);
      }
      return ret;
   }

   public void paint(Graphics gr)
   {
      // While loading, the child is painted and then the next animation frame is drawn over it.
      if (waitingDaemon != null)
      {
         super.paint(gr);
         drawNextWaitingString(gr);
      }
      else
      {
         // An empty panel triggers refresh; this is how content that the loading thread has just
         // cached gets attached after its repaint.
         if (((Container)mvcomponent).getComponentCount() < 1)
         {
            refresh();
         }
         super.paint(gr);
      }
   }

   /**
    * Makes a component and all of its descendants visible recursively, then gives each one back
    * its earlier visibility.
    */
   private void reshowComponents(Component comp)
   {
      boolean vis = comp.isVisible();
      comp.setVisible(true);
      try
      {
         if (comp instanceof Container)
         {
            Component[] comps = ((Container)comp).getComponents();
            for (int i = 0; i < comps.length; i++)
            {
               reshowComponents(comps[i]);
            }
         }
      }
      catch (Throwable e)
      {}
      comp.setVisible(vis);
   }

   public void refresh()
   {
      if (isRefreshing)
      {
         return;
      }
      isRefreshing = true;
      // Starts pessimistic; the status changes to WAITING or OK only on the paths that reach them.
      lastLoadStatus = "ERROR";
      // A load is already running; the loading thread's repaint will bring about the next refresh.
      if (waitingDaemon != null)
      {
         isRefreshing = false;
         return;
      }
      resetMLstener();
      try
      {
         Container p = (Container)mvcomponent;
         sendMChangeStateEvent(9);
         try
         {
            // Focus moves to the panel's own component first, so it does not remain in the subtree
            // that is about to be removed.
            if (GTools.currentFocusedComponent != null)
            {
               if (p.isAncestorOf(GTools.currentFocusedComponent))
               {
                  getInternalComponent().requestFocus();
               }
            }
            // Removes the previous child; on an empty panel this throws, and the catch below
            // ignores it.
            p.remove(p.getComponent(0));
         }
         catch (Exception e)
         {}
         p.validate();
         // With no source the old content is finalized and dropped, leaving the panel empty.
         if ((componenturl == null) || (componenturl.length() == 0))
         {
            if (internComponent != null)
            {
               internComponent.finalizeComponent();
            }
            internComponent = null;
            isRefreshing = false;
            return;
         }
         String aurl = null;
         MContainer cont = null;
         if (globalTargetPrefix == null)
         {
            globalTargetPrefix = "";
         }
         aurl = com.talsatra.common.tnmcore.Tools.resolveURL(globalTargetPrefix + componenturl, this);
         if (cache == null)
         {
            cache = new Hashtable();
         }
         Object obj = cache.get(aurl);
         // A string entry marks a failed load, so nothing is shown and no new load starts.
         if (obj instanceof String)
         {
            isRefreshing = false;
            return;
         }
         // Cache miss: the waiting animation starts and the loading daemon is handed
         // loadingConfiguration and the resolved URL through aURL.
         if ((cont = (MContainer)obj) == null)
         {
            startWaiting();
            try
            {
               loadingDaemon = new MDaemon();
               loadingDaemon.setMethod(getClass().getMethod("loadingConfiguration", new Class[0]));
               loadingDaemon.setObject(this);
               this.aURL = aurl;
               loadedConfiguration = null;
               loadingDaemon.start();
               lastLoadStatus = "WAITING";
               isRefreshing = false;
               return;
            }
            catch (Exception exc)
            {
               com.talsatra.common.tnmcore.Tools.printError(exc, "Can't initialize loader!");
               stopWaiting();
               // If the loader cannot be set up and no configuration is pending, the URL is marked
               // as failed in the cache.
               if (loadedConfiguration == null)
               {
                  cache.put(aurl, aurl);
                  isRefreshing = false;
                  return;
               }
               cont = (MContainer)loadedConfiguration.get("RawLayout");
            }
         }
         // Set before the null check, so a null container clears the reference as well.
         internComponent = cont;

         if (cont != null)
         {
            lastLoadStatus = "OK";

            Container container = (Container)cont.getInternalComponent();
            container.validate();
            ((Container)mvcomponent).add(container);
            container.setVisible(true);
            mvcomponent.validate();

            // Configuration, theme and dictionary are applied after the container has been added,
            // so they reach the attached tree.
            cont.applyConfigurationToTree(configuration);
            if (currentTheme != null)
            {
               cont.applyTheme(currentTheme);
            }
            cont.applyDictionary(dictionary);
            reshowComponents(cont.getInternalComponent());
            if (loadedConfiguration != null)
            {
               // Event bindings from the configuration just loaded are applied once, and the
               // configuration is then released.
               Hashtable events = (Hashtable)loadedConfiguration.get("Events");
               if (events != null)
               {
                  com.talsatra.common.awt.GTools.putEventsFromHashtable(cont, events);
               }
               loadedConfiguration = null;
            }
            // Rebuilds the user-event listener against the new container.
            setUserEvents(getUserEvents());
            sendMChangeStateEvent(8);
            initializeMListener(this);
            // The flag tells a fresh load (LOADED) from a cache hit (LOADEDFROMCACHE) and is
            // cleared once it has been used.
            if (isContainerJustLoaded)
            {
               this.react(new com.talsatra.common.awt.MAWTEvent(this, "LOADED", "LOADED", null));
               isContainerJustLoaded = false;
            }
            else
            {
               this.react(new com.talsatra.common.awt.MAWTEvent(this, "LOADEDFROMCACHE", "LOADEDFROMCACHE", null));
            }
         }
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }
      ((Container)getInternalComponent()).validate();
      isRefreshing = false;
   }

   /**
    * Drops the previous listener's events before creating the new one, so bindings are not
    * doubled.
    */
   public MLayoutComponentListener initializeMListener(Object target)
   {
      resetMLstener();
      mlistener = createMListener(target);
      return mlistener;
   }

   public void resetMLstener()
   {
      if (mlistener != null)
      {
         mlistener.removeEvents();
         mlistener = null;
      }
   }

   /**
    * Binds every user event name on the loaded container to internalReact on the target; returns
    * null when nothing is loaded.
    */
   public MLayoutComponentListener createMListener(Object target)
   {
      if (internComponent == null)
      {
         return null;
      }
      mlistener = new MLayoutComponentListener(internComponent);
      if (userEvents != null)
      {
         for (int i = 0; i < userEvents.length; i++)
         {
            mlistener.addEvent(userEvents[i], "internalReact", target);
         }
      }
      return mlistener;
   }

   /**
    * Events named in userEvents go straight to the two-argument react with their data; any other
    * event is handled by react(ev).
    */
   public Object internalReact(com.talsatra.common.awt.MAWTEvent ev)
   {
      int index = com.talsatra.common.tnmcore.Tools.indexOf(userEvents, ev.eventname);
      if (index > -1)
      {
         react(ev, ev.data);
         return ev.data;
      }
      react(ev);
      return ev.data;
   }

   public String[] getReceivableMAWTEvents()
   {
      String[] ret = super.getReceivableMAWTEvents();
      if (userEvents != null)
      {
         ret = (String[])com.talsatra.common.tnmcore.Tools.concatenate(ret, userEvents);
      }
      // The panel's own commands are appended after the inherited and user event names.
      String[] ret2 = new String[] {"REFRESH", "SETSOURCE", "GETSOURCE", "SETWAITINGTEXT", "LOADED", "LOADEDFROMCACHE",
            "LOADINGSKIPPED", "ERROR", "CLEARCACHE", "SETGLOBALPREFIX", "GETGLOBALPREFIX", "SETCURRENTEVENT",
            "SENDCURRENTEVENT",};
      ret = (String[])com.talsatra.common.tnmcore.Tools.concatenate(ret, ret2);

      return ret;
   }

   public void react(com.talsatra.common.awt.MAWTEvent ev)
   {
      if (ev.eventname.equals("REFRESH"))
      {
         refresh();
         react(ev, ev.data);
         return;
      }
      if (ev.eventname.equals("CLEARCACHE"))
      {
         clearCache();
         react(ev, ev.data);
         return;
      }
      if (ev.eventname.equals("SETGLOBALPREFIX"))
      {
         // Changes the prefix for every panel; it affects only refreshes that run later.
         globalTargetPrefix = ev.data == null ? null : ev.data.toString();
         react(ev, ev.data);
         return;
      }
      if (ev.eventname.equals("GETGLOBALPREFIX"))
      {
         react(ev, globalTargetPrefix);
         return;
      }
      if (ev.eventname.equals("SETSOURCE"))
      {
         Object obj, restored;
         if (ev.data != null)
         {
            obj = ev.data;
            // Byte data is unzipped and deserialized, or deserialized directly when unzipping
            // returns null; on failure the raw bytes go on to the URL branch.
            if (obj instanceof byte[])
            {
               byte[] unpacked = com.talsatra.common.tnmcore.Tools.UNZIPByteArray((byte[])obj);
               if (unpacked != null)
               {
                  restored = com.talsatra.common.tnmcore.Tools.byteArrayToObject(unpacked);
               }
               else
               {
                  restored = com.talsatra.common.tnmcore.Tools.byteArrayToObject((byte[])obj);
               }
               if (restored != null)
               {
                  obj = restored;
               }
            }
            if (obj instanceof Configuration)
            {
               setComponentConf((Configuration)obj);
            }
            else if (obj instanceof Hashtable)
            {
               Configuration ac = new Configuration();
               ac.setInternalTable((Hashtable)obj);
               setComponentConf(ac);
            }
            else
            {
               setComponentURL(obj.toString());
            }
         }
         // Afterwards the event data carries ERROR, WAITING or OK in place of the source, so the
         // caller can see the load result.
         repaint();
         if (lastLoadStatus != null)
         {
            ev.data = lastLoadStatus;
         }
         react(ev, ev.data);
         return;
      }
      if (ev.eventname.equals("GETSOURCE"))
      {
         // ev.data is set to the URL both before and after forwarding, so the caller gets the URL
         // even if forwarding changed the data.
         String u = getComponentURL();
         ev.data = u;
         react(ev, ev.data);
         ev.data = u;
         return;
      }
      if (ev.eventname.equals("SETWAITINGTEXT") && (ev.data != null))
      {
         setWaitingText(ev.data.toString());
         react(ev, ev.data);
         return;
      }
      if (ev.eventname.equals("SETCURRENTEVENT"))
      {
         if (ev.data == null)
         {
            currentEventName = null;
         }
         else
         {
            currentEventName = ev.data.toString();
         }
         react(ev, ev.data);
         return;
      }
      // Calls the loaded content with the stored event name; the result is forwarded and also
      // written back into the event.
      if (ev.eventname.equals("SENDCURRENTEVENT") && (currentEventName != null))
      {
         Object data = ev.data;
         if (mlistener != null)
         {
            data = mlistener.callComponent(currentEventName, data);
         }
         react(ev, data);
         ev.data = data;
         return;
      }
      // A user event goes to the loaded content under its own name, and the reply becomes the
      // event data.
      if (userEvents != null)
      {
         for (int i = 0; i < userEvents.length; i++)
         {
            if (ev.eventname.equals(userEvents[i]))
            {
               Object data = ev.data;
               if (mlistener != null)
               {
                  data = mlistener.callComponent(ev.eventname, data);
               }
               react(ev, data);
               ev.data = data;
               return;
            }
         }
      }
      super.react(ev);
   }

   public void applyConfiguration(Configuration config)
   {
      super.applyConfiguration(config);
      // Reloads so the new configuration is applied to the content tree as well.
      refresh();
   }

   protected void readMObject(ObjectInputStream in) throws IOException, ClassNotFoundException
   {
      super.readMObject(in);
   }

   /**
    * The loaded tree is taken out before serialization so it is not written with the panel, then
    * added back.
    */
   protected void writeMObject(ObjectOutputStream out) throws IOException
   {
      sendMChangeStateEvent(9);
      ((Container)mvcomponent).removeAll();
      mvcomponent.validate();
      super.writeMObject(out);
      if (internComponent != null)
      {
         ((Container)mvcomponent).add(internComponent.getInternalComponent());
      }
   }

   /**
    * Does nothing when the animation is already running; each restart goes through stopWaiting and
    * then this method.
    */
   protected void startWaiting()
   {
      if (waitingDaemon != null)
      {
         return;
      }
      try
      {
         waitingDaemon = new MDaemon();
         // The daemon is handed repaint and a wait of 100, and paint draws one animation frame
         // each time it runs.
         waitingDaemon.setWait(100);
         waitingDaemon.setMethod(getClass().getMethod("repaint", new Class[0]));
         waitingDaemon.setObject(this);
         if (waitingString == null)
         {
            waitingString = "";
         }
         String waitingString_local = getTranslation(waitingString, "WaitingString");
         if (step <= 0)
         {
            step = 1;
         }
         if (colors == null)
         {
            // Default of three colours, which gives blockLength 30.
            colors = new Color[] {Color.red, Color.blue, Color.yellow,};
         }
         blockLength = 10 * colors.length;
         currentWaitingStringLocation = 0;

         Font f = getFont();
         if (f == null)
         {
            f = new Font("Serif", Font.PLAIN, 30);
            setFont(f);
         }
         fontMetrics = mvcomponent.getFontMetrics(f);
         waitingStringWidth = fontMetrics.stringWidth(waitingString_local);
         waitingStringLocation = com.talsatra.common.awt.GTools.computeStringCoordinates(mvcomponent, waitingString_local);
         isDrawingBack = false;
         waitingDaemon.start();
      }
      catch (Exception exc)
      {
         com.talsatra.common.tnmcore.Tools.printError(exc, "Can't initialize waiting string");
         // Left null on failure, so paint and refresh act as if no load were running.
         waitingDaemon = null;
      }
   }

   protected void stopWaiting()
   {
      if (waitingDaemon != null)
      {
         waitingDaemon.stop();
         waitingDaemon = null;
      }
   }

   /**
    * Advances the ping-pong counter and draws the colour string with offset counter * step.
    */
   public void drawNextWaitingString(Graphics gr)
   {
      if ((waitingString == null) || ("".equals(waitingString)))
      {
         return;
      }

      // Moving back, the counter falls to 0, stays there for one frame while the direction flips,
      // and then rises again.
      if (isDrawingBack)
      {
         if (currentWaitingStringLocation > 0)
         {
            currentWaitingStringLocation--;
         }
         else
         {
            isDrawingBack = false;
         }
      }
      else
      {
         // With blockLength 30 the counter goes up from 0 to 29; the next frame sets it to 28 and
         // turns the direction back.
         if (currentWaitingStringLocation + 1 < blockLength)
         {
            currentWaitingStringLocation++;
         }
         else
         {
            currentWaitingStringLocation = blockLength - 2;
            isDrawingBack = true;
         }
      }
      // The counter moves on even without a Graphics, so a frame still counts when nothing is
      // drawn.
      if (gr == null)
      {
         return;
      }
      if (waitingStringLocation == null)
      {
         waitingStringLocation = new Point(10, 10);
      }
      com.talsatra.common.awt.GTools.drawColorString(getTranslation(waitingString, "WaitingString"),
            waitingStringLocation.x, waitingStringLocation.y, waitingStringWidth, fontMetrics, gr, blockLength,
            currentWaitingStringLocation * step, colors);
   }

   /**
    * Runs on the loading daemon; the URL is copied at the start because refresh can overwrite
    * aURL.
    */
   public void loadingConfiguration()
   {
      String aURL_local = aURL;
      loadedConfiguration = com.talsatra.common.tnmcore.Configuration.readConfiguration(aURL_local);
      if (loadingDaemon != null)
      {
         Thread t = loadingDaemon.getDaemonThread();
         // The daemon stops itself directly only when this code runs on its thread.
         if (t == Thread.currentThread())
         {
            loadingDaemon.stopDirect();
            loadingDaemon = null;
         }
      }

      if (loadedConfiguration != null)
      {
         MContainer content_local = (MContainer)loadedConfiguration.get("RawLayout");
         if (content_local != null)
         {
            // Successful content is cached, and the flag makes the next refresh fire LOADED.
            cache.put(aURL_local, content_local);
            isContainerJustLoaded = true;
         }
         else
         {
            // Content without a RawLayout is cached as a failure, the old content is discarded and
            // ERROR is fired with "No Content".
            cache.put(aURL_local, aURL_local);
            if (internComponent != null)
            {
               internComponent.finalizeComponent();
            }
            internComponent = null;
            resetMLstener();
            react(new com.talsatra.common.awt.MAWTEvent(this, "ERROR", "ERROR", "No Content"));
         }
      }
      else
      {
         // A read failure is cached as a failure too, and ERROR carries the last exception of the
         // configuration reader.
         cache.put(aURL_local, aURL_local);
         if (internComponent != null)
         {
            internComponent.finalizeComponent();
         }
         internComponent = null;
         resetMLstener();
         react(new com.talsatra.common.awt.MAWTEvent(this, "ERROR", "ERROR", "Error while reading:"
               + com.talsatra.common.tnmcore.Configuration.lastException));
      }
      // Stopping the animation before repainting lets paint see that no load is running and call
      // refresh.
      stopWaiting();
      repaint();
   }

   public void applyTheme(Hashtable theme)
   {
      super.applyTheme(theme);
      // Kept for refresh, which applies it to containers attached later; every container already
      // cached is themed now.
      currentTheme = theme;
      if (cache != null)
      {
         // Iterates over a copy taken at the start, so entries the loading thread adds meanwhile
         // are not visited.
         Hashtable local_cache = (Hashtable)cache.clone();
         Enumeration keys = local_cache.keys();
         while (keys.hasMoreElements())
         {
            Object content = local_cache.get(keys.nextElement());
            if (content instanceof MContainer)
            {
               ((MContainer)content).applyTheme(theme);
            }
         }
      }
   }

   public void applyDictionary(Hashtable dictionary)
   {
      super.applyDictionary(dictionary);
      if (cache != null)
      {
         // Every cached container gets the dictionary, not only the one on display.
         Hashtable local_cache = (Hashtable)cache.clone();
         Enumeration keys = local_cache.keys();
         while (keys.hasMoreElements())
         {
            Object content = local_cache.get(keys.nextElement());
            if (content instanceof MContainer)
            {
               ((MContainer)content).applyDictionary(dictionary);
            }
         }
      }
   }

   /**
    * Finalizes every cached container, whether it is on display or not.
    */
   public void finalizeComponent()
   {
      super.finalizeComponent();
      if (cache != null)
      {
         Hashtable local_cache = (Hashtable)cache.clone();
         Enumeration keys = local_cache.keys();
         while (keys.hasMoreElements())
         {
            Object content = local_cache.get(keys.nextElement());
            if (content instanceof MContainer)
            {
               ((MContainer)content).finalizeComponent();
            }
         }
      }
   }

   public MLayoutComponent getDNDTarget(MLayoutComponent parent, Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble)
   {
      // When the panel itself gives no target for this position, the visibility check is skipped
      // for the rest of the search.
      if (!skipVisble)
      {
         if (super.getDNDTarget(parent, screenLocation, modifiers, null, skipVisble) == null)
         {
            skipVisble = true;
         }
      }
      // A visible loaded container handles the search; otherwise the inherited lookup is used.
      if (internComponent != null && internComponent.isVisible())
      {
         return internComponent.getDNDTarget(parent, screenLocation, modifiers, source, skipVisble);
      }
      return super.getDNDTarget(parent, screenLocation, modifiers, source, skipVisble);
   }
}
