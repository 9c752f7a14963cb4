package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;

/**
 * mvc: the MPanel's real data- and drawingobject
 */
public class MPanelIntern extends Panel implements Runnable {

	static final long serialVersionUID = -3408304693984560699L;

	/**
	 * the MPanel belonging to that component, contains the business- and painting
	 * logic of that component, the MPanelIntern contains only drawing-logic
	 */
	protected MPanel mvc;

	/**
	 * the offscreenimage for smoother drawing
	 */
	protected transient Image offsceenImage;

	/**
	 * indicates whether the 3D border is drawn
	 */
	public boolean has3DBorder;

	/**
	 * indicates whether the 2D border is drawn
	 */
	public boolean hasBorder;

	/**
	 * indicates whether thename is drawn
	 */
	public boolean nameVisible;

	/* indicates the name type */
	public int textMode;

	/** indicates whether the component is updating/executing the paint routine */
	public transient boolean isInPaint;

	/**
	 * When set, a new offscreen image is created on the next paint. Set when
	 * the bounds change and regularly by the refresh thread.
	 */
	protected transient boolean doRefresh = false;

	/**
	 * the thread that regularly refreshes the panel.
	 */
	protected transient Thread refreshThread;

	/**
	 * The constructor getting the belonging awt-component mvc
	 */
	public MPanelIntern(MPanel mvc) {
		this.mvc = mvc;
	}

	/**
	 * returns the virtual component for the drawing object.
	 * 
	 * @return - the associated virtual component
	 */
	public MLayoutComponent getMLayoutComponent() {
		return mvc;
	}

	/**
	 * returns the minimal size.
	 * 
	 * @return - the minimal size
	 */
	public Dimension getMinimumSize() {
		// Minimal, maximal and preferred size all equal the current size, so layout managers keep
		// the size once set.
		return getSize();
	}

	/**
	 * returns the maximal size.
	 * 
	 * @return - the maximal size
	 */
	public Dimension getMaximumSize() {
		return getSize();
	}

	/**
	 * returns the preferred size, which is the current size.
	 */
	public Dimension getPreferredSize() {
		return getSize();
	}

	/**
	 * MPanel makes double buffering by itself, so the background is not cleared.
	 * @param gr - the graphics to paint on
	 */
	public void update(Graphics gr) {
		// Does not clear first; paint fills the whole buffer, which avoids flicker.
		paint(gr);
	}

	/**
	 * paints the component into an offscreen image and draws that image on gr.
	 * The offscreen image is recreated when it is missing or doRefresh is set.
	 */
	public void paint(Graphics gr) {
		// Guards against a nested paint started from within mvc.paint or a child.
		if (isInPaint) { return; }
		// make sure the thread is running
		if (refreshThread == null) {
			// Started lazily on the first paint; it ends at once if refreshRate is below 1000.
			refreshThread = new Thread(this);
			refreshThread.setDaemon(true);
			refreshThread.start();
		}
		try {
      Dimension size = getSize();
			// A zero-sized panel has no buffer to create, so nothing is drawn.
			if (size.width < 1 || size.height < 1) return;
			if (offsceenImage == null || doRefresh) {
				doRefresh = false;
				try {
					offsceenImage = createImage(size.width, size.height);
				} catch (Throwable thr) {
				}
			}
			// RETURN IF NO IMAGE IS AVAILABLE
			if (offsceenImage == null) return;
			try {
				GTools.initializePeer(this, mvc);
				Graphics imgr = offsceenImage.getGraphics();
				// Limits redrawing in the buffer to the area being repainted.
				imgr.setClip(gr.getClipBounds());
				imgr.setColor(this.getBackground());
				imgr.fillRect(0, 0, size.width, size.height);
				imgr.setColor(this.getForeground());
				isInPaint = true;
				try {
					imgr.setFont(this.getFont());
					imgr.setColor(this.getForeground());
					// Order matters: background, images, children, borders, then the tooltip last
					// so it lies on top.
					mvc.paint(imgr);
					GTools.paintComponents(this, imgr);
					if (has3DBorder) this.draw3DBorder(imgr);
					if (hasBorder) this.drawBorder(imgr);
					mvc.paintTooltip(imgr);
				} catch (Throwable exc) {
					exc.printStackTrace();
				}
				imgr.dispose();
				if (offsceenImage != null) gr.drawImage(offsceenImage, 0, 0, this);
			} catch (Throwable thr) {
			}
			// Cleared before the state event so a repaint it triggers is not blocked. It is
			// cleared again below after an exception.
			isInPaint = false;
			mvc.sendMChangeStateEvent(0);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		isInPaint = false;
	}

	/**
	 * returns the insets. If both borders are drawn, then they are added
	 */
	public Insets getInsets() {
		int Inc3D, frame_dist;
		if (has3DBorder) {
			Inc3D = 3;
		} else {
			Inc3D = 0;
		}
		Insets rec;
		// The 2D border replaces the superclass insets with font height + 3D inset on every side.
		// Example: font height 15 with a 3D border gives 18.
		if (hasBorder) {
			FontMetrics fm = GTools.findFontMetrics(getFont(), this);
			frame_dist = fm.getHeight() + Inc3D;
			return new Insets(frame_dist, frame_dist, frame_dist, frame_dist);
		} else {
			// Without the 2D border, the 3D border adds 3 to each superclass inset.
			rec = super.getInsets();
			return new Insets(rec.top + Inc3D, rec.left + Inc3D, rec.bottom + Inc3D, rec.right + Inc3D);
		}
	}

	/**
	 * makes sure that the size of the image (offsceenImage) is set accordingly
	 * and refreshes afterwards.
	 */
	public void setBounds(int x, int y, int width, int heigth) {
		super.setBounds(x, y, width, heigth);
		// The buffer is rebuilt at the new size on the next paint.
		doRefresh = true;
		repaint();
	}

	/**
	 * paints the border around this component respecting nameVisible and
	 * isEnabled
	 * 
	 * @param gr -
	 *            the graphics for drawing
	 */
	public void drawBorder(Graphics gr) {
		Dimension size = this.getSize();
		Insets insets = getInsets();
		// The frame is drawn halfway into the insets. Example: inset 18 puts the left line at x 9.
		int width = size.width - insets.left / 2 - insets.right / 2;
		int height = size.height - insets.top / 2 - insets.bottom / 2;
		int x = insets.left / 2;
		int y = insets.top / 2;
		int xx = x + width;
		int yy = y + height;

		gr.setColor(getBackground().darker());
		gr.drawLine(x, y, x, yy);
		gr.drawLine(x + 1, yy - 1, xx - 1, yy - 1);
		gr.drawLine(xx - 1, yy - 1, xx - 1, y + 1);
		gr.setColor(getBackground().brighter());
		gr.drawLine(x + 1, y + 1, x + 1, yy - 1);
		gr.drawLine(x, yy, xx, yy);
		gr.drawLine(xx, yy, xx, y);
		if (nameVisible) {
			String text = mvc.getTranslation(mvc.getName(), "Name");
			if (text == null) text = "";
			FontMetrics fm = GTools.findFontMetrics(this.getFont(), this);
			// A baseline at half the ascent below the top line centres the text vertically on it.
			int fheight = (fm.getAscent() / 2);
			int flength = fm.stringWidth(text);
			gr.setColor(getBackground().darker());
			// The top line leaves a gap from x+9 to x+flength+14 for the name, which starts at
			// x+12.
			gr.drawLine(x, y, x + 9, y);
			gr.drawLine(x + flength + 14, y, xx, y);
			gr.setColor(getBackground().brighter());
			gr.drawLine(x + 1, y + 1, x + 9, y + 1);
			gr.drawLine(x + flength + 14, y + 1, xx - 1, y + 1);
			gr.setColor(getForeground());
			GTools.draw3DText(this, gr, text, x + 12, y + fheight, textMode);
			if (!isEnabled()) {
				gr.setColor(this.getForeground());
				GTools.draw3DText(this, gr, text, x + 14, y + fheight, textMode);
				gr.setXORMode(getBackground());
				GTools.draw3DText(this, gr, text, x + 14, y + fheight, textMode);
				gr.setPaintMode();
			}
		} else {
			gr.setColor(getBackground().darker());
			gr.drawLine(x, y, xx, y);
			gr.setColor(getBackground().brighter());
			gr.drawLine(x + 1, y + 1, xx - 1, y + 1);
		}
	}

	/**
	 * draws the 3d border on gr around this component.
	 * @param gr - the graphics to paint on
	 */
	public void draw3DBorder(Graphics gr) {
		Dimension size = this.getSize();
		gr.setColor(getBackground());
		// Two nested raised rectangles stay within the 3 px added by getInsets.
		gr.draw3DRect(0, 0, size.width - 1, size.height - 1, true);
		gr.draw3DRect(1, 1, size.width - 3, size.height - 3, true);
	}

	/**
	 * Thread regularly refreshing the panel, only when refreshRate is at least
	 * 1000
	 */
	public void run() {
		if (MVisibleComponent.refreshRate < 1000) return;
		while (!Thread.currentThread().isInterrupted()) {
			try {
				// Forces a full buffer rebuild every refreshRate ms. The loop ends when the
				// thread is interrupted; other exceptions are ignored.
				Thread.sleep(MVisibleComponent.refreshRate);
				doRefresh = true;
				this.repaint();
			} catch (InterruptedException exc) {
				return;
			} catch (Exception exc) {
			}
		}
	}

	/**
	 * registers the shortcuts
	 */
	public void addNotify() {
		//* MAKE SURE THAT SHORTCUTS ARE RECOGNIZED
		GTools.shortCutListener.removeShortCuts(mvc);
		// Removing first keeps a repeated addNotify from registering the shortcuts or listener
		// twice.
		this.removeKeyListener(GTools.shortCutListener);
		GTools.shortCutListener.addShortCuts(mvc);
		this.addKeyListener(GTools.shortCutListener);
		super.addNotify();
	}

	/**
	 * deregisters the shortcuts
	 */
	public void removeNotify() {
		// Deregisters both the shortcuts and the listener before the peer goes away.
		if (refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
		GTools.shortCutListener.removeShortCuts(mvc);
		this.removeKeyListener(GTools.shortCutListener);
		super.removeNotify();
	}
}
