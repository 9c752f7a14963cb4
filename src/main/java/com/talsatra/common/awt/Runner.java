package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

/**
 * Eine Komponente, die zu festgelegten Zeiten auf bestimmten Events reagiert.
 * Bestimmung über einen string (setTimeDescription), besteht immer abwechselnd
 * aus einer Zeit in ms und einem Event. Beispiel: 500 event1 1000 event2 100 event3
 *
 *
 */
public class Runner extends MInvisibleComponent implements Runnable {
  static final long serialVersionUID = 8959155439911912855L;

  private String[] spec = null;

  private boolean repeat = false;
  private transient volatile Thread thread;

  private transient volatile boolean shouldStop;

  /**
   * Setzt die Eventfolge und -zeitfolge
   * @param descr String im Format time eventname [time eventname].
   *  Time wird in Ms angegeben und bezieht sich immer auf das vorherige
   *  Event.
   */
  public void setTimeDescription(String descr) {
    boolean run = false;
    if (thread != null) {
      stop();
      run = true;
    }
    spec = Tools.splitString(descr);
    if (run)
      start();
  }

  public String getTimeDescription() {
    if (spec!= null)
      return Tools.arrayToString(spec, " ");
    else
      return "";
  }

  // Gibt getrennt durch \n die Eventnamen zurück
  public String getSpecEvents() {
    StringBuffer strbuf = new StringBuffer();
    if (spec != null) {
      int l = spec.length / 2;
      for (int i=0; i<l; i++) {
        if (i>0)
          strbuf.append('\n');
        strbuf.append(spec[2*i+1]);
      }
    }
    return strbuf.toString();
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public boolean isRepeat() {
    return repeat;
  }

  public synchronized void start() {
    stop();
    if (thread == null) {
      thread = new Thread(this,"Runner["+getName()+']');
      thread.start();
    }
  }

  public void stop() {
    // Called from the runner's own events, the thread is let go: it ends after that event.
    if (thread == Thread.currentThread()) {
      thread = null;
      return;
    }
    while (thread != null) {
      try {
        shouldStop = true;
        try {
          thread.interrupt();
        }
        catch (Exception e) {}
        Thread.sleep(100);
      } catch (Exception e) {
      }
    }
  }

  public void run() {
    try {
      int pos = 0;
      shouldStop = false;
      if (spec.length > 0) {
        while (!shouldStop && thread == Thread.currentThread()) {
          if (spec.length <= pos) {
            if (repeat)
              pos = 0;
            else
              break;
          }

          long delay = Long.parseLong(spec[pos]);
          try {
            Thread.currentThread().sleep(delay);
          }
          catch (Exception e) {}
          
          if (shouldStop)
            break;

          pos++;

          MAWTEvent ev = new MAWTEvent(this, spec[pos], spec[pos], null);
          react(ev);
          pos++;
        }
      }
    } catch (Throwable exc) {
      exc.printStackTrace();
    }

    if (thread == Thread.currentThread())
      thread = null;      /* this thread is done. */
  }

  public void setData(Object data) {
    setTimeDescription((String)data);
  }

  public Object getData() {
    return getTimeDescription();
  }

  /**
   * Liefert die MAWT-Events, die die Komponente empfangen kann zurück
   * @return String[] mit Listener-Namen
   */
  public String[] getReceivableMAWTEvents() {
    String[] res;
    if (spec != null) {
      int l = spec.length / 2;
      res = new String[l+2];
      for (int i=0; i<l; i++) {
        res[i] = spec[2*i+1];
      }
      res[res.length-2] = "RUNNERSTART";
      res[res.length-1] = "RUNNERSTOP";

      String[] other = super.getReceivableMAWTEvents();
      res = (String[])Tools.concatenate(other, res);
    }
    else {
      res = new String[]{"RUNNERSTART", "RUNNERSTOP"};

      String[] other = super.getReceivableMAWTEvents();
      res = (String[])Tools.concatenate(other, res);
    }

    return res;

  }


  /**
   * Komponente reagiert auf MAWT-Events
   * @param ev MAWTEvent
   */
  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("RUNNERSTART"))
      start();
    else if (ev.eventname.equals("RUNNERSTOP"))
      stop();
    else {
      super.react(ev);
      return;
    }

    react(ev, ev.data);
  }

  /**
   * Wird beim Entladen der Komponente ausgeführt
   */
  public void finalizeComponent() {
    super.finalizeComponent();
    stop();
  }


}
