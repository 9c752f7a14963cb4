package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MTransformer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * This is the standard implementation to display a vector of pictures. Most
 * panels in virtual boardtools will be MPanel. MPanelIntern is the genuine
 * panel class, this class encapsulates it and offers the functions as
 * MVisibleComponent. MPanelIntern hold a reference to MPanel and can draw it's
 * borders.
 * 
 */
public class MPanel extends MContainer implements Runnable {
	private String[] userEvents = null;
	// CONST SERIAL
	static final long serialVersionUID = -5555362767998880008L;

	/** indicates that after showing the last image, the panel starts again with
	 * the first, else it stays at the last. */
	private boolean imageLoop = true;

	/** The shown pictures */
	private MImage[] images = null;

	/** the current worker */
	private transient MTransformer currentTransformer = null;

	/** the transformation modi for a pair of an old and a new picture */
	private int[] transMode = null;

	/** The actual image drawn (the other must not be loaded) */
	private int actualimage = -1;

	/** Indicated, whether all children shall be redrawn */
	private transient boolean shouldRedrawAll;

	/** indicates, whether the name must be redrawn after just hiding it */
	private transient boolean namejusthidden = false;

	/** Indicated, that a child has requested a redraw through
	 * "requestCompleteRedraw". Only used internally */
	private transient boolean drawingChildBackground;

	// TOOLTIPS

	/** The tooltip to be displayed */
	protected transient String currentTooltip;
	/** The thread for managing a tooltip (showing/hiding) */
	protected transient Thread tooltipThread;
	/** The copy of tooltipThread - to make sure, that the thread is copied on
	 * start */
	protected transient Thread tooltipThreadCopy;
	/** * The component owning the tooltip, used to place the tooltip */
	protected transient Rectangle tooltipOwnerBounds;
	/** The flag to indicate whether the tooltip shall be shown right now */
	protected transient boolean shouldShowTooltip;
	/** Delay before showing the tooltip */
	public static int tooltipDelayBefore = 10;
	/** Duration of showing the tooltip */
	public static int tooltipDelay = 20;

	public static Color tooltipBackground = new Color(255, 252, 204);
	public static Color tooltipForeground = new Color(0, 0, 255);

	// POPUP-OWNERS

	/** the Hashtable holding all popup owners and their popups to be able to
	 * return on MInteractiveComponent.setPopupComponent(null) or if the popup
	 * owner is overtaken by the popup
	 */
	protected transient Hashtable popupOwners;

	/** keeps the old layout manager during popups */
	protected transient LayoutManager oldLayout;

	/**
	 * Implements the visibility and the sizing of the underlying awt component
	 */
	public MPanel() {
		// this class functions as AWT component MPanel holds a reference to it.
		mvcomponent = new MPanelIntern(this);
		// Starts with the default cursor set explicitly.
		mvcomponent.setCursor(Cursor.getDefaultCursor());
		// convenience, in general a panel does not need a layoutmanger
		((Container) mvcomponent).setLayout(null);
		// the virtual boardtools framework must be allways informed about
		// mouseevents, to be able to grab the components on the screen
		mvcomponent.addMouseListener(this);
	}

	/**
	 * Validates and repaints right away so a new layout takes effect without waiting for another
	 * event. processPopupComponent also calls this to switch layouts while popups are shown.
	 */
	public void setLayout(LayoutManager man) {
		super.setLayout(man);
		mvcomponent.validate();
		repaint();
	}

	/**
	 * indicates, whether the image should be looped
	 * 
	 * @param loop -
	 *            indicates whether the images (def. true)
	 */
	public void setImageLooped(boolean loop) {
		imageLoop = loop;
	}

	/**
	 * indicates, whether the images should be looped
	 * 
	 * @return true, if the images should be looped
	 */
	public boolean isImageLooped() {
		return imageLoop;
	}

	/**
	 * returns the actual image index
	 * 
	 * @return the actual image index
	 */
	protected int getActualImageIndex() {
		// CHECKS
		if (images == null) return -1;
		// An empty array gives -1 whatever actualimage holds.
		if (images.length == 0) return -1;
		//
		return actualimage;
	}

	/**
	 * sets the actual image index
	 * 
	 * @param index
	 *            -
	 */
	protected void setActualImageIndex(int index) {
		// CHECKS
		if (images == null) {
			actualimage = -1;
		} else if (images.length == 0) {
			actualimage = -1;
		} else {
			// Clamps the index instead of rejecting it. With 3 images, -5 becomes 0 and 7 becomes
			// 2.
			if (index < 0) {
				actualimage = 0;
			} else if (index >= images.length) {
				actualimage = images.length - 1;
			} else {
				actualimage = index;
			}
		}
	}

	/**
	 * copy all images into the component.
	 * 
	 * @param im
	 *            - the array of images
	 */
	public void setImage(MImage[] im) {
		// Every element must be non-null, because each one is reset before use.
		if (im != null) {
			for (int i = 0; i < im.length; i++) {
				im[i].reset();
			}
		}
		// Assign images first: getTransformation and setTransformation size transMode from this
		// new array. Kept names are copied, missing ones become NORMAL, and extra ones are
		// dropped.
		images = im;
		setTransformation(getTransformation());
		// Starts at the last image, so with looping on the first NEXTPIC wraps to image 0. Without
		// looping NEXTPIC cannot wrap, so it starts at image 0.
		actualimage = (im == null) ? -1 : (imageLoop || im.length == 0) ? im.length - 1 : 0;
		resetChildBackground();
		repaint();
	}

	/**
	 * return the images
	 * 
	 * @return the array of images
	 */
	public MImage[] getImage() {
		return images;
	}

	/**
	 * sets a list of user defined events this component will react.
	 * 
	 * @param ev -
	 *            events as string
	 */
	public void setUserEvents(String ev) {
		userEvents = Tools.stringToArray(ev);
	}

	/**
	 * Sets the transformation between each pair of old and new pictures
	 * 
	 * @param transformation -
	 *            the names of the transformations
	 */
	public void setTransformationAsString(String transformation) {
		setTransformation(Tools.stringToArray(transformation));
	}

	public String getTransformationAsString() {
		return Tools.arrayToString(getTransformation(), "\n");
	}

	/**
	 * transMode always ends up with images.length entries. transMode[i] is the transition used
	 * when leaving image i. Example: 3 images and names {A} give {id(A), id(NORMAL), id(NORMAL)}.
	 * A null array gives all zeros, which react treats as a plain repaint.
	 */
	public void setTransformation(String[] transformation) {
		if (images == null) {
			transMode = null;
		} else if (transformation == null) {
			transMode = new int[images.length];
		} else {
			transMode = new int[images.length];
			for (int i = 0; i < transformation.length && i < images.length; i++) {
				transMode[i] = MTransformer.getTransformationID(transformation[i]);
			}
			if (transformation.length < images.length) {
				for (int i = transformation.length; i < images.length; i++) {
					transMode[i] = MTransformer.getTransformationID("NORMAL");
				}
				return;
			}
		}
	}

	/**
	 * Lazily creates an all-zero mode array, so callers get one name per image.
	 */
	public String[] getTransformation() {
		if (images == null) return null;
		if (transMode == null) {
			transMode = new int[images.length];
		}
		String[] res = new String[transMode.length];
		for (int i = 0; i < res.length; i++) {
			res[i] = MTransformer.getTransformationName(transMode[i]);
		}
		return res;
	}

	/**
	 * returns the events the component shall forward to its scenario.
	 */
	public String getUserEvents() {
		return Tools.arrayToString(userEvents, "\n");
	}

	/**
	 * Drops the offscreen buffer so MPanelIntern recreates it at the new size on the next paint.
	 */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		((MPanelIntern) mvcomponent).offsceenImage = null;
	}

	/**
	 * Sets thename visible
	 * 
	 * @param shouldBeVisible -
	 *            true if visiblename
	 */
	public void setNameVisible(boolean shouldBeVisible) {
		((MPanelIntern) mvcomponent).nameVisible = shouldBeVisible;
		mvcomponent.validate();
		if (!shouldBeVisible) namejusthidden = true;
		repaint();
	}

	/**
	 * returns whether thename is visible
	 * 
	 * @return true if the name of the component is drawn
	 */
	public boolean isNameVisible() {
		return ((MPanelIntern) mvcomponent).nameVisible;
	}

	/**
	 * Sets thename style
	 * 
	 * @param mode -
	 *            NORMAL/EMBOSSED/ENGRAVED
	 */
	public void setTextMode(String mode) {
		// Codes must match getTextMode: ENGRAVED is 1, EMBOSSED is 2. An unknown name leaves the
		// mode unchanged. A null mode throws.
		if (mode.equalsIgnoreCase("NORMAL")) {
			((MPanelIntern) mvcomponent).textMode = 0;
		} else if (mode.equalsIgnoreCase("EMBOSSED")) {
			((MPanelIntern) mvcomponent).textMode = 2;
		} else if (mode.equalsIgnoreCase("ENGRAVED")) {
			((MPanelIntern) mvcomponent).textMode = 1;
		}
	}

	/**
	 * returns thename style
	 */
	public String getTextMode() {
		switch (((MPanelIntern) mvcomponent).textMode) {
			case 1:
				return "ENGRAVED";
			case 2:
				return "EMBOSSED";
			default:
				return "NORMAL";
		}
	}

	/**
	 * Sets the 2D-border visible
	 * 
	 * @param visib -
	 *            true or false
	 */
	public void setBorderVisible(boolean visib) {
		((MPanelIntern) mvcomponent).hasBorder = visib;
		// Invalidate before validate, because getInsets depends on the border flags and children
		// must be laid out again.
		mvcomponent.invalidate();
		mvcomponent.validate();
		repaint();
	}

	/**
	 * returns, whether the 2D border is drawn
	 * 
	 * @return true if the border is drawn
	 */
	public boolean isBorderVisible() {
		return ((MPanelIntern) mvcomponent).hasBorder;
	}

	/**
	 * sets the 3dborder visible
	 * 
	 * @param visib -
	 *            true or false
	 */
	public void set3DBorderVisible(boolean visib) {
		((MPanelIntern) mvcomponent).has3DBorder = visib;
		mvcomponent.invalidate();
		mvcomponent.validate();
		repaint();
	}

	/**
	 * returns, whether the 3D border is drawn
	 * 
	 * @return true if the border is drawn
	 */
	public boolean is3DBorderVisible() {
		return ((MPanelIntern) mvcomponent).has3DBorder;
	}

	/**
	 * Starts a thread, that manages the showing and hiding of the tooltip
	 * 
	 * When null is passed, then the current tooltip is destroyed and no new one
	 * is started.
	 * 
	 * @param tooltipOwner
	 *            the component whose tooltip is shown. No display if null
	 * @param mouseLocation
	 *            the location of the mouse within the owner, or null
	 */
	public void processToolTip(MVisibleComponent tooltipOwner, Point mouseLocation) {
		// Stops any running tooltip thread first, so at most one tooltip is managed at a time.
		this.stopTooltipThread();
		if (tooltipOwner != null) {
			currentTooltip = tooltipOwner.getTranslatedToolTip();
			Dimension size = tooltipOwner.getSize();
			tooltipOwnerBounds = new Rectangle(0, 0, size.width, size.height);
			Component comp = tooltipOwner.getInternalComponent();
			if (mouseLocation != null) {
				tooltipOwnerBounds.x = mouseLocation.x;
				tooltipOwnerBounds.y = mouseLocation.y;
			}
			// Converts to panel coordinates by adding each ancestor's location up to this panel.
			// Example: mouse (5,5) in an owner at (20,30) inside a child at (100,0) gives
			// (125,35). If the chain ends without reaching this panel, no thread is started.
			while (true) {
				if (comp == mvcomponent) {
					// Both fields are set before start(). run() checks the copy to know it is the
					// tooltip thread, and the cleared original tells it to stop.
					tooltipThreadCopy = tooltipThread = new Thread(this, "ToolTipThread");
					repaint();
					tooltipThread.start();
					return;
				}
				Point p = comp.getLocation();
				tooltipOwnerBounds.x += p.x;
				tooltipOwnerBounds.y += p.y;
				comp = comp.getParent();
				if (comp == null) return;
			}
		} else {
			currentTooltip = null;
			tooltipOwnerBounds = null;
		}
	}

	public void stopTooltipThread() {
		if (tooltipThread != null) {
			Thread t = tooltipThread;
			// Clearing tooltipThread ends run()'s loops, because they compare the current thread
			// to it. The interrupt wakes a pending sleep.
			tooltipThread = null;
			try {
				t.interrupt();
			} catch (Throwable thr) {
			}
			// Waits at most 100 × 10 ms = 1 s for run() to finish hiding the tooltip.
			for (int i = 0; i < 100 && t.isAlive(); i++) {
				try {
					Thread.sleep(10);
				} catch (Exception exc) {
				}
			}
		}
	}

	/**
	 * runs the tooltip thread. First waits, then repaints the panel (which
	 * draws the tooltip), waits again and finally hides the tooltip.
	 */
	public void run() {
		// The panel is also the Runnable for its superclass, so the running thread's identity
		// picks which job runs.
		if (Thread.currentThread() != tooltipThreadCopy) {
			super.run();
		} else {
			this.shouldShowTooltip = false;
			// Each step sleeps 10 ms. With tooltipDelayBefore 10 there are 100 steps and the
			// tooltip appears after step 9 (about 100 ms). It stays for tooltipDelay × 10 steps
			// (20 → about 2 s), then the remaining 90 steps run before it is hidden. With
			// tooltipDelayBefore 0 nothing is shown.
			for (int i = 0; i < this.tooltipDelayBefore * 10 && Thread.currentThread() == tooltipThread; i++) {
				// GENERAL WAIT
				try {
					Thread.sleep(10);
				} catch (Exception exc) {
				}
				// SHOW THE TOOLTIP
				if (i == this.tooltipDelayBefore - 1) {
					this.shouldShowTooltip = true;
					repaint();
					// WAIT
					for (int j = 0; j < this.tooltipDelay * 10 && Thread.currentThread() == tooltipThread; j++) {
						// GENERAL WAIT
						try {
							Thread.sleep(10);
						} catch (Exception exc) {
						}
					}
				}
			}
			// HIDE THE TOOLTIP
			shouldShowTooltip = false;
			this.currentTooltip = null;
			this.tooltipOwnerBounds = null;
			// Clears the fields only if they still refer to this thread, so a newer tooltip thread
			// is not dropped.
			if (tooltipThread == Thread.currentThread()) tooltipThread = null;
			if (tooltipThreadCopy == Thread.currentThread()) tooltipThreadCopy = null;
			repaint();
		}
	}

	/**
	 * processes popup components. put() or remove() the specified popup to this
	 * panel. The popup is removed when "null" is passed as location.
	 */
	public void processPopupComponent(MVisibleComponent popupOwner, Component popupComponent, Point location) {
		if (popupOwners == null) {
			popupOwners = new Hashtable();
		}
		// Read before the remove, so removing the last popup can still restore the saved layout.
		boolean had_popup = popupOwners.size() > 0;
		popupOwners.remove(popupComponent);
		if (location != null) {
			// The layout is saved only when the first popup opens; a null layout keeps setBounds
			// positions from being overridden.
			if (!had_popup) {
				oldLayout = getLayout();
				setLayout(null);
			}
			Rectangle popup_bounds = popupComponent.getBounds();
			popup_bounds.x = location.x;
			popup_bounds.y = location.y;
			Component parent = popupOwner.getInternalComponent();
			// popupOwner's component must lie inside this panel; its location is translated the
			// same way as for tooltips.
			while (parent != mvcomponent) {
				Point parent_location = parent.getLocation();
				popup_bounds.x += parent_location.x;
				popup_bounds.y += parent_location.y;
				parent = parent.getParent();
			}
			Dimension own_size = getSize();
			// Shifts the popup back inside the panel. If it is larger than the panel, it is
			// clipped at 0. Example: panel width 200, popup width 250 → x becomes -50, then width
			// 200 and x 0.
			if (popup_bounds.x + popup_bounds.width > own_size.width) {
				popup_bounds.x = own_size.width - popup_bounds.width;
			}
			if (popup_bounds.y + popup_bounds.height > own_size.height) {
				popup_bounds.y = own_size.height - popup_bounds.height;
			}
			if (popup_bounds.x < 0) {
				popup_bounds.width += popup_bounds.x;
				popup_bounds.x = 0;
			}
			if (popup_bounds.y < 0) {
				popup_bounds.height += popup_bounds.y;
				popup_bounds.y = 0;
			}
			popupComponent.setVisible(false);
			try {
				popupComponent.getParent().remove(popupComponent);
			} catch (Throwable thr) {
			}
			((Container) mvcomponent).add(popupComponent, 0);
			// Keyed by popup component, with the owner as the value.
			popupOwners.put(popupComponent, popupOwner);
			popupComponent.setBounds(popup_bounds);
			popupComponent.setVisible(true);
			popupComponent.repaint();
		} else {
			try {
				popupComponent.getParent().remove(popupComponent);
			} catch (Throwable thr) {
			}
			// The old layout returns only when the last popup is gone.
			if (popupOwners.size() == 0 && had_popup) {
				setLayout(oldLayout);
				oldLayout = null;
			}
		}
		this.repaint();
	}

	/**
	 * @return Returns the popupOwners.
	 */
	public Hashtable getPopupOwners() {
		return popupOwners;
	}

	/**
	 * causes the encapsulated mvcomponent to ask its parent to return the
	 * complete background.
	 */
	public void resetChildBackground() {
		shouldRedrawAll = true;
	}

	/**
	 * does nothing for panels.
	 */
	public void redrawChildBackground() {
	}

	/**
	 * does nothing for panels.
	 */
	public void redrawChildBackground(MVisibleComponent mvc) {
	}

	/**
	 * paints the component on the graphics.
	 */
	public void paint(Graphics gr) {
		// show all images
		if (areImagesLoaded == false) {
			// The flag is set before preloading, so this happens only on the first paint.
			areImagesLoaded = true;
			GTools.preloadImages(images, mvcomponent);
		}
		if (currentTransformer != null && currentTransformer.performer != null) {
			// we are transforming, draw a picture.
			currentTransformer.paint(gr);
		} else {
			// draw background only when transformer did not draw it
			redrawBackground(gr);
			Dimension size = getSize();
			if (images != null && images.length > 0) {
				// Needs actualimage to be a valid index whenever images is non-empty. The image is
				// stretched to the panel size.
				images[actualimage].paint(gr, 0, 0, size.width, size.height, mvcomponent);
			}
		}
		// ### DRAW BUTTON CHILDREN
		try {
			// Exceptions are swallowed so the rest of the paint still runs.
			redrawChildBackground();
		} catch (Exception exc) {
		}
	}

	/**
	 * paints a tooltip when shouldShowTooltip is true.
	 * 
	 * @param gr
	 *            -
	 */
	public void paintTooltip(Graphics gr) {
		if (shouldShowTooltip) {
			Color old_color = gr.getColor();
			try {
				// Local copies are taken because the tooltip thread may null these fields
				// concurrently. A null then throws, and the catch skips drawing.
				String tooltip = this.currentTooltip;
				Rectangle tooltip_owner_bounds = this.tooltipOwnerBounds;
				FontMetrics fm = mvcomponent.getFontMetrics(this.getFont());
				int width = fm.stringWidth(tooltip) + 10;
				int height = fm.getHeight() + 10;
				int x = tooltip_owner_bounds.x + 10;
				int y = tooltip_owner_bounds.y + 10;
				Dimension size = this.getSize();
				// Moves the box back inside, one pixel past the edge, and never below 0. Example:
				// panel width 300, x 280, width 60 → x becomes 239.
				int x_diff = size.width - x - width;
				if (x_diff < 0) x += x_diff - 1;
				if (x < 0) x = 0;
				int y_diff = size.height - y - height;
				if (y_diff < 0) y += y_diff - 1;
				if (y < 0) y = 0;
				gr.setColor(tooltipBackground);
				gr.fillRect(x, y, width, height);
				gr.setColor(tooltipForeground);
				gr.drawRect(x, y, width, height);
				gr.drawString(tooltip, x + 5, y + height - 5 - fm.getDescent());
			} catch (Exception exc) {
			}
			gr.setColor(old_color);
		}
	}

	/**
	 * getReceivableMAWTEvents : String[] return the MAWTEvents this component
	 * shall react on
	 */
	public String[] getReceivableMAWTEvents() {
		String[] ret = { "PREVPIC", "NEXTPIC", "STOPNEXTPIC", "TOFRONT", "TOBACK" };
		String[] other = super.getReceivableMAWTEvents();
		// Order: superclass events, own events, then user events.
		ret = (String[]) Tools.concatenate(other, ret);
		if (userEvents != null) {
			ret = (String[]) Tools.concatenate(ret, userEvents);
		}
		return ret;
	}

	/**
	 * reacts on the following events: STOPNEXTPIC NEXTPIC PREVPIC TOFRONT (shows
	 * the component in front) TOBACK (shows the component in back)
	 * 
	 * @param ev -
	 *            the MAWTEvent
	 */
	public void react(MAWTEvent ev) {
		if (ev.eventname.equals("STOPNEXTPIC")) {
			if (currentTransformer != null) {
				currentTransformer.stopTransformation();
			}
		} else if (ev.eventname.equals("NEXTPIC")) {
			int old_image = actualimage;
			if (images != null) {
				if (actualimage + 1 >= images.length) {
					if (imageLoop) {
						actualimage = 0;
					}
				} else {
					actualimage++;
				}
			} else {
				actualimage = 0;
			}
			if (images != null && images.length > 0 && actualimage != old_image) {
				if (transMode != null) {
					// The transition uses the mode of the image being left, wrapping from 0 to the
					// last image.
					int index = (actualimage == 0) ? images.length - 1 : actualimage - 1;
					if (transMode[index] != 0) {
						if (currentTransformer == null) {
							currentTransformer = new MTransformer();
						}
						currentTransformer.transform(getSize(), images[index], images[actualimage], this,
								transMode[index]);
					} else {
						repaint();
					}
				} else {
					repaint();
				}
			}
		} else if (ev.eventname.equals("PREVPIC")) {
			int old_image = actualimage;
			if (images != null) {
				if (actualimage - 1 < 0) {
					if (imageLoop) {
						actualimage = images.length - 1;
					}
				} else {
					actualimage--;
				}
			} else {
				actualimage = 0;
			}
			if (images != null && images.length > 0 && actualimage != old_image) {
				if (transMode != null) {
					// Going back uses the mode stored for the image being left, wrapping from the
					// last image to 0.
					int index = (actualimage == images.length - 1) ? 0 : actualimage + 1;
					if (transMode[index] != 0) {
						if (currentTransformer == null) {
							currentTransformer = new MTransformer();
						}
						currentTransformer.transform(getSize(), images[index], images[actualimage], this,
								transMode[index]);
					} else {
						repaint();
					}
				} else {
					repaint();
				}
			}
		} else if (ev.eventname.equals("TOFRONT")) {
			GTools.windowToFront(mvcomponent);
		} else if (ev.eventname.equals("TOBACK")) {
			GTools.windowToBack(mvcomponent);
		} else {
			super.react(ev);
			// Unhandled events go only to the superclass and skip react(ev, ev.data) below.
			return;
		}
		this.react(ev, ev.data);
	}
}
