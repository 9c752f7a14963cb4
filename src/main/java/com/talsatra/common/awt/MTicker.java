/*
 * Scrolls one or more lines of text across an AWT canvas, leftward or upward, by redrawing an
 * offscreen image one step at a time. start creates a daemon whose work() calls doOutput. doOutput
 * paints the text at actualx/actualy into scrollImage, moves that origin by dx pixels and requests
 * a repaint, and the canvas's paint and update copy the image to the screen. Setters that change
 * what is drawn stop the daemon and drop the cached image or text bounds, then either restart
 * scrolling or draw one still frame. Clicks can move the text origin or toggle scrolling, and
 * serialization carries the running state through autostart.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.MDaemon;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * generic tickertape component
 */
public class MTicker extends MVisibleComponent {
	
    static final long serialVersionUID = 2249550402347732637L;
    
    private String text = "";
	/**
	 * Offscreen buffer sized to the component, created lazily by doOutput and set to null whenever
	 * text, font or colours change so the next frame recreates it.
	 */
	private transient Image scrollImage = null;
	/**
	 * Graphics of scrollImage, holding the font set when the image was created; it is always
	 * disposed and cleared together with the image.
	 */
	private transient Graphics sgc = null;
	/**
	 * Current scroll daemon, or null when stopped; stop discards it and start builds a new one, so
	 * an instance is never started twice.
	 */
	private transient MDaemon runner = null;
	/**
	 * Text origin in pixels: actualy is the baseline of the first line, and each later line is
	 * drawn one font height below it.
	 */
	private int actualx = 0;
	private int actualy = 10;
	private boolean vertical = false;
	/**
	 * Read by setVisible(true) and readObject, which start scrolling only when it is true.
	 */
	private boolean autostart = false;
	private boolean isHaltEnabled = true;
	private boolean isEditable = true;
	private transient Dimension dim;
	/**
	 * Cached width of the widest line and total height of all lines; null makes doOutput measure
	 * again, which is why setText and setFont clear it.
	 */
	private transient Dimension textbounds = null;
	private transient int fontheight;

	private transient FontMetrics metr;
	
	private int wait = 200;
	
	/**
	 * Self reference used by the canvas and the daemon; being transient it is null after
	 * deserialization, and canvas painting is skipped until start sets it again.
	 */
	transient MTicker THIS = this;

	public MTicker() {
		// The canvas reports its current size as minimum, maximum and preferred size, so layout
		// managers keep whatever size setSize gave it.
		mvcomponent = new Canvas() {
			static final long serialVersionUID = 259071302978993226L;

			public Dimension getMinimumSize() {
				return getSize();
			}
			

			public Dimension getMaximumSize() {
				return getSize();
			}
			

			public Dimension getPreferredSize() {
				return getSize();
			}
			

			public void paint(Graphics g) {
				if (THIS!=null && g!=null) 
				THIS.paint(g);
			}


			public void update(Graphics g) {
				if (THIS!=null && g!=null)
				THIS.update(g);
			}
		};
		mvcomponent.addMouseListener(this);
		setTransparent(true);
	}
	
	public void setEditable(boolean d) {
		isEditable = d;
	}

	public boolean isEditable() {
		return isEditable;
	}
	
	public void setHaltEnabled(boolean d) {
		isHaltEnabled = d;
	}

	public boolean isHaltEnabled() {
		return isHaltEnabled;
	}

	public boolean getVertical() {
		return vertical;
	}

	public void setVertical(boolean v) {
		// Changing direction restarts a running ticker; the coordinate on the other axis keeps its
		// current value.
		if (v != vertical) {
			boolean run = isRunning();
			stop();
			vertical = v;
			if (run) start();
		}
	}

	/**
	 * Pixels moved per frame; above 1 only when setWait was given less than 50 ms.
	 */
	private int dx = 1;

	public int getWait() {
		// Inverts setWait's mapping with rounding: setWait(12) gives dx 9 and reads back 15,
		// setWait(48) gives dx 2 and reads back 50.
		if (dx>1) {
			return (60 - 5*dx);
		}
		return wait;
	}
	

	/**
	 * Waits below 50 ms are emulated by scrolling several pixels per step.
	 * @param wait
	 */
	public void setWait(int wait) {
		// Example: wait 20 gives dx (60-20)/5 = 8, so each 50 ms step moves 8 pixels instead of 1.
		if (wait < 50) {
			dx = (60 - wait) / 5;
			this.wait = 50;
		} else {
			dx = 1;
			this.wait = wait;
		}

		if (runner != null)
			runner.setWait(this.wait);
	}


	public synchronized boolean isRunning() {
		if (runner != null && runner.isRunning()) return true;
		else return false;
	}


	public synchronized void setText(String text) {
		if (text == null)
			text = "";
		// The state is taken before stop so only a running ticker is restarted; a stopped one is
		// redrawn once so the new text shows.
		boolean run = isRunning();
		stop();
		this.text = text;
		textbounds = null;
		if (sgc!=null) 
			sgc.dispose();
		sgc = null;
		scrollImage = null;
		if (run) {
			start();
		} else {
			doOutput();
		}
	}


	public String getText() {
		return text;
	}

	public void appendText(String txt) {
		if (txt == null)
			return;
		// The appended text follows a "\n" separator; a null argument leaves the text unchanged.
		setText(getText() + "\n" + txt);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#setFont(java.awt.Font)
	 */
	public synchronized void setFont(java.awt.Font f) {
		boolean run = isRunning();
		stop();

		super.setFont(f);

		// Bounds depend on font metrics and the buffer's Graphics holds the old font, so both must
		// be rebuilt.
		textbounds = null;
		if (scrollImage != null) {
			scrollImage.flush();
			if (sgc!=null) 
				sgc.dispose();
			sgc = null;
			scrollImage = null;
		}

		if (run)
			start();
		else
			doOutput();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#setBackground(java.awt.Color)
	 */
	public synchronized void setBackground(java.awt.Color c) {
		boolean run = isRunning();
		stop();
		super.setBackground(c);

		// The colour itself is read from getBackground on every frame; only the buffer needs
		// rebuilding.
		if (scrollImage != null) {
			scrollImage.flush();
			if (sgc!=null) 
				sgc.dispose();
			sgc = null;
			scrollImage = null;
		}

		if (run)
			start();
		else
			doOutput();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#setForeground(java.awt.Color)
	 */
	public synchronized void setForeground(java.awt.Color c) {
		boolean run = isRunning();
		stop();
		super.setForeground(c);

		if (scrollImage != null) {
			scrollImage.flush();
			if (sgc!=null) 
				sgc.dispose();
			sgc = null;
			scrollImage = null;
		}

		if (run)
			start();
		else
			doOutput();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#setSize(int,
	 * int)
	 */
	public void setSize(int w, int h) {
		boolean run = isRunning();
		stop();
		// The buffer is not resized here; doOutput compares it with getSize and rebuilds it on a
		// mismatch.
		super.setSize(w, h);
		if (run) {
			start();
		}
	}


	public void paint(Graphics g) { 
		// Until a frame has been drawn, or right after the buffer was dropped, only the background
		// is drawn.
		if (scrollImage != null && g!= null) {
			g.drawImage(scrollImage, 0, 0, mvcomponent);
		} else {
			redrawBackground(g);
		}
	}

	public void update(Graphics g) { 
		if (scrollImage != null && g!= null) {
			g.drawImage(scrollImage, 0, 0, mvcomponent);
		} else {
			redrawBackground(g);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#setVisible(boolean)
	 */
	public void setVisible(boolean b) {
		super.setVisible(b);
		if (b) {
			if (autostart)
				start();
		} else {
			// Hiding sets autostart, so the next setVisible(true) starts scrolling even if the
			// ticker was stopped before it was hidden.
			autostart = true;
			stop();
		}

	}


	/**
	 * manages the ticker thread
	 */
	public synchronized void start() {
		THIS = this;
		// A second start while running does nothing, so at most one daemon exists.
		if (runner == null) {
			runner = new MDaemon() {
				public synchronized void work() {
					THIS.doOutput();
				}
			};
			// The daemon gets wait, which setWait never lets fall below 50 ms.
			runner.setWait(wait);
			runner.start();
		}

	}


	/**
	 * manages the ticker thread
	 */
	public synchronized void stop() {
		if (runner != null) {
			runner.stop();
			runner = null;
		}
		runner = null;
	}

	/**
	 * writes the ticker
	 */
	void doOutput() {
		Dimension dim = getSize();
		if (scrollImage != null 
		&& (dim.width != scrollImage.getWidth(mvcomponent) || dim.height
						   != scrollImage.getHeight(mvcomponent))) {
			scrollImage.flush();
			if (sgc!=null) sgc.dispose();
			sgc = null;
			scrollImage = null;
		}
		if (scrollImage == null) {
			scrollImage = mvcomponent.createImage(dim.width, dim.height);
			// Component.createImage returns null while the canvas is not displayable, and the
			// frame is then skipped.
			if (scrollImage == null) {
				return;
			}
			sgc = scrollImage.getGraphics();
			sgc.setFont(getFont());
			fontheight = mvcomponent.getFontMetrics(getFont()).getHeight();
			metr = mvcomponent.getFontMetrics(getFont());
		}

		redrawBackground(sgc);
		sgc.setColor(getBackground());
		// The constructor makes the ticker transparent, so by default only the background is
		// redrawn and no fill is painted.
		if (!isTransparent)
			sgc.fillRect(0, 0, dim.width, dim.height);
		sgc.setColor(getForeground());
		String tx = getText();
		if (tx != null) {
			String[] tz = Tools.stringToArray(tx);
			// Measured once per text and font, then reused on every frame.
			if (textbounds == null) {
				int maxw = 0;
				for (int i = 0; i < tz.length; i++) {
					int sw = metr.stringWidth(tz[i]);
					if (sw > maxw)
						maxw = sw;
				}
				textbounds = new Dimension(maxw, tz.length
						* metr.getHeight());
			}
			int hh=metr.getHeight();
			for (int i = 0; i < tz.length; i++) {
				sgc.drawString(tz[i], actualx, actualy + i*hh);
			}
			if (vertical) {
				// Example: height 100, text block 30 high, dx 1: the baseline moves up one pixel
				// per frame until it is below -30, then jumps to 100 plus the ascent, just under
				// the bottom edge.
				actualy-=dx;
				if (actualy < 0 - textbounds.height) {
					actualy = dim.height + metr.getAscent();
				}
			} else {
				actualx-=dx;
				if (actualx < 0 - textbounds.width) {
					actualx = dim.width;
				}
			}
		}

		// The repaint reaches the canvas, whose paint copies scrollImage to the screen.
		repaint();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#redrawBackground()
	 */
	public void redrawBackground() {
		mvcomponent.repaint();
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	public void finalize() {
		// Stops the daemon when the ticker is finalized; errors from the superclass finalizer are
		// ignored.
		stop();
		try {
			super.finalize();
		} catch (Throwable e) {};
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#getReceivableMAWTEvents()
	 */
	public String[] getReceivableMAWTEvents() {
		String[] ret = 
			{ "START", "STOP", "APPENDTEXT", "CLICKED", "SETTEXT" };
		String[] other = super.getReceivableMAWTEvents();
		ret = (String[])Tools.concatenate(other, ret);
		return ret;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talsatra.common.awt.MVisibleComponent#react(com.talsatra.common.awt.MAWTEvent)
	 */
	public void react(MAWTEvent ev) {
		if (ev.eventname.equals("APPENDTEXT")) {
		//--------------------------------------------------------------------------------------------
		// section: APPENDTEXT
			appendText((String)ev.data);
			// Each handled event is applied first and then passed to react(ev, data); every event,
			// handled or not, also reaches super.react.
			react(ev, ev.data);
		} else if (ev.eventname.equals("START")) {
		//--------------------------------------------------------------------------------------------
		// section: START
			start();
			react(ev, ev.data);
		} else if (ev.eventname.equals("STOP")) {
		//--------------------------------------------------------------------------------------------
		// section: STOP
			stop();
			react(ev, ev.data);
		} else if (ev.eventname.equals("SETTEXT")) {
		//--------------------------------------------------------------------------------------------
		// section: SETTEXT
			setText((String)ev.data);
			react(ev, ev.data);
		}
		super.react(ev);
	}

	private void readObject(ObjectInputStream in) 
	throws java.io.IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (autostart)
			start();
	}


	private void writeObject(ObjectOutputStream out) 
	throws java.io.IOException {
		// autostart carries the running state into the stream only. Afterwards its previous
		// value is restored.
		boolean restart = isRunning();
		boolean old_autostart = autostart;
		// Stopping first keeps the daemon from moving actualx and actualy while the fields are
		// written.
		stop();
		autostart = restart;
		out.defaultWriteObject();
		autostart = old_autostart;
		if (restart)
			start();
	}

	/*
	 * (non-Javadoc)
	 * @see com.talsatra.common.awt.MVisibleComponent#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(java.awt.event.MouseEvent e) {
		// A Ctrl-click on an editable ticker moves the text; adding the ascent to y puts the top
		// of the first line at the click point.
		if (e.isControlDown() && isEditable) {
			Point p = e.getPoint();
			actualx = p.x;
			actualy = p.y + mvcomponent.getFontMetrics( getFont() ).getAscent();;
			// A stopped ticker is redrawn at once; a running one shows the new position on its
			// next frame.
			if (!isRunning()) {
				doOutput();
			}
		} else if (isHaltEnabled) {
			if ( isRunning() ) {
				stop();
			} else {
				start();
			}
		}
		// CLICKED is sent after every release, whichever branch ran.
		react(new MAWTEvent(this, null, "CLICKED", null));
	}

}
