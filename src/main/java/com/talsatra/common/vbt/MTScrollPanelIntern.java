package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MVisibleComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

/**
 * This is the panel that is used internally by MTScrollPane
 * and that normally shouldn't be used outside of MTScrollPane.
 */
public class MTScrollPanelIntern
	extends MTransparentPanel
	implements AdjustmentListener, ComponentListener, ContainerListener {
	static final long serialVersionUID = 2371089728816293328L;
	
	/** The vertical scrollbar. */
	protected MTScrollBarIntern verticalScrollBar = new MTScrollBarIntern();
	/** The horizontal scrollbar. */
	protected MTScrollBarIntern horizontalScrollBar = new MTScrollBarIntern();
	/** The pane that contains the contents (the MTPanel). */
	protected MTPanel pane;
	/** The viewport bounds. */
	protected Rectangle viewPortBounds = new Rectangle(0, 0, 0, 0);
	/** The size of the scrollbars. */
	protected int scrollbarSize = 15;
	/** The foreground color of the scrollbars. */
	protected Color scrollBarForeground;
	/** The background color of the scrollbars. */
	protected Color scrollBarBackground;
	
	/** do not re-validate. */
	protected transient boolean doNotValidate;
	/** the first paint pass (applying the scrollbar colors) has been done. */
	protected transient boolean isNotFirstPass;
	
	/**
	 * Constructs a new MTScrollPanelIntern for the given MVisibleComponent.
	 */
	public MTScrollPanelIntern(MVisibleComponent mvc) {
		super(mvc);
		// set internal layout to no layout
		setLayout(null);
		// initializing the scrollbars
		verticalScrollBar.setVisible(false);
		verticalScrollBar.setVerical(true);
		verticalScrollBar.addAdjustmentListener(this);
		verticalScrollBar.setTriangleHeight(5);
		verticalScrollBar.setUnitIncrement(10);
		verticalScrollBar.setBlockIncrement(50);
		verticalScrollBar.setTransparent(mvc.isTransparent());
		horizontalScrollBar.setVisible(false);
		horizontalScrollBar.setVerical(false);
		horizontalScrollBar.addAdjustmentListener(this);
		horizontalScrollBar.setTriangleHeight(5);
		horizontalScrollBar.setUnitIncrement(10);
		horizontalScrollBar.setBlockIncrement(50);
		horizontalScrollBar.setTransparent(mvc.isTransparent());
		// register these as internal components (= beans)
		add(verticalScrollBar);
		add(horizontalScrollBar);
		// add the pane to the layout component
		((MContainer) getMLayoutComponent()).addComponent(pane);
	}
	
	/**
	 * Sets the new transparency state.
	 */
	public void setTransparent(boolean isTransparent) {
		verticalScrollBar.setTransparent(isTransparent);
		horizontalScrollBar.setTransparent(isTransparent);
	}
	
	/**
	 * Overwrites the setBounds() method to process again the validate()-method.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Clearing the flag means every new size or position triggers a full relayout, even when
		// an earlier validate() already ran.
		doNotValidate = false;
		validate();
		repaint();
	}
	
	/**
	 * Sets the new (drawing) pane of this ScrollPane.
	 */
	public void setPane(MTPanel pane) {
		// The container listener moves from the old pane to the new one, so only children added to
		// or removed from the current pane clear the flag.
		if (this.pane != null) {
			// if the old pane was not 'null' remove this
			// as the container listener for the old pane
			((Container) this.pane.getInternalComponent()).removeContainerListener(this);
			// and as the component listener of its children
			Component[] oldChildren = ((Container) this.pane.getInternalComponent()).getComponents();
			for (int i = 0; i < oldChildren.length; i++)
				oldChildren[i].removeComponentListener(this);
		}
		// add this as the listener for the new pane if that is not 'null'
		if (pane != null) {
			((Container) pane.getInternalComponent()).addContainerListener(this);
		}
		// now set the new pane
		this.pane = pane;
		// redraw and validate()
		doNotValidate = false;
		validate();
		repaint();
	}
	
	/**
	 * Returns the (drawing) pane of this ScrollPane.
	 */
	public MTPanel getPane() {
		return pane;
	}
	
	/**
	 * Returns the vertical MTScrollBarIntern of this ScrollPane.
	 */
	public MTScrollBarIntern getVerticalScrollBar() {
		return verticalScrollBar;
	}

	/**
	 * Returns the horizontal MTScrollBarIntern of this ScrollPane.
	 */
	public MTScrollBarIntern getHorizontalScrollBar() {
		return horizontalScrollBar;
	}

	/**
	 * Sets the foreground Color of the scrollbars.
	 */
	public void setScrollBarForeground(Color color) {
		scrollBarForeground = color;
		// Resetting this makes the next paint() hand the colors to both scrollbars.
		isNotFirstPass = false;
		repaint();
	}

	/**
	 * Returns the foreground Color of the scrollbars.
	 */
	public Color getScrollBarForeground() {
		return scrollBarForeground;
	}

	/**
	 * Sets the background Color of the scrollbars.
	 */
	public void setScrollBarBackground(Color color) {
		scrollBarBackground = color;
		isNotFirstPass = false;
		repaint();
	}

	/**
	 * Returns the background Color of the scrollbars.
	 */
	public Color getScrollBarBackground() {
		return scrollBarBackground;
	}

	/**
	 * Returns the size of the scrollbars.
	 */
	public int getScrollBarSize() {
		return scrollbarSize;
	}

	// PROCESS METHODS	**********************************************************
	
	/* 
	 * Forces a later re-validation of components.
	 */
	public void invalidate() {
		// Only clears the flag, so the next validate() recomputes the layout.
		doNotValidate = false;
	}

	/**
	 * Set right sizes and locations of this component and the
	 * scrollbars ,...
	 */
	public void validate() {
		// Any Throwable is swallowed. If a step fails after the flag is set, the layout stays as
		// it is until the flag is cleared again.
		try {
			// if there is no pane yet do not continue
			if (pane == null)
				return;
			// if this panel is already validated do not continue
			if (doNotValidate)
				return;
			
			// set that now this panel was validated
			doNotValidate = true;
			// get needed values
			Component[] component = ((Container) pane.getInternalComponent()).getComponents();
			Dimension size = getSize();
			int maxHeight = 0,
				maxWidth = 0;
	
			// get maximum values
			for (int i = 0; i < component.length; i++) {
				// The content extent is the right and bottom edge of the visible children, not
				// their sizes. Coordinates start at the pane's origin.
				if (component[i] != verticalScrollBar && component[i] != horizontalScrollBar && component[i].isVisible()) {
					Rectangle child_bounds = component[i].getBounds();
					int child_width = child_bounds.x + child_bounds.width,
						child_height = child_bounds.y + child_bounds.height;
					if (child_width > maxWidth)
						maxWidth = child_width;
					if (child_height > maxHeight)
						maxHeight = child_height;
				}
			}
	
			// initialize some values that correspond to max rows and cols
			Insets insets = getInsets();
			int width_add_on = insets.left + insets.right,
				height_add_on = insets.top + insets.bottom;
			// The pane is placed at minus the scroll value, so a minimum of -insets.top puts the
			// content at insets.top when scrolled to the top.
			verticalScrollBar.setMinimum(-insets.top);
			horizontalScrollBar.setMinimum(-insets.left);
			 
			int canvas_width = size.width - width_add_on,
				canvas_height = size.height - height_add_on;
			
			// repeated because each scrollbar's visibility affects the other's available space
			for (int i = 0; i < 3; i++) {
				// On the second and third pass the canvas is already reduced by the bars shown in
				// the pass before. A bar that appears can make the other one needed.
				int max_vert_height = maxHeight - canvas_height;
				// set the maximum value for the vertical scrollbar
				if (max_vert_height <= 0) {
					verticalScrollBar.setSize(0, 0);
					verticalScrollBar.setVisible(false);
					verticalScrollBar.setMaximum(-insets.top);
				} else {
					// For example, a content height of 500, a canvas of 300 and a top inset of 5
					// give a range from -5 to 195, which spans the 200 hidden pixels.
					verticalScrollBar.setMaximum(max_vert_height - insets.top);
					// Uses the horizontal bar height from the previous pass. That height is 0
					// while the horizontal bar is hidden.
					verticalScrollBar.setSize(scrollbarSize, size.height - height_add_on - horizontalScrollBar.getSize().height);
					verticalScrollBar.setVisible(true);
				}
				// set the maximum value for the horizontal scrollbar
				int max_hor_width = maxWidth - canvas_width;
				int max_hor_width_test = max_hor_width;
				// On the first pass canvas_width does not yet exclude the vertical bar, so the
				// vertical bar's width is added to the test. Otherwise the content could overflow
				// once that bar is shown.
				if (i < 1)	
					max_hor_width_test += verticalScrollBar.getSize().width;
				if (max_hor_width_test <= 0) {
					horizontalScrollBar.setSize(0, 0);
					horizontalScrollBar.setVisible(false);
					horizontalScrollBar.setMaximum(-insets.left);
				} else {
					horizontalScrollBar.setMaximum(max_hor_width - insets.left);
					horizontalScrollBar.setSize(size.width - width_add_on - verticalScrollBar.getSize().width, scrollbarSize);
					horizontalScrollBar.setVisible(true);
				}
				canvas_width = size.width - verticalScrollBar.getSize().width - width_add_on;
				canvas_height = size.height - horizontalScrollBar.getSize().height - height_add_on;
			}
			
			// set now the values of the scrollbars new
			verticalScrollBar.setValue(verticalScrollBar.getValue());
			horizontalScrollBar.setValue(horizontalScrollBar.getValue());
			// re-set bounds of this ScrollPane and the scrollbars
			viewPortBounds.x = insets.left;
			viewPortBounds.y = insets.top;
			viewPortBounds.width = canvas_width;
			viewPortBounds.height = canvas_height;
			verticalScrollBar.setLocation(insets.left + canvas_width, insets.top);
			horizontalScrollBar.setLocation(insets.left, insets.top + canvas_height);
			
			// The pane is never smaller than the viewport, so it always covers the visible area.
			if (maxWidth <= canvas_width)
				maxWidth = canvas_width;
			if (maxHeight <= canvas_height)
				maxHeight = canvas_height;
			// set new bounds of the pane
			pane.setLocation(-horizontalScrollBar.getValue(), -verticalScrollBar.getValue());
			pane.setSize(maxWidth, maxHeight);
		} catch (Throwable t) {
		}
	}

	/**
	 * Intercepts the paint call to allow translucency of the underlying background.
	 */
	public void paint(Graphics gr) {
		// The colors reach the scrollbars only lazily, on the first paint after a change. If no
		// color is set, it is replaced by its default.
		if (!isNotFirstPass) {
			isNotFirstPass = true;
			if (scrollBarForeground == null)
				scrollBarForeground = Color.lightGray;
			if (scrollBarBackground == null)
				scrollBarBackground = Color.gray;
			verticalScrollBar.setForeground(scrollBarForeground);
			verticalScrollBar.setBackground(scrollBarBackground);
			horizontalScrollBar.setForeground(scrollBarForeground);
			horizontalScrollBar.setBackground(scrollBarBackground);
		}
		
		// get the clip bounds and set a viewport as they
		Rectangle clip = gr.getClipBounds();
		Rectangle rec = viewPortBounds;
		if (clip != null) {
			rec = rec.intersection(clip);
		}
		// The content is clipped to the viewport so it cannot draw over the scrollbar area.
		gr.setClip(rec.x, rec.y, rec.width, rec.height);
		
		// paint this ScrollPane itself (this), the panel itself and the children of this
		setShouldNotDrawChildren(true);
		super.paint(gr);
		GTools.paintComponents(this, gr);
		
		// The original clip is restored before the scrollbars are painted outside the viewport.
		gr.setClip(clip);
		// paint vertical scrollbar
		Rectangle bounds = verticalScrollBar.getBounds();
		// Each scrollbar paints in its own coordinates through a translated, clipped copy, which
		// is disposed afterwards.
		Graphics gr2 = gr.create(bounds.x, bounds.y, bounds.width, bounds.height);
		verticalScrollBar.paint(gr2);
		gr2.dispose();
		// paint horizontal scrollbar
		bounds = horizontalScrollBar.getBounds();
		gr2 = gr.create(bounds.x, bounds.y, bounds.width, bounds.height);
		horizontalScrollBar.paint(gr2);
		gr2.dispose();
	}

	/**
	 * Moves the pane according to the current scrollbar values and repaints.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// if there is no pane yet do not continue
		if (pane == null)
			return;

		// set new value
		pane.setLocation(-horizontalScrollBar.getValue(), -verticalScrollBar.getValue());
		repaint();
	}

	/**
	 * Forces a validation.
	 */
	public void componentResized(ComponentEvent e) {
		// Any move, resize, show or hide of a child of the pane forces a full relayout.
		doNotValidate = false;
		validate();
	}

	/**
	 * Forces a validation.
	 */
	public void componentMoved(ComponentEvent e) {
		doNotValidate = false;
		validate();
	}

	/**
	 * Forces a validation.
	 */
	public void componentShown(ComponentEvent e) {
		doNotValidate = false;
		validate();
	}

	/**
	 * Forces a validation.
	 */
	public void componentHidden(ComponentEvent e) {
		doNotValidate = false;
		validate();
	}

	/**
	 * Registers this as component listener of the added child.
	 */
	public void componentAdded(ContainerEvent e) {
		doNotValidate = false;
		// Adding a child only clears the flag and does not relayout. Listening to the child makes
		// its later changes trigger validate().
		e.getChild().addComponentListener(this);
	}

	/**
	 * Unregisters this as component listener of the removed child.
	 */
	public void componentRemoved(ContainerEvent e) {
		doNotValidate = false;
		try {
			e.getChild().removeComponentListener(this);
		} catch (Exception e2) {
		}
	}
}
