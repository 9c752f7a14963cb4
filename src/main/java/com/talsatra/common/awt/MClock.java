package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MDaemon;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class is an implematation of a clock in analog or digital view.
 * You can make an alarm time with sending an action to this component.
 */
public class MClock extends MImageCanvas {
  /**
   * Transient helpers are rebuilt in paint, because runner is null again after deserialization.
   */
  private transient GregorianCalendar cal = null;
  private transient SimpleDateFormat df = null;
  private transient MDaemon runner = null;
  private boolean displayMode = true;
  private transient FontMetrics metrics = null;
  /**
   * 2 = EMBOSSED, matching setTextMode.
   */
  private int textMode = 2;
  /**
   * True while a clock face is being drawn; paint skips drawing during that time.
   */
  private transient boolean painted = false;
  private transient long alarm = 0; // Alarm time in milliseconds, 0 if no alarm is set
  /**
   * Event source for ALARM, set on each paint.
   */
  private transient MClock THIS;
  static final long serialVersionUID = 3811483034203629629L;

  /**
   * This method sets the mode of the text. Normally, embossed text is recommended.
   */
  public void setTextMode(String mode) {
    if (mode.equalsIgnoreCase("NORMAL"))
      textMode = 0;
    else if (mode.equalsIgnoreCase("EMBOSSED"))
      textMode = 2;
    else if (mode.equalsIgnoreCase("ENGRAVED"))
      textMode = 1;
  }

  public String getTextMode() {
    switch (textMode) {
      case 1:
        return "ENGRAVED";
      case 2:
        return "EMBOSSED";
      default:
        return "NORMAL";
    }
  }

  /**
   * This method sets in which mode (digital, analog) the clock will be displayed.
   */
  public void setDigitalMode(boolean digital) {
    displayMode = digital;
    if (mvcomponent != null)
      mvcomponent.repaint();
  }

  /**
   * This method returns in which mode (digital, analog) the clock will be displayed.
   */
  public boolean getDigitalMode() {
    return displayMode;
  }

  /**
   * This method paints the clock in the current mode.
   */
  public void paint(Graphics g) {
    THIS = this;
    super.paint(g);
    // The first paint, and the first paint after serialization, creates the formatter, calendar
    // and daemon.
    if (runner == null) {
      cal = new GregorianCalendar();
      df = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");

      // Start repainting Thread
      runner = new MDaemon() {
        public synchronized void work() {
          if (MClock.this.alarm > 0 && System.currentTimeMillis() >= MClock.this.alarm) {
            // Cleared before reacting so the alarm fires only once.
            MClock.this.alarm = 0;
            MClock.this.react(new MAWTEvent(MClock.this.THIS, null, "ALARM", null));
          }
          MClock.this.paintCurrentClock();
        }
      };
      // A 1000 ms wait suits a display that shows seconds.
      runner.setWait(1000L);
      runner.start();
    }
    Dimension d = getSize();
    Date dat = new Date();
    cal.setTime(dat);

    if (!painted) {
      if (displayMode) {
        paintDigitalClock(g, dat, d);
      } else {
        paintAnalogClock(g, dat, d);
      }
    }
  }

  /**
   * This method paints the clock currently, in the current mode (digital, analog).
   */
  public void paintCurrentClock() {
    // Relies on cal set up in paint; the daemon only exists after that.
    Dimension d = getSize();
    Date dat = new Date();
    cal.setTime(dat);

    Graphics gr = mvcomponent.getGraphics();
    // getGraphics can be null when the component is not displayable, and then nothing is drawn.
    if (gr != null) {
      try {
        if (displayMode) {
          paintDigitalClock(gr, dat, d);
        } else {
          paintAnalogClock(gr, dat, d);
        }
      } finally {
        gr.dispose();
      }
    }
  }

  /*
   * paints digital clock
   */
  private void paintDigitalClock(Graphics g, Date dat, Dimension d) {
    painted = true;
    if (metrics == null)
      metrics = mvcomponent.getGraphics().getFontMetrics();
    // The padding spaces widen the cleared area around the text.
    String today = new StringBuilder(" ").append(df.format(dat)).append(" ").toString();
    int flength = metrics.stringWidth(today);
    int fheight = metrics.getAscent() / 2;
    // Centres the text. For a width of 200 and text 150 wide, x = 25. For a height of 40, font
    // height 16 and ascent 12, the baseline y = 24.
    int x = (d.width - flength) / 2;
    int y = ( (d.height - metrics.getHeight()) / 2) + metrics.getAscent();
    g.setColor(getBackground());
    g.fillRect(x, y - fheight - 3, flength, fheight * 2 + metrics.getDescent() + 3);
    // Redraws the component over the cleared strip before the text is drawn on top.
    mvcomponent.paint(g);
    g.setClip(null);
    GTools.draw3DText(mvcomponent, g, today, x, y, textMode);
    painted = false;
  }

  /*
   * paints analog clock
   */
  private void paintAnalogClock(Graphics g, Date dat, Dimension d) {
    painted = true;
    // Square of the smaller side minus 10. For 120x100: size 90, x 15, y 5, centre (60, 50), hand
    // lengths 45/40/27.
    int size = d.width > d.height ? d.height - 10 : d.width - 10;
    int x = (d.width - size) / 2;
    int y = (d.height - size) / 2;
    int mx = x + size / 2; // middle coordinates
    int my = y + size / 2;

    // Second hand, the longest
    int s = cal.get(Calendar.SECOND);
    // Minute hand
    int m = cal.get(Calendar.MINUTE);
    // Hour hand, the shortest
    int h = cal.get(Calendar.HOUR_OF_DAY);

    // Var. for the length of the arms
    int sl = size / 2;
    int ml = (int) (sl * 0.9);
    int hl = (int) (sl * 0.6);

    // The coordinates of the ends of the arms
    int xs = (int) (Math.cos( (float) s * 3.14F / 30F - 1.57F) * sl + mx);
    // Angle = s*pi/30 - pi/2, so 0 points up and 15 points right (screen y grows downward).
    int ys = (int) (Math.sin( (float) s * 3.14F / 30F - 1.57F) * sl + my);
    int xm = (int) (Math.cos( (float) m * 3.14F / 30F - 1.57F) * ml + mx);
    int ym = (int) (Math.sin( (float) m * 3.14F / 30F - 1.57F) * ml + my);
    // Degrees = h*30 + m/2 with 24-hour h. For 15:30 that is 465, the same direction as 105, since
    // cos and sin repeat.
    int xh = (int) (Math.cos( (float) (h * 30 + m / 2) * 3.14F / 180F - 1.57F)
                    * hl + mx);
    int yh = (int) (Math.sin( (float) (h * 30 + m / 2) * 3.14F / 180F - 1.57F)
                    * hl + my);

    // The coordinates of the border
    int h12x = (int) (Math.cos( -1.57F) * sl + mx);
    int h12y = (int) (Math.sin( -1.57F) * sl + my);
    int h3x = (int) (Math.cos(0) * sl + mx);
    int h3y = (int) (Math.sin(0) * sl + my);
    int h6x = (int) (Math.cos(1.57F) * sl + mx);
    int h6y = (int) (Math.sin(1.57F) * sl + my);
    int h9x = (int) (Math.cos(3.14F) * sl + mx);
    int h9y = (int) (Math.sin(3.14F) * sl + my);

    Color bg = getBackground();
    g.setColor(bg);
    g.fillRect(x, y, size + 1, size + 1);
    g.clipRect(x, y, size + 1, size + 1);

    mvcomponent.paint(g);
    g.setClip(null);

    // The little rectangles of the border
    g.fill3DRect(h12x - 3, h12y, 6, 6, true); // 12
    g.fill3DRect(h3x - 6, h3y - 3, 6, 6, true); // 3
    g.fill3DRect(h6x - 3, h6y - 3, 6, 6, true); // 6
    g.fill3DRect(h9x, h9y - 3, 6, 6, true); // 9

    // The upper part
    g.setColor(bg.brighter());
    // Bright arc from 60 to 240 degrees, dark arc for the rest, giving a raised rim.
    g.drawArc(x, y, size, size, 60, 180);
    // The lower part
    g.setColor(bg.darker());
    g.drawArc(x, y, size, size, 60, -180);
    // The clockhands
    g.setColor(getForeground());
    g.drawLine(mx, my, xs, ys);
    // Minute and hour hands are drawn twice, 1 px apart, to look thicker.
    g.drawLine(mx, my - 1, xm, ym);
    g.drawLine(mx - 1, my, xm, ym);
    g.drawLine(mx, my - 1, xh, yh);
    g.drawLine(mx - 1, my, xh, yh);
    painted = false;
  }

  /**
   * This method informs all objects interested in events, which events are receivable.
   */
  public String[] getReceivableMAWTEvents() {
    String[] ret = {"SETALARM", "ALARM", "GETTIME"};
    String[] other = super.getReceivableMAWTEvents();
    ret = (String[])Tools.concatenate(other, ret);
    return ret;
  }

  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("SETALARM") && ev.data != null) {
      setAlarm(ev.data.toString());
      react(ev, ev.data);
    } else if (ev.eventname.equals("GETTIME")) {
      String dat = getCurrentTime();
      react(ev, dat);
      ev.data = dat;
    }
    // Every event, handled here or not, also goes to the superclass.
    super.react(ev);
  }

  /**
   * This method returns the current time of the clock.
   */
  public String getCurrentTime() {
    Date dat = new Date();
    Calendar ac = new GregorianCalendar();
    // Uses its own formatter rather than df, which is still null before the first paint.
    SimpleDateFormat adf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
    ac.setTime(dat);
    return new StringBuilder(" ").append(adf.format(dat)).append(" ").toString();
  }

  /**
   * This method sets the time of the alarm-event in format hh:mm.
   */
  public void setAlarm(String time) {
    try {
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
      // A failed parse returns null. setTime(null) then throws, and the catch prints the warning.
      Date d = sdf.parse(time, new ParsePosition(0));
      Calendar cal = new GregorianCalendar();

      // Prepare alarm-date from the parsed time
      Calendar alarmCal = new GregorianCalendar();
      alarmCal.setTime(d);

      // convert to same 12/24 hours base
      cal.set(Calendar.HOUR_OF_DAY, alarmCal.get(Calendar.HOUR_OF_DAY));
      cal.set(Calendar.MINUTE, alarmCal.get(Calendar.MINUTE));
      cal.set(Calendar.SECOND, 0);
      cal.set(Calendar.MILLISECOND, 0);
      if (cal.getTime().getTime() + 60000 <= System.currentTimeMillis())
        cal.add(Calendar.DATE, 1);

      // Absolute alarm time in milliseconds
      alarm = cal.getTime().getTime();
    } catch (Exception exc) {
      Tools.printWarning(this, "Bad time format in alarm. Use hh:mm!");
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    repaint();
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    // Stops the daemon before writing; the next paint starts a new one.
    if (runner != null)
      runner.stop();
    runner = null;
    out.defaultWriteObject();
    repaint();
  }

  public void finalize() throws Throwable {
    if (runner != null) {
      runner.stop();
      runner = null;
    }
    super.finalize();
  }
}
