package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 *	   Component ImageMap
 *
 *	   o component which displays a number of regions over itself and interacts
 *	   with the AWT mouse events.
 *	   o can be used as an ItemSelectable object in listener lists
 *	   o entering, leaving and clicking regions trigger an appropriate Event
 */
public class ImageMap
	extends	Component
	implements	MouseListener, MouseMotionListener , ItemSelectable	{
	/**
	 * A fixed value keeps streams written earlier readable after the class is recompiled.
	 */
	static final long serialVersionUID = -1248750113934440516L;

	// a vector of ImageMapRegions, describing the regions, onto which the
	// user can click
	protected Vector		imageRegions;
	/**
	 * Keyed by string ID; add, delete and setRegions keep it holding the same regions as
	 * imageRegions, which alone sets paint and hit-test order.
	 */
	protected Hashtable	imageRegionsTable;

	// the ImageMapRegion on which the mouse is placed
	// null if no ImageMapRegion is under the cursor
	protected ImageMapRegion regionUnderCursor;

	// ItemListener things
	// notified when a region of the ImageMap is clicked
	transient ItemListener	itemListener;
	/**
	 * Written into the stream as keys; readObject matches them with == after interning what it
	 * reads.
	 */
	static final String itemListenerK = "itemLVT";

	// listens for entering and leaving of the cursor
	transient ActionListener	actionListener;
	static final String actionListenerK = "actionLVT";

	// Constructor setting up the Listeners of the ImageMap
	public ImageMap () {
		// The component listens to its own mouse events, which processEvent passes to super only
		// while enabled.
		addMouseListener(this);
		addMouseMotionListener(this);
		regionUnderCursor=null;
		imageRegions=new Vector();
		imageRegionsTable=new Hashtable();
	}

	// adds a region to this image map.
	public void addRegion(String stringID, Point circleCenter, int circleRadius) {

		// if there is a region with the same ID --> overwrite it
		if (imageRegionsTable.get(stringID)!=null) {
			// Deleting first keeps one region per ID in the vector. The replacement goes to the
			// end, so it paints on top and is hit-tested after the older regions.
			deleteRegion(stringID);
		}

		ImageMapRegion region=new ImageMapRegion(stringID,circleCenter,
			circleRadius);
		imageRegionsTable.put(stringID,region);
		imageRegions.addElement(region);
	}

	// adds a region to this image map.
	public void addRegion(String stringID, int[] xPoints, int[] yPoints,
		int nPoints) {

		// if there is a region with the same ID --> overwrite it
		if (imageRegionsTable.get(stringID)!=null) {
			deleteRegion(stringID);
		}

		ImageMapRegion region=new ImageMapRegion(stringID,xPoints,yPoints,
			nPoints);
		imageRegionsTable.put(stringID,region);
		imageRegions.addElement(region);
	}

	// adds a region to this image map.
	public void addRegion(String stringID, Rectangle rectangle) {

		// if there is a region with the same ID --> overwrite it
		if (imageRegionsTable.get(stringID)!=null) {
			deleteRegion(stringID);
		}

		ImageMapRegion region=new ImageMapRegion(stringID,rectangle);
		imageRegionsTable.put(stringID,region);
		imageRegions.addElement(region);
	}

	// delete the region with the specified String ID
	public void deleteRegion(String stringID) {
		// An unknown ID is ignored silently.
		ImageMapRegion regionToDelete=getRegion(stringID);

		if (regionToDelete!=null) {
			imageRegionsTable.remove(stringID);
			imageRegions.removeElement(regionToDelete);
		}
	}

	// sets a set of regions to this image map.
	// the given regions are cloned
	public void setRegions(Vector regions) {
		try {
			if (regions!=null) {
				// Both collections are cleared before cloning. If a clone or cast throws, the
				// exception is printed and only the regions copied so far remain. A null argument
				// leaves the map unchanged.
				imageRegions.removeAllElements();
				imageRegionsTable.clear();

				for (int i=0 ; i<regions.size(); i++) {
					ImageMapRegion currentRegion=(ImageMapRegion)
						((ImageMapRegion)regions.elementAt(i)).clone();
					if (currentRegion!=null) {
						imageRegions.addElement(currentRegion);
						imageRegionsTable.put(currentRegion.getStringID(),
							currentRegion);
					}
				}
				repaint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// returns a Vector of regions
	public Vector getRegions() {
		return imageRegions;
	}

	// image map builder methods - getting and setting region properties
	// getting information about the regions

	// returns the stringIDs of the elements which are highlighted
	public String getHighlightedRegionIDs() {
		// IDs of regions with an odd click count, newline-separated in vector order; empty when
		// none. Highlighted "a" and "c" give "a\nc".
		int len=imageRegions.size();
		StringBuffer strbuf=new StringBuffer();
		for (int i=0; i<len; i++) {
			ImageMapRegion region=(ImageMapRegion)imageRegions.elementAt(i);
			if (region.isClickCountOdd()) {
				if (strbuf.length()>0) {
					strbuf.append('\n');
				}
				strbuf.append(region.getStringID());
			}
		}
		return strbuf.toString();
	}

	// returns the String ID of the region stringID
	public String getRegionStringID(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.getStringID();
		} else {
			return null;
		}
	}

	// get the color that is used to highlight the color of the strID region
	public Color getRegionMoveHighlightColor(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.getMoveHighlightColor();
		} else {
			return null;
		}
	}

	// get the color that is used to highlight the color of the strID region
	public Color getRegionClickHighlightColor(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.getClickHighlightColor();
		} else {
			return null;
		}
	}

	// get the color that is used to highlight the color of the strID region
	public Color getRegionSimpleHighlightColor(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.getSimpleHighlightColor();
		} else {
			return null;
		}
	}

	// checks if the selected region shall be visible or not
	public boolean isRegionVisible(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.isVisible();
		} else {
			return false;
		}
	}

	// checks if the selected region shall be drawn filled or not
	public boolean isRegionDrawFilled(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.isDrawFilled();
		} else {
			return false;
		}
	}

	// checks if the selected region shall be painted when moving the mouse over it
	public boolean isRegionRespondingToMouseMove(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.isRespondingToMouseMove();
		} else {
			return false;
		}
	}

	// checks if the selected region shall be painted when clicking on it
	public boolean isRegionRespondingToMouseClick(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.isRespondingToMouseClick();
		} else {
			return false;
		}
	}

	// checks if the selected region shall change its state when clicked upon or not
	public boolean isRegionChangingStateOnMouseClick(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.isChangingStateOnMouseClick();
		} else {
			return false;
		}
	}

	// checks if the selected region is highlighted
	public boolean isRegionHighlighted(String stringID) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			return region.isClickCountOdd();
		} else {
			return false;
		}
	}

	// sets the stringID of the selected Map Region
	public void setRegionStringID(String stringID, String stringIDValue) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			imageRegionsTable.remove(stringID);
			region.setStringID(stringIDValue);
			imageRegionsTable.put(stringIDValue,region);
		}
	}

	// set the color that is used to highlight the color of the strID region
	public void setRegionMoveHighlightColor(String stringID,
		Color moveHighlightColor) {

		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setMoveHighlightColor(moveHighlightColor);
		}
	}

	// set the color that is used to highlight the color of the strID region
	public void setRegionClickHighlightColor(String stringID,
		Color clickHighlightColor) {

		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setClickHighlightColor(clickHighlightColor);
		}
	}

	// set the color that is used to highlight the color of the strID region
	public void setRegionSimpleHighlightColor(String stringID,
		Color simpleHighlightColor) {

		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setSimpleHighlightColor(simpleHighlightColor);
		}
	}

	// set the color that is used to highlight the color of the strID region
	public void setRegionInvisibleHighlightColor(String stringID,
		Color invisibleHighlightColor) {

		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setInvisibleHighlightColor(invisibleHighlightColor);
		}
	}

	// sets the visibility of the selected region
	public void setRegionVisible(String stringID, boolean visible) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setVisible(visible);
		}

	}

	// sets the drawFilled state of the map region
	public void setRegionDrawFilled(String stringID, boolean drawFilled) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setDrawFilled(drawFilled);
		}
	}

	// sets the state of the corresponding image map region
	public void setRegionRespondingToMouseMove(String stringID,
			boolean respondingToMouseMove) {

		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setRespondingToMouseMove(respondingToMouseMove);
		}
	}

	// sets the state of the corresponding image map region
	public void setRegionRespondingToMouseClick(
			String stringID, boolean respondingToMouseClick) {

		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setRespondingToMouseClick(respondingToMouseClick);
		}
	}

	// sets the state of the corresponding image map region
	public void setRegionChangingStateOnMouseClick(
			String stringID, boolean changingStateOnMouseClick) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setChangingStateOnMouseClick(changingStateOnMouseClick);
		}
	}

	// sets the highlight state of the corresponding image map region
	public void setRegionHighlight(String stringID, boolean highlight) {
		ImageMapRegion region=getRegion(stringID);
		if (region!=null) {
			region.setClickCountOdd(highlight);
		}
	}

	// returns the map region with the given stringID, or null
	protected ImageMapRegion getRegion(String stringID) {
		Object objectToReturn=imageRegionsTable.get(stringID);
		if (objectToReturn!=null) {
			return (ImageMapRegion)objectToReturn;
		} else {
			return null;
		}
	}

	// overrides paint() method of Component
	public void paint(Graphics graphics) {
		// Vector order, so regions added later are drawn over earlier ones.
		for (int i=0; i<imageRegions.size(); i++) {
			((ImageMapRegion)
			    imageRegions.elementAt(i)).paint(graphics,false);
		}
	}

	// methods used for implementing interfaces

	// MouseListener interface stubs
	public void mouseClicked(MouseEvent e) {;}

	public void mouseEntered(MouseEvent e) {;}

	public void mouseExited(MouseEvent e) {;}

	public void mousePressed(MouseEvent e) {;}

	public void mouseReleased(MouseEvent e) {
		// Every region containing the release point gets a click and a SELECTED item event, so
		// overlapping regions all fire. mousePressed is empty, so only the release counts.
		for (int i=0; i<imageRegions.size(); i++) {
			ImageMapRegion currentRegion=
				(ImageMapRegion) imageRegions.elementAt(i);
			if (currentRegion.isRegionShapeContains(
					new Point(e.getX(), e.getY()))) {
				currentRegion.performClick(false);
				sendNewItemEvent(currentRegion.getStringID(), ItemEvent.SELECTED);
				Rectangle regionBounds=currentRegion.getBoundingRectangle();
				repaint(regionBounds.x,regionBounds.y, (regionBounds.width)+
					1, regionBounds.height+1);
			}
		}
	}

	// MouseMotionListener interface stubs
	// to show highlighted regions when moving over the image map
	public void mouseDragged(MouseEvent e) {;}

	public void mouseMoved(MouseEvent e) {
		Rectangle regionBounds;
		ImageMapRegion selectedRegion=null;
		// Unlike mouseReleased, only the first containing region in vector order counts as
		// hovered.
		for (int i=0; i<imageRegions.size(); i++) {
			ImageMapRegion currentRegion=
				(ImageMapRegion) imageRegions.elementAt(i);
			if (currentRegion.isRegionShapeContains(
					new Point(e.getX(), e.getY()))) {
				selectedRegion=currentRegion;
				break;
			}
		}

		// Three transitions: leave to empty space, enter from empty space, or switch regions.
		// Staying inside the same region, or outside all, sends nothing. On a switch the exit
		// event goes out before the enter event.
		if (selectedRegion==null && regionUnderCursor!=null) {
			regionBounds=regionUnderCursor.getBoundingRectangle();
			regionUnderCursor.performExit(false);
			sendNewActionEvent(regionUnderCursor.getStringID(), false, e.getModifiers());

			regionUnderCursor=null;
			repaint(regionBounds.x,regionBounds.y, (regionBounds.width)+
				1, regionBounds.height+1);

		} else if (selectedRegion!=null && regionUnderCursor==null) {
			regionUnderCursor=selectedRegion;
			regionUnderCursor.performEnter(false);
			sendNewActionEvent(regionUnderCursor.getStringID(), true, e.getModifiers());
			regionBounds=regionUnderCursor.getBoundingRectangle();
			repaint(regionBounds.x,regionBounds.y, (regionBounds.width)+
				1, regionBounds.height+1);
		} else if (selectedRegion!=null && regionUnderCursor!=null &&
			regionUnderCursor!=selectedRegion) {
			// first repaint to the previous selected region
			regionUnderCursor.performExit(false);
			sendNewActionEvent(regionUnderCursor.getStringID(), false,
				e.getModifiers());

			regionBounds=regionUnderCursor.getBoundingRectangle();
			repaint(regionBounds.x,regionBounds.y, (regionBounds.width)+
				1, regionBounds.height+1);

			// then to the newly selected one
			regionUnderCursor=selectedRegion;
			regionUnderCursor.performEnter(false);
			sendNewActionEvent(regionUnderCursor.getStringID(), true,
				e.getModifiers());
			regionBounds=regionUnderCursor.getBoundingRectangle();
			repaint(regionBounds.x,regionBounds.y, (regionBounds.width)+
				1, regionBounds.height+1);
		}
	}

	// ItemSelectable listener interface methods
	public void addItemListener(ItemListener l) {
		// The field is null while no listener is registered; processItemEvent checks this before
		// calling.
		itemListener=MEventMulticaster.add(itemListener, l);
	}

	// See comment at addItemListener
	public void addActionListener(ActionListener l) {
		actionListener=MEventMulticaster.add(actionListener, l);
	}

	public void removeItemListener(ItemListener l) {
		itemListener=MEventMulticaster.remove(itemListener, l);
	}

	// See comment at addItemListener
	public void removeActionListener(ActionListener l) {
		actionListener=MEventMulticaster.remove(actionListener, l);
	}

	/**
	 * Always reports no selection; the highlighted state is read through getHighlightedRegionIDs.
	 */
	public Object[] getSelectedObjects() {
		return null;
	}

	protected void processEvent(AWTEvent e) {
		// While disabled, every event is dropped, including mouse events and the item and action
		// events built by the sendNew methods.
		if (isEnabled()) {
			if (e instanceof ItemEvent) {
				processItemEvent((ItemEvent)e);
			} else if (e instanceof ActionEvent) {
				processActionEvent((ActionEvent)e);
			} else {
				super.processEvent(e);
			}
		}
	}

	protected void processItemEvent(ItemEvent e) {
		if (itemListener != null) {
			itemListener.itemStateChanged(e);
		}
	}

	protected void processActionEvent(ActionEvent e) {
		if (actionListener != null) {
			actionListener.actionPerformed(e);
		}
	}

	// event helper methods

	// convenience method for sending new action or item events
	public void sendNewItemEvent(Object item, int type) {
		ItemEvent e=
			new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, item, type);
		// Handled synchronously: listeners run on the calling thread before this returns.
		processEvent(e);
	}

	// convenience method for sending new action or item events
	// entering sends ACTION_PERFORMED, leaving the first user-defined id, RESERVED_ID_MAX+1
	public void sendNewActionEvent(String command, boolean entered, int modifiers) {
		ActionEvent e=
			new ActionEvent(this, entered ? ActionEvent.ACTION_PERFORMED : AWTEvent.RESERVED_ID_MAX+1,									command, modifiers);
		processEvent(e);
	}

	// Serialization realted stuff
	// ItemListener related stuff
	/**
	 * Serialize this <code>ImageMap</code>.
	 *
	 * @serialData the ImageMap starts with the default serializable
	 * fields, and after that follows the null-terminated list of
	 * (key, listener) pairs.
	 */
	private void writeObject(ObjectOutputStream s)
		throws IOException {
		// The listener fields are transient, so they follow the default fields as key/listener
		// pairs. The null closes the list, and readObject reads until it meets it.
		s.defaultWriteObject();
		MEventMulticaster.msave(s, itemListenerK, itemListener);
		MEventMulticaster.msave(s, actionListenerK, actionListener);
		s.writeObject(null);
	}

	/**
	 * Deserialize this <code>ImageMap</code>.  Reads the default fields
	 * and then the (key, listener) pairs written by the
	 * <code>writeObject</code> method.
	 *
	 * Values of unrecognized keys are skipped.
	 */
	private void readObject(ObjectInputStream s)
		throws ClassNotFoundException, IOException {
		s.defaultReadObject();

		Object keyOrNull;
		while(null != (keyOrNull = s.readObject())) {
			// Interning makes == match the key constants, which as literals are interned. A value
			// under an unknown key is still read so the stream stays aligned.
			String key = ((String)keyOrNull).intern();

			if (itemListenerK == key)
				addItemListener((ItemListener)(s.readObject()));
			else if (actionListenerK == key)
				addActionListener((ActionListener)(s.readObject()));
			else // skip value for unrecognized key
				s.readObject();
		}
	}

	public Hashtable getRegionBounds() {
		Hashtable table=new Hashtable();
		Enumeration keys=imageRegionsTable.keys();
		while (keys.hasMoreElements()) {
			// Each entry maps an ID to "x y width height" of its bounding rectangle, e.g. "10 20
			// 30 40".
			String id=(String)keys.nextElement();
			ImageMapRegion region=(ImageMapRegion)imageRegionsTable.get(id);
			Rectangle bounds=region.getBoundingRectangle();
			table.put(id,""+bounds.x+" "+bounds.y+" "+bounds.width+" "+
				bounds.height);
		}
		return table;
	}

	public void setRegionBounds (Hashtable bounds) {
		Enumeration keys=bounds.keys();
		while (keys.hasMoreElements()) {
			String id=(String)keys.nextElement();
			// IDs with no region are ignored. The current rectangle is passed along with the text
			// to GTools.getBounds.
			ImageMapRegion region=(ImageMapRegion)imageRegionsTable.get(id);
			if (region!=null) {
				region.setBoundingRectangle(GTools.getBounds(
					bounds.get(id).toString(),region.getBoundingRectangle()));
			}
		}
	}
}

// end of ImageMap.java
