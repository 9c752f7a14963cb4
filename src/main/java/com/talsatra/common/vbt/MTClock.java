/*
 * Clock component that draws the current time either as formatted text or as an analog face, and
 * can fire an alarm event. The first paint starts a background thread that repaints every 500 ms
 * and checks the alarm; finalizeComponent interrupts it. paint refreshes a shared calendar that
 * the analog drawing reads, and setAlarm stores an absolute time in milliseconds that the thread
 * compares against. react maps the clock events onto setAlarm, the mode setters and
 * getCurrentTime.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MTClock extends MVisibleComponent implements Runnable
{
	static final long serialVersionUID = 4487642267535331274L;

	/**
	 * textMode is handed to GTools.draw3DText in digital mode; alarm is 0 while no alarm is
	 * pending.
	 */
	protected boolean digitalMode = true;
	protected int textMode = 2;
	protected long alarm = 0L;

	/**
	 * clockFormat is used for drawing and outFormat for the returned time text, so the two are
	 * never shared across threads through the same object.
	 */
	protected SimpleDateFormat clockFormat =
			new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
	protected SimpleDateFormat outFormat =
			new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy");
	protected SimpleDateFormat alarmFormat = new SimpleDateFormat("hh:mm");

	/**
	 * Transient and created lazily in paint, so a deserialized clock starts its thread on its
	 * first paint.
	 */
	protected transient GregorianCalendar cal = null;
	protected transient Thread runner = null;

	public MTClock()
	{
		mvcomponent = new MTransparentComponent(this);
		mvcomponent.addMouseListener(this);
		setTransparent(true);
	}

	public void setTextMode(int mode)
	{
		textMode = mode;
		repaint();
	}

	public int getTextMode()
	{
		return textMode;
	}

	public void setDigitalMode(boolean m)
	{
		digitalMode = m;
		repaint();
	}

	public boolean getDigitalMode()
	{
		return digitalMode;
	}

	public void paint(Graphics g)
	{
		super.paint(g);

		// The thread starts only when none is running; after finalizeComponent sets runner to null
		// the next paint starts a fresh one.
		if (runner == null)
		{
			cal = new GregorianCalendar();
			runner = new Thread(this);
			runner.start();
		}

		Dimension d = getSize();
		Date dat = new Date();
		cal.setTime(dat);

		// The calendar is refreshed before this check, so a null Graphics still updates the time
		// the analog face reads.
		if (g == null) return;

		if (digitalMode)
			paintDigitalClock(g, dat, d);
		else
			paintAnalogClock(g, dat, d);
	}

	public void run()
	{
		for (;;)
		{
			// Each pass requests a repaint, which re-enters paint and redraws with the current
			// time.
			repaint();
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				if (runner == Thread.currentThread()) runner = null;
				return;
			}
			long time = System.currentTimeMillis();
			// Fires when within 1 s of the alarm time, then resets the alarm to 0, so each alarm
			// is sent once. The default of 0 never matches. An alarm time that has already passed
			// never fires. The loop ends when the thread is interrupted.
			if (Math.abs(time - alarm) < 1000)
			{
				alarm = 0;
				react(new MAWTEvent(this, "SENDALARM", "SENDALARM",
						getCurrentTime()));
			}
		}
	}

	public void finalizeComponent()
	{
		super.finalizeComponent();
		// Ends the repaint thread; the next paint starts a new one.
		Thread t = runner;
		runner = null;
		if (t != null) t.interrupt();
	}

	protected void paintDigitalClock(Graphics g, Date dat, Dimension d)
	{
		String today = " " + (clockFormat.format(dat)).toString() + " ";
		Point p = GTools.computeStringCoordinates(mvcomponent, today);
		GTools.draw3DText(mvcomponent, g, today, p.x, p.y, textMode);
	}

	protected void paintAnalogClock(Graphics g, Date dat, Dimension d)
	{
		// The face is a square as large as the smaller side minus 10, centred; for 200 by 120 this
		// gives size 110, corner (45, 5) and centre (100, 60).
		int size = d.width > d.height ? d.height - 10 : d.width - 10;
		int x = (d.width - size) / 2;
		int y = (d.height - size) / 2;
		int mx = x + size / 2, my = y + size / 2;
		int s = cal.get(Calendar.SECOND), m = cal.get(Calendar.MINUTE), h =
				cal.get(Calendar.HOUR_OF_DAY);

		int sl = size / 2, ml = (int) (sl * 0.9), hl = (int) (sl * 0.6);

		// Angles are measured from 3 o'clock, and subtracting a quarter turn starts them at 12; at
		// 15 seconds the angle is 0 and the hand points right.
		int xs =
				(int) (Math.cos((float) s * 3.14f / 30 - 3.14f / 2) * (float) sl + mx);
		int ys =
				(int) (Math.sin((float) s * 3.14f / 30 - 3.14f / 2) * (float) sl + my);
		int xm =
				(int) (Math.cos((float) m * 3.14f / 30 - 3.14f / 2) * (float) ml + mx);
		int ym =
				(int) (Math.sin((float) m * 3.14f / 30 - 3.14f / 2) * (float) ml + my);
		// The hour angle in degrees is h*30 plus half the minutes, with integer division; at 3:30
		// it is 90 + 15 = 105. HOUR_OF_DAY 15 gives 450 degrees, which lands in the same place as
		// 3 o'clock.
		int xh =
				(int) (Math.cos((float) (h * 30 + m / 2) * 3.14f / 180
						- 3.14f / 2) * hl + mx);
		int yh =
				(int) (Math.sin((float) (h * 30 + m / 2) * 3.14f / 180
						- 3.14f / 2) * hl + my);

		// hour marks at 12, 3, 6 and 9 o'clock
		int h12x =
				(int) (Math.cos(-1.57f) * sl + mx);
		int h12y =
				(int) (Math.sin(-1.57f) * sl + my);

		int h3x =
				(int) (Math.cos(0.0) * sl + mx);
		int h3y =
				(int) (Math.sin(0.0) * sl + my);

		int h6x =
				(int) (Math.cos(1.57f) * sl + mx);
		int h6y =
				(int) (Math.sin(1.57f) * sl + my);

		int h9x =
				(int) (Math.cos(3.14f) * sl + mx);
		int h9y =
				(int) (Math.sin(3.14f) * sl + my);

		Color bg = getBackground();
		g.setColor(bg);
		// Each 6 by 6 mark is shifted so it sits inside the circle at its quarter point.
		g.fill3DRect(h12x - 3, h12y, 6, 6, true);
		g.fill3DRect(h3x - 6, h3y - 3, 6, 6, true);
		g.fill3DRect(h6x - 3, h6y - 6, 6, 6, true);
		g.fill3DRect(h9x, h9y - 3, 6, 6, true);

		g.setColor(bg.brighter());
		// The upper-left half of the rim is drawn brighter and the lower-right half darker, giving
		// the raised look.
		g.drawArc(x, y, size, size, 60, 180);
		g.setColor(bg.darker());
		g.drawArc(x, y, size, size, 60, -180);

		g.setColor(getForeground());
		g.drawLine(mx, my, xs, ys);
		g.drawLine(mx, my - 1, xm, ym);
		g.drawLine(mx - 1, my, xm, ym);
		g.drawLine(mx, my - 1, xh, yh);
		g.drawLine(mx - 1, my, xh, yh);
	}

	// SPECIFIC EVENT HANDLING
	// -----------------------

	public String[] getReceivableMAWTEvents()
	{

		String[] ret =
			{ "SETALARM", "SENDALARM", "GETTIME", "SETANALOGMODE",
					"SETDIGITALMODE"

			};
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[]) Tools.concatenate(other, ret);
		return ret;
	}

	public void react(MAWTEvent ev)
	{
		if (ev.eventname.equals("SETALARM") && ev.data != null)
				setAlarm(ev.data.toString());
		else if (ev.eventname.equals("GETTIME"))
		{
			// The value comes from reactOnGET and is stored in ev.data before returning, so the
			// final react call is skipped.
			ev.data = reactOnGET(ev, getCurrentTime());
			return;
		}
		else if (ev.eventname.equals("SETANALOGMODE"))
				setDigitalMode(false);
		else if (ev.eventname.equals("SETDIGITALMODE"))
				setDigitalMode(true);
		else
		{
			// Unhandled events go to the parent component and skip the final react call.
			super.react(ev);
			return;
		}

		react(ev, ev.data);
	}

	// SPECIFIC METHODS
	// ----------------

	public String getCurrentTime()
	{
		// Locking outFormat is needed because the repaint thread also calls this method when an
		// alarm fires, and SimpleDateFormat is not thread-safe.
		synchronized (outFormat)
		{
			return outFormat.format(new Date());
		}
	}

	public void setAlarm(String time)
	{
		try
		{
			// Unparseable input ends in the catch, which logs a warning and leaves any pending
			// alarm unchanged.
			Date d = new SimpleDateFormat("HH:mm").parse(time, new ParsePosition(0));
			Calendar calendar = new GregorianCalendar();
			Calendar alarmCalendar = new GregorianCalendar();
			alarmCalendar.setTime(d);
			// The time is read as 24-hour; a time already past today is set for tomorrow.
			calendar.set(Calendar.HOUR_OF_DAY, alarmCalendar.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, alarmCalendar.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
			if (calendar.getTime().getTime() <= System.currentTimeMillis())
				calendar.add(Calendar.DATE, 1);
			alarm = calendar.getTime().getTime();
		}
		catch (Exception exc)
		{
			Tools.printWarning(this, "Bad time format in alarm. Use hh:mm!");
		}
	}
}
