/*
 * Wraps the AWT component behind an MVisibleComponent in a one-cell container so a layout editor
 * can show a framed, named border around it and move or resize it with the mouse. The constructor
 * takes the component's place in its parent, keeping the same bounds and layout constraints, and
 * terminate reverses that. Mouse listeners sit on the inner component and its descendants: a press
 * picks a child wrapper under the cursor and a drag mode, drags move or resize that child, and a
 * release tidies up and forwards the event to the editor. The wrapped component reports changes
 * through stateChanged, and most operations recurse into child wrappers, found as the parent of
 * each child's internal component.
 */
package com.talsatra.scotty;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MChangeStateListener;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.webface.eclipse.editors.WebFaceEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * This class represents movable component
 */

 
public class ScottyMovable extends Container implements Serializable, MouseMotionListener, 
															MouseListener, ActionListener,
															MChangeStateListener {

	static final long serialVersionUID = -3744541651251828253L;
	/**
	 * The wrapped model component; its internal AWT component is the single child of this
	 * container.
	 */
	protected MVisibleComponent viscomp;
	/**
	 * When true, press dispatch and cursor tracking are skipped, and modify, terminate and
	 * drawBorderRecursively take their other branches; unlike the mouse state it is not transient,
	 * so it is kept by serialization.
	 */
	private boolean moduleLoaded = false;
	/**
	 * Width in pixels of the edge bands chooseCursor uses for corners and sides.
	 */
	private static int MOVE_CORNER_SIZE = 19;
	/**
	 * Selects red instead of black for the outer border lines.
	 */
	protected transient boolean isactivascomponent = false;
	/**
	 * When false, presses and releases only set and clear currentMoving, mouseMoved does nothing
	 * and drawBorder draws nothing.
	 */
	protected transient boolean borderVisible = true;
	/**
	 * Cursor of the inner component saved before mouseMoved overrides it; null means there is
	 * nothing to restore.
	 */
	protected transient Cursor oldcursor;
	/**
	 * Editor that receives releases; transient, so it is null after deserialization and
	 * editorMouseReleased then looks up the containment chain.
	 */
	protected transient Object leditor = null;
	protected transient PopupMenu pop = null;
	/**
	 * Target of the current gesture, set on press to a child wrapper under the cursor or to this
	 * wrapper, and cleared on release; a non-null value makes mousePressed ignore further presses
	 * except Shift without Ctrl.
	 */
	protected transient ScottyMovable currentMoving;
	/**
	 * For a move, the press point minus the child's top-left corner; for a resize, minus its
	 * bottom-right corner, so the child keeps the same relation to the cursor while dragging.
	 */
	protected transient int currentMovingOffsetX;
	protected transient int currentMovingOffsetY;
	/**
	 * One of SM_NOTHING, SM_MOVE or SM_RESIZE, chosen in mousePressed and read by mouseDragged and
	 * mouseReleased.
	 */
	protected transient int dragAction;
	/**
	 * While true, paint and drawBorderRecursively ignore invisibility and drawBorder leaves out
	 * the name.
	 */
	protected transient boolean isDragging;
	public static final int SM_NOTHING = 0;
	public static final int SM_MOVE = 1;
	public static final int SM_RESIZE = 2;
	/**
	 * Replaced whenever the visible part of the wrapper changes size in paint.
	 */
	protected transient Image offscreenImage;   // offscreen Image 

	/**
	 * Wraps the given component and replaces it in its parent.
	 * @param c
	 */
	public ScottyMovable(MVisibleComponent c, Object lEdit) {
		// The wrapped component needs a parent here: it is read and removed from without a null
		// check.
		setCursor(Cursor.getDefaultCursor());
		leditor = lEdit;
		viscomp = c;

		Container parent = suncomp().getParent();
		Dimension size = suncomp().getSize();
		Point loc = suncomp().getLocation();
		// The wrapper takes the component's bounds so the layout sees no change of position or
		// size.
		setLocation(loc);
		setSize(size);

		
		// The constraints are read from the parent's layout while the component is still in it.
		Object constraints = getLayoutConstraints(parent, suncomp());
		
		
		// Removal must follow reading the constraints, since the layout forgets them once the
		// component leaves.
		parent.remove(suncomp());
		setLayout(null);

		// A hidden component is shown inside a hidden wrapper, so visibility lives on the wrapper
		// from now on; terminate moves it back to the model component.
		if (!suncomp().isVisible()) {
			setVisible(false);
			suncomp().setVisible(true);
		}
		setName(viscomp.getName());

		// A 1x1 grid with no gaps makes the inner component fill the wrapper exactly.
		setLayout(new GridLayout(1, 1, 0, 0));
		add(suncomp());
		// Registers this wrapper as mouse and change-state listener, recursively for child
		// wrappers, before it is placed in the parent.
		modify(leditor,false);
		
		// Re-adding with the old constraints keeps the wrapper in the slot the component held, for
		// layouts that expose getLayoutConstraints.
		if( constraints != null ) parent.add(this, constraints);
    else parent.add(this);

		// Notifies the parent model component with type 8; where the parent's listener is a
		// ScottyMovable, stateChanged then removes and re-adds its mouse listeners over the inner
		// tree, reaching components added since.
		if (viscomp.getParent() != null) {
			((MVisibleComponent)viscomp.getParent()).sendMChangeStateEvent(8);
		}
		// Runs only when the inner component is visible, per the validate override below.
		validate();
	}

	/**
	 * Wraps without an editor, without mouse or change-state listeners and without layout
	 * constraints; a missing parent is allowed, leaving the wrapper unattached.
	 */
	public ScottyMovable(MVisibleComponent c) {
		viscomp = c;

		Container parent = suncomp().getParent();
		Dimension size = suncomp().getSize();
		Point loc = suncomp().getLocation();
		setLocation(loc);
		setSize(size);

		if (parent != null) {
			parent.remove(suncomp());
		}
		setLayout(null);

		if (!suncomp().isVisible()) {
			setVisible(false);
			suncomp().setVisible(true);
		}
		setName(viscomp.getName());

		setLayout(new GridLayout(1, 1, 0, 0));
		add(suncomp());

		if (parent != null) {
			parent.add(this);
		}
	}

	/**
	 * The wrapped component's change-state listener is transient while the mouse listeners are
	 * stored, so a wrapper read back (a loaded file, a clone) registers itself again.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		viscomp.setMChangeStateListener(this);
	}

	/**
	 * The AWT component of the model; after construction it is this container's only child.
	 */
	protected Component suncomp() {
		return viscomp.getInternalComponent();
	}

	/**
	 * Layout is skipped while the inner component is hidden.
	 */
	public void validate() {
		if (suncomp().isVisible()) {
			super.validate();
		}
	}

	/**
	 * Clicks are not used; selection happens on press and release.
	 */
	public void mouseClicked(MouseEvent e) {}

	/*************************************************
	* MOUSE PRESSED
	*************************************************/
	public void mousePressed(MouseEvent e) {

	    // Events come from listeners on the inner component, so coordinates are in its space,
	    // which is the space in which child wrappers have their locations.
	    System.err.println("ScottyMovale mouse pressed");
	    
		// A press during an unfinished gesture is ignored, except Shift without Ctrl, which opens
		// the popup.
		if (currentMoving != null && (!e.isShiftDown() || e.isControlDown()))
			return;	
		
		if( !borderVisible ) {
			dragAction = SM_NOTHING;
			currentMoving = this;
			return;
		}

		/*********************************************
		* SHIFT
		*********************************************/
		if (e.isShiftDown() && ! e.isControlDown() ) {
			// Only one popup is attached at a time; the old one is removed first.
			if (pop != null) {
				remove(pop);
				pop = null;
			}
			pop = new PopupMenu();
			MVisibleComponent mcont = viscomp;
			int i = 0;

			while ((mcont != null) && (mcont.getParent() != null)) {
				MenuItem item = new MenuItem(mcont.getName());
				pop.add(item);
				item.addActionListener(this);
				item.setActionCommand("" + (i++));
				mcont = (MVisibleComponent)mcont.getParent();
			}

			if (pop.getItemCount() > 0) {
				add(pop);
				pop.show(this, e.getX(), e.getY());
			} else {
				pop = null;
			}
			dragAction = SM_NOTHING;
			currentMoving = this;
			return;
		}

		// Child dispatch happens only outside the loaded mode, and only for presses without the
		// middle or right button.
		if( !moduleLoaded ) {
			if( (e.getModifiers() & (MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == 0 ) {

				// dispatching
				if (viscomp instanceof MContainer) {
					Point p = e.getPoint();
					MContainer cont = (MContainer) viscomp;
					int i;
	
					// Children are tried in layout order, and the first whose wrapper is visible
					// and whose border area contains the point wins.
					for (i = 0; i < cont.getMLayoutComponentCount(); i++) {
						MLayoutComponent comp = cont.getMLayoutComponentAt(i);
	
						if (comp instanceof MVisibleComponent) {
							// A child's change-state listener is its wrapper, as set by modify;
							// children without one are passed over.
							ScottyMovable sm = (ScottyMovable) ((MVisibleComponent) comp).getMChangeStateListener();
							// is the point of the click inside the border for the child
							if ((sm == null) || !((MVisibleComponent) comp).isVisible() || (sm.isVisible() == false) || (sm.isCursorOwner(p) == false)) {
								continue;
							}

							// remember the Object clicked on
							currentMoving = sm;
							Point smloc = sm.getLocation();
							Dimension smsize = sm.getSize();
							int cursorType;
							
							// The cursor type is chosen the same way as in mouseMoved, so the
							// press acts on the cursor the user sees: Ctrl+Shift means no drag,
							// Ctrl alone moves from anywhere, otherwise the region decides.
							if( e.isControlDown() && e.isShiftDown() ) {
							  cursorType = Cursor.HAND_CURSOR;
							}
							else {
							  if( e.isControlDown() ) cursorType = Cursor.MOVE_CURSOR;
							  else cursorType = sm.chooseCursor(p).getType();
							}
	
							// Resize offsets are taken from the bottom-right corner: a child at
							// (10,10) sized 50x30 pressed at (58,38) gives offsets -2,-2, and a
							// drag to (78,48) then sets the size 70x40.
							if( cursorType == Cursor.SE_RESIZE_CURSOR ) {
								currentMoving.setDragging(true);
								dragAction = SM_RESIZE;
								currentMovingOffsetX = e.getX() - smloc.x - smsize.width;
								currentMovingOffsetY = e.getY() - smloc.y - smsize.height;
							} else if (cursorType == Cursor.MOVE_CURSOR) {
								currentMoving.setDragging(true);
								dragAction = SM_MOVE;
								currentMovingOffsetX = e.getX() - smloc.x;
								currentMovingOffsetY = e.getY() - smloc.y;
							} else {
								// The hand regions start no drag, but currentMoving is still set,
								// so the release is forwarded for this child.
								dragAction = SM_NOTHING;
							}
							return;
						}
					}
				}
			} else {
			  // A middle or right press with Ctrl re-lays out the inner component and starts no
			  // drag.
			  if( e.isControlDown() ) {
			    
			    suncomp().invalidate();
			    suncomp().validate();
			    
			    dragAction = SM_NOTHING;
	        currentMoving = this;
	        return;
			  }
			}
		}

		// A press that hits no child makes this wrapper the target without a drag.
		dragAction = SM_NOTHING;
		currentMoving = this;
	}
	
	
	/*************************************************
	* MOUSE RELEASED
	*************************************************/
	public void mouseReleased(MouseEvent e) {
		
	  System.err.println("Scotty Movable OOOOOOOOOO = "+e);
	  
		// With the border hidden the gesture just ends, and nothing reaches the editor.
		if( !borderVisible ) {
			currentMoving = null;
			return;
		}
			
		if (currentMoving == null)
			return;

		// Ending a drag restores backgrounds and the inner component's visibility and clears the
		// dragging flag before the size is checked.
		if (dragAction != SM_NOTHING) {
			
			currentMoving.getMVisibleComponent().resetChildBackground();
			
			if (currentMoving.getMVisibleComponent().isTransparent() ) {
			  currentMoving.getMVisibleComponent().resetBackground();
			}
			currentMoving.getMVisibleComponent().getInternalComponent().setVisible(true);
			currentMoving.setDragging(false);
			dragAction = SM_NOTHING;

			// avoid negative sizes
			Dimension size = currentMoving.getSize();
			if (size.width < 0)
				size.width = 0;
			if (size.height < 0)
				size.height = 0;
			currentMoving.setSize(size);

			// call revalidate and repaint both ScottyMove childrens and WebFace page
			currentMoving.validate();
			currentMoving.getMVisibleComponent().validate(1);
						
			suncomp().repaint();
			
		}

		// A child target is reported as a release at its own origin; this wrapper keeps the
		// event's coordinates.
		if (currentMoving != this) {
			// emulating click in editor
		  Point loc = currentMoving.getLocation();
		  System.err.println("moving: "+loc+":"+ currentMoving);
			editorMouseReleased(new MouseEvent(currentMoving, e.getID(), e.getWhen(), e.getModifiers(), 0, 0, e.getClickCount(), e.isPopupTrigger()));
		

		} else {
		  System.err.println("moving 2 :"+currentMoving +" leditor:"+leditor);
			editorMouseReleased(new MouseEvent(currentMoving, e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e
						.isPopupTrigger()));
		}

		// After setDragging(false) the border is redrawn, and the name with it.
		if (currentMoving != null)
			currentMoving.drawBorder();
		// Clearing the target ends the gesture, so the next press is accepted.
		currentMoving = null;
	}

	/**
	 * Hands a release to the editor, or, when the editor is a Scotty, to its current builder. A
	 * wrapper from a clone, a paste or a loaded file has no editor (the field is transient); the
	 * nearest wrapper above it that has one is asked then.
	 */
	protected void editorMouseReleased(MouseEvent e) {
		Object ed = null;
		// The walk stops at the first wrapper with a non-null editor, or above the topmost
		// component.
		for (Component c = this; (c != null) && (ed == null); c = c.getParent()) {
			if (c instanceof ScottyMovable) ed = ((ScottyMovable) c).leditor;
		}
		if (ed instanceof Scotty) {
			ed = ((Scotty) ed).getModule((String) ((Scotty) ed).getScottyRegister("CurrentBuilderName"));
		}
		// An editor of neither kind receives nothing.
		if (ed instanceof MouseListener) ((MouseListener) ed).mouseReleased(e);
		else if (ed instanceof WebFaceEditor) ((WebFaceEditor) ed).mouseReleased(e);
	}

	/**
	 * Puts back a cursor saved by mouseMoved.
	 */
	public void mouseEntered(MouseEvent e) {
		if (oldcursor != null) {
			suncomp().setCursor(oldcursor);
		}
	}

	/**
	 * Clearing the saved cursor lets the next mouseMoved capture the inner component's own cursor
	 * again.
	 */
	public void mouseExited(MouseEvent e) {
		if (oldcursor != null) {
			suncomp().setCursor(oldcursor);
			oldcursor = null;
		}
	}

	public void mouseDragged(MouseEvent e) {

		// The offsets and target come from mousePressed; without a drag mode nothing happens.
		if (dragAction == SM_NOTHING)
			return;

		currentMoving.getMVisibleComponent().resetChildBackground();

		if (currentMoving.getMVisibleComponent().isTransparent() ) {
		  currentMoving.getMVisibleComponent().resetBackground();
		  currentMoving.getMVisibleComponent().redrawChildBackground();
		}
		
		if (dragAction == SM_MOVE) {
			Point oldloc = currentMoving.getLocation();
			Dimension oldsize = currentMoving.getSize();
			// The repaint grows the old bounds by 4 pixels on each side to erase the border drawn
			// outside them.
			suncomp().repaint(oldloc.x - 4, oldloc.y - 4, oldsize.width + 8, oldsize.height + 8);
			currentMoving.setLocation(e.getX() - currentMovingOffsetX, e.getY() - currentMovingOffsetY);
		} else if (dragAction == SM_RESIZE) {
			Point oldloc = currentMoving.getLocation();
			Dimension oldsize = currentMoving.getSize();
			suncomp().repaint(oldloc.x - 4, oldloc.y - 4, oldsize.width + 8, oldsize.height + 8);
			currentMoving.setSize(e.getX() - currentMovingOffsetX - oldloc.x, e.getY() - currentMovingOffsetY - oldloc.y);
		}

		// Lays out the moved or resized child at once so its content follows the drag.
		currentMoving.validate();

		Dimension size = currentMoving.getSize();
		Point loc = currentMoving.getLocation();
	}

	public void mouseMoved(MouseEvent e) {
		// Cursor feedback is off when borders are hidden or in the loaded mode.
		if( !borderVisible || moduleLoaded)
			return;
		if (viscomp instanceof MContainer) {
			// The cursor is saved once, before the first override, so repeated moves keep the
			// original.
			if (oldcursor == null)
				oldcursor = suncomp().getCursor();

			Point p = e.getPoint();
			MContainer cont = (MContainer) viscomp;
			int i;

			// Shift without Ctrl skips the search, so the saved cursor is restored just as over
			// empty space.
			if( !e.isShiftDown() || e.isControlDown() ) {

        for (i = 0; i < cont.getMLayoutComponentCount(); i++) {
          MLayoutComponent comp = cont.getMLayoutComponentAt(i);
  
          if (comp instanceof MVisibleComponent) {
            ScottyMovable sm = (ScottyMovable) ((MVisibleComponent) comp).getMChangeStateListener();
            
            if ((sm != null) && ((MVisibleComponent) comp).isVisible() && (sm.isVisible()) && (sm.isCursorOwner(p))) {
              
              if( e.isControlDown() && e.isShiftDown()  ) {
                suncomp().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
              }
              else {
                if( e.isControlDown() ) suncomp().setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                else suncomp().setCursor(sm.chooseCursor(p));
              }
              
              return;
            }
          }
        }
			}

			// Over no child the original cursor comes back and the saved copy is dropped.
			if (oldcursor != null) {
				suncomp().setCursor(oldcursor);
				oldcursor = null;
			}
		}
	}

	/**
	 * Returns true, if the point p is inside the movable area of the ScottyMovable
	 * 
	 * @param p
	 *            Point
	 * @return boolean
	 */
	public boolean isCursorOwner(Point p) {
		// The area spans from 4 pixels before the bounds to 3 pixels after, matching the border
		// drawn by drawBorder: a wrapper at (10,10) sized 50x30 owns x from 6 to 63 and y from 6
		// to 43.
		Point loc = getLocation();
		int loc1x = loc.x - 4;
		int loc1y = loc.y - 4;
		Dimension size = getSize();
		int loc2x = loc.x + size.width + 3;
		int loc2y = loc.y + size.height + 3;

		if ((p.x >= loc1x) && (p.x <= loc2x) && (p.y >= loc1y) && (p.y <= loc2y)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same area as isCursorOwner, with 19-pixel bands at its edges. For bounds (10,10)
	 * 50x30 the right band is x 44 and up and the bottom band y 24 and up, so (50,30) gets the
	 * resize cursor. The right band is tested first and wins when the bands overlap on narrow
	 * components.
	 */
	public Cursor chooseCursor(Point p) {
		Point loc = getLocation();
		int loc1x = loc.x - 4;
		int loc1y = loc.y - 4;
		Dimension size = getSize();
		int loc2x = loc.x + size.width + 3;
		int loc2y = loc.y + size.height + 3;
		if (p.x >= loc2x - MOVE_CORNER_SIZE) {
			if (p.y >= loc2y - MOVE_CORNER_SIZE) {
				return Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
			} else if (p.y <= loc1y + MOVE_CORNER_SIZE) {
				return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			} else {
				return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
			}
		} else if (p.x <= loc1x + MOVE_CORNER_SIZE) {
			if ((p.y < loc2y - MOVE_CORNER_SIZE) && (p.y > loc1y + MOVE_CORNER_SIZE)) {
				return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
			} else {
				return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			}
		} else {
			return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		}
	}

	/**
	 * Restores the saved cursor here and, when children may be added, in every child wrapper.
	 */
	public void resetCursor() {
		if (oldcursor != null) {
			suncomp().setCursor(oldcursor);
			oldcursor = null;
		}
		if (viscomp instanceof MContainer) {
			if (((MContainer) viscomp).isAddingEnabled()) {
				MLayoutComponent[] components = ((MContainer) viscomp).getMLayoutComponents();
				if (components == null) return;
	
				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof MVisibleComponent) {
						((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).resetCursor();
					}
				}
			}
		}
	}

	/**
	 * Handles a choice from the popup menu of parent components and removes the menu.
	 * 
	 * @param ev
	 *            ActionEvent
	 */
	public void actionPerformed(ActionEvent ev) {
		System.err.println("actionPerformed");
		// The item's index is the number of parents to climb, matching the order in which
		// mousePressed built the popup.
		MVisibleComponent mcont = viscomp;
		try {
			int i = Integer.parseInt(ev.getActionCommand());
			while (i > 0) {
				mcont = (MVisibleComponent)mcont.getParent();
				i--;
			}
			MouseEvent me = new MouseEvent((Component) mcont.getInternalComponent().getParent(), 0, 0, 0, 0, 0, 0, false);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		// The popup is removed even when parsing or climbing throws.
		if (pop != null) {
			remove(pop);
			pop = null;
		}
	}

	public void stateChanged(int type) {
		// Events arriving before the wrapper has a parent are ignored.
		Component parent = getParent();
		if (parent == null)
			return;

		Point loc1 = parent.getLocation();
		Rectangle rec = getBounds();

		switch (type) {
			// Type 0 redraws this border and those of the children below.
			case 0:
				drawBorderRecursively();
				break;

			// Type 1 copies the new name, paints the name area in the parent background and then
			// redraws the border with the name.
			case 1:
				setName(viscomp.getName());
				drawName(parent.getBackground());
				drawBorder();
				break;

			case 2:
			case 7:
			case 10:
				break;

			// Type 3 copies the model's size and repaints the old area, grown by the 4-pixel
			// border.
			case 3:
				setSize(viscomp.getSize());

				parent.validate();
				parent.repaint(rec.x - 4, rec.y - 4, rec.width + 8, rec.height + 8);
				break;

			case 4: {
				// take over the location of the wrapped component
				Point p = suncomp().getLocation();
				if (!p.equals(getLocation())) {
					setLocation(p);
					parent.validate();
					validate();
				}
				// The inner component is put back at the wrapper's origin, since its position is
				// carried by the wrapper.
				suncomp().setLocation(0, 0);
				parent.repaint(rec.x - 4, rec.y - 4, rec.width + 8, rec.height + 8);
				break;
			}

			// Type 5 refreshes the saved cursor only while one is saved.
			case 5:
				if (oldcursor != null) {
					oldcursor = suncomp().getCursor();
				}
				break;

			// Type 6 mirrors the model's visibility on the wrapper.
			case 6:
				if (!viscomp.isVisible()) {
					setVisible(false);
					parent.repaint(rec.x - 4, rec.y - 4, rec.width + 8, rec.height + 8);
				} else {
					setVisible(true);
					drawBorder();
				}
				break;

			// AWT registers a listener twice if it is added twice, so removing first leaves
			// exactly one registration on each descendant.
			case 8:
				modify(true, suncomp());
				modify(false, suncomp());
				break;

			case 9:
				modify(true, suncomp());
				break;

			default:
				Tools.printWarning(this, "Unknown event type '" + type + "'!");
				break;
		}
	}

	public MVisibleComponent getMVisibleComponent() {
		return viscomp;
	}
	
	/**
	 * Attaching adds mouse and motion listeners to the inner component, becomes the change-state
	 * listener and stores the editor; detaching undoes the first two and keeps the editor.
	 * Children get the editor outside the loaded mode, otherwise only the change-state
	 * registration; the mouse listeners on the inner descendants follow last.
	 */
	public void modify(Object lEdit, boolean shouldRemove) {
		Container parent = getParent();
		if (shouldRemove) {
			suncomp().removeMouseListener(this);
			suncomp().removeMouseMotionListener(this);
			viscomp.setMChangeStateListener(null);
			oldcursor = null;
			System.err.println("listeners removed "+this);
		} else {
			suncomp().addMouseListener(this);
			suncomp().addMouseMotionListener(this);
			viscomp.setMChangeStateListener(this);
			leditor = lEdit;
			System.err.println("HH1");
			                   }
    System.err.println("HH2 "+(viscomp instanceof MContainer    && ((MContainer) viscomp).isAddingEnabled()));
		if (viscomp instanceof MContainer) {
			if (((MContainer) viscomp).isAddingEnabled()) {
				MLayoutComponent[] components = ((MContainer) viscomp).getMLayoutComponents();
				if (components != null) {
					for (int i = 0; i < components.length; i++) {
						if (components[i] instanceof MVisibleComponent) {
							if (!moduleLoaded) {
								((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).modify(lEdit, shouldRemove);
							} else {
								((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).modify(shouldRemove);
							}
						}
					}
				}
			}
		}
		modify(shouldRemove, suncomp());
	}

	/**
	 * Adds or removes this wrapper as mouse listener, not motion listener, on every descendant of
	 * comp. Nested wrappers and their contents are passed over outside the loaded mode, leaving
	 * them to their own listeners; in the loaded mode this wrapper listens through the whole
	 * subtree.
	 */
	public void modify(boolean shouldRemove, Component comp) {
             if (comp instanceof Container) {
			Container cont = (Container) comp;
			for (int i = 0; i < cont.getComponentCount(); i++) {
				if (!(cont.getComponent( i ) instanceof ScottyMovable) || moduleLoaded) {
					if (shouldRemove) {
						cont.getComponent(i).removeMouseListener(this);
					} else {
						cont.getComponent(i).addMouseListener(this);
					}
					modify(shouldRemove, cont.getComponent( i ));
				}
			}
		}
	}

	/**
	 * Changes only the change-state registration, recursing when the container allows both adding
	 * and removing.
	 */
	public void modify(boolean shouldRemove) {
		if (shouldRemove) {
			viscomp.setMChangeStateListener(null);
		} else {
			viscomp.setMChangeStateListener(this);
		}
		if (viscomp instanceof MContainer) {
			if (((MContainer) viscomp).isAddingEnabled() && ((MContainer) viscomp).isRemovingEnabled()) {
				MLayoutComponent[] components = ((MContainer) viscomp).getMLayoutComponents();
				if (components == null)
					return;
	
				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof MVisibleComponent) {
						((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).modify(shouldRemove);
					}
				}
			}
		}
	}

	/**
	 * Recurses through children's change-state listeners, only outside the loaded mode and only
	 * when the container allows adding.
	 */
	public static void setBorderVisible(ScottyMovable scm, boolean visible) {
		scm.setBorderVisible(visible);
		if (!scm.isModuleLoaded()) {
			MVisibleComponent mvc = scm.getMVisibleComponent();
			if (mvc instanceof MContainer) {
				MContainer mcc = (MContainer) mvc;
				if (!mcc.isAddingEnabled()) {
					return;
				}
	
				for (int i = 0; i < mcc.getMLayoutComponentCount(); i++) {
					if (mcc.getMLayoutComponentAt(i) instanceof MVisibleComponent) {
						setBorderVisible((ScottyMovable) ((MVisibleComponent) mcc.getMLayoutComponentAt(i)).getMChangeStateListener(), visible);
					}
				}
			}
		}
	}

	public void setBorderVisible(boolean visible) { 
		borderVisible = visible;
		if (visible) {
			drawBorder();
		} else {
			Point p = getLocation();
			Dimension s = getSize();
			// Hiding paints the name in the parent's background; the border lines themselves are
			// left for a repaint.
			drawName(getParent().getBackground());
		}
	}

	public boolean isBorderVisible() {
		return borderVisible;
	}

	public void setActivAsComponent(boolean activ) {
		// Redraws only on a real change and while the wrapper and inner component are visible and
		// attached.
		if (isactivascomponent != activ) {
			isactivascomponent = activ;
	
			if ((getParent() != null) && (isVisible())	&& (suncomp().isVisible())) {
				drawBorder();
			}
		}
	}

	public boolean isActivAsComponent() {
		return isactivascomponent;
	}

	public void drawBorder() {
		// The border lies 4 pixels outside this wrapper's bounds, so it is drawn on the parent's
		// graphics.
		Graphics g = getParent().getGraphics();
		drawBorder(g);
		if (g != null) g.dispose();
	}

	public void drawBorder(Graphics gr) {
		if (gr == null) {
			return;
		}

		try {
			if ((!borderVisible) || (!GTools.isParentVisible(this))) {
				return;
			}
			// Clipping to the area visible through all lightweight ancestors keeps the frame from
			// drawing over them.
			Rectangle clip = getMixedBounds();
			gr.setClip(clip);
			if (gr != null) {
				Point locat = getLocation();
				int x = locat.x - 4;
				int y = locat.y - 4;
				Dimension d = getSize();
				// For bounds (10,10) 50x30 the outer line is drawn at (6,6) sized 57x37, reaching
				// x 63 and y 43 like isCursorOwner's area.
				d.width += 8;
				d.height += 8;

				if (isactivascomponent) {
					gr.setColor(Color.red);
				} else {
					gr.setColor(Color.black);
				}
				gr.drawRect(x + 0, y + 0, d.width - 1, d.height - 1);
				gr.drawRect(x + 2, y + 2, d.width - 5, d.height - 5);
				if (!isDragging())
					drawName(gr.getColor()); // display name

				if (viscomp instanceof MContainer) {
					gr.setColor(Color.blue);
				} else {
					gr.setColor(Color.white);
				}
				gr.drawRect(x + 1, y + 1, d.width - 3, d.height - 3);
				gr.drawRect(x + 3, y + 3, d.width - 7, d.height - 7);
			}

		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void drawName(Color col) {

		try {
			// Draws the name just above the border's top-left, using the inner component's name or
			// "-"; any failure, such as no parent graphics, is ignored.
			Graphics gr = getParent().getGraphics();
			Point locat = getLocation();
			String str = suncomp().getName();

			if (str == null) {
				str = "-";
			}

			gr.setColor(col);
			gr.drawString(str, locat.x + 1, locat.y - 4);
			gr.dispose();
		} catch (Exception e) {} // ignore
	}

	/**
	 * Marks every point where x and y are positive multiples of dx and dy inside the size; size
	 * 20x20 with steps of 8 gives four dots, at (8,8), (8,16), (16,8) and (16,16). The steps need
	 * to be positive for the loops to end.
	 */
	public void drawGrid(Graphics gr, int dx, int dy) {
		int x;

		Dimension d = getSize();

		for (x = dx; x < d.width; x += dx) {
			for (int y = dy; y < d.height; y += dy) {
				gr.setColor(Color.white);
				gr.fillOval(x - 1, y - 1, 3, 3);
				gr.setColor(Color.red);
				gr.drawLine(x + 1, y + 1, x + 1, y + 1);
			}
		}
	}

	public void drawBorderRecursively() {
		try {
			// With no parent model component the lookup throws and the catch ends the call, so
			// nothing is drawn.
			Component parent = (Component) ((MVisibleComponent) viscomp.getParent()).getMChangeStateListener();

			// Own invisibility is overlooked while dragging; a missing or hidden parent wrapper
			// always stops the drawing.
			if ((parent == null) || (!parent.isVisible()) || ((!isVisible()) || (!suncomp().isVisible())) && !isDragging) {
				return;
			}
			drawBorder();

			if (viscomp instanceof MContainer) {
				if (((MContainer) viscomp).isAddingEnabled()) {
					MLayoutComponent[] components = ((MContainer) viscomp).getMLayoutComponents();
					
					if (components == null)
						return;

					for (int i = 0; i < components.length; i++) {
						if (components[i] instanceof MVisibleComponent) {
							if (!moduleLoaded) {
								((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).drawBorderRecursively();
							}
						}
					}
				}
			}
		} catch (Exception e) {}
		// ignore
	}

    /**
     * Goes straight to paint, without the background clearing of the default update.
     */
    public void update(Graphics gr) {
      paint(gr);
    }

	public void paint(Graphics gr) {

		try {
			// A hidden wrapper, inner component or parent paints nothing unless a drag is under
			// way.
			if ((!(getParent().isVisible()) || (!isVisible()) || (!suncomp().isVisible())) && !isDragging()) {
				return;
			}
	
			// create a rectangle defining the intersecting of the viewing window and the
			// components bounds
			Rectangle intersection = null;

			// get the bounds of the component being displayed 
			// (in the coordinate space of the
			// components parent)
			Rectangle bounds = getBounds();
	
			try {
				// get the bounds of the components parent
				Rectangle parent_bounds = getParent().getBounds();
	
				// The bounds are in parent coordinates, so the parent's own area is its size at
				// the origin.
				parent_bounds.y = 0;
				parent_bounds.x = 0;
	
				// A wrapper at (90,10) sized 50x30 in a parent 100 wide gives (90,10,10,30), and
				// the image becomes 10x30.
				intersection = bounds.intersection(parent_bounds);
	
				if ((intersection.width <= 0 || intersection.height <= 0)) {
					return;
				}
	
				if (intersection.equals(bounds) == false) {
					// resize to fit in viewing window
					if ((offscreenImage != null) && ((offscreenImage.getWidth(this) != intersection.width) || (offscreenImage.getHeight(this) != intersection.height))) {
						offscreenImage = null;
					}
	
					if (offscreenImage == null) {
						offscreenImage = this.createImage(intersection.width, intersection.height);
					}
				} else {
					offscreenImage = null;
				}
			} catch (Throwable exc) {
				offscreenImage = null;
			}

			Graphics g = gr;
	
			super.paint(g);

				// Shifting the origin lets drawBorder use the parent coordinates it expects.
				gr.translate(-bounds.x, -bounds.y);
			    drawBorder(gr);
			    drawBorder();
		} 
		catch(Exception e) {}
	}

	
	
	/**
	* Returns visible bounds of this component. regarding all parent components.
	* 
	* @return Rectangle
	*/

	public Rectangle getMixedBounds() {
		Rectangle local_bounds = getBounds();
		local_bounds.x -= 4;
		local_bounds.y -= 4;
		local_bounds.width += 8;
		local_bounds.height += 8;

		Vector bounds = new Vector();
		Component parent = getParent();

		while (parent != null) {
			Rectangle rec_parent = parent.getBounds();

			bounds.addElement(rec_parent);
			local_bounds.translate(rec_parent.x, rec_parent.y);

			if (parent.isLightweight()) {
				parent = parent.getParent();
			} else {
				parent = null;
			}
		}

		int len = bounds.size();

		for (int i = len - 1; i >= 0; i--) {
			Rectangle rec_parent = (Rectangle) bounds.elementAt(i);

			local_bounds = rec_parent.intersection(local_bounds);
			local_bounds.translate(-rec_parent.x, -rec_parent.y);
		}

		return local_bounds;
	}
	
	/**
	* returns the minimum size of this component for the available area
	* 
	* @return d Dimension
	*/
	
	public Dimension getMinimumSize() {

		// Minimum, maximum and preferred size all equal the current size, so a layout honoring
		// them keeps the size set by dragging or by stateChanged.
		return getSize();
	}

				/**
				* returns the maximum size of this component for the available area
				* 
				* @return d Dimension
				*/
				

	public Dimension getMaximumSize() {
		return getSize();
	}
	
			/**
			* returns the prefered size of this component
			* 
			* @return Dimension
			*/
			

	public Dimension getPreferredSize() {
		return getSize();
	}
	
				/**
				* sets the module loaded - means set up the maybe not permited actionlistners..
				* 
				* @param loaded
				*            boolean
				*/
				

	public void setModuleLoaded(boolean loaded) {
		// The flag passes to child wrappers, whose borders are hidden in the loaded mode and shown
		// otherwise; this wrapper's own border is left alone.
		moduleLoaded = loaded;

		if (viscomp instanceof MContainer) {
			if (((MContainer) viscomp).isAddingEnabled()) {
				MLayoutComponent[] components = ((MContainer) viscomp).getMLayoutComponents();
				if (components == null)
					return;

				for (int i = 0; i < components.length; i++) {
					if (components[i] instanceof MVisibleComponent) {
						ScottyMovable sm = (ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent();
						sm.setModuleLoaded(loaded);
						sm.setBorderVisible(! loaded);
					}
				}
			}
		}
	}

	/**
	 * checks if the modul is loaded
	 * 
	 * @return boolean
	 */
	public boolean isModuleLoaded() {
		return moduleLoaded;
	}

	/**
	 * set the isDragging value, true erases the displayed component name
	 * 
	 * @param dragging
	 *            boolean
	 */
	public void setDragging(boolean dragging) {
		isDragging = dragging;
		// The name reappears when the release calls drawBorder after the flag is cleared.
		if (isDragging)
			drawName(getParent().getBackground());
	}

	/**
	 * gets the value of isDragging
	 * 
	 * @return boolean
	 */
	public boolean isDragging() {
		return isDragging;
	}

	/**
	 * sets the Builder
	 * 
	 * @param ed
	 *            WebFaceEditor
	 */
	public void setBuilder(WebFaceEditor ed) {
		// Stored in the same field as the constructor's editor, which may also be a Scotty.
		this.leditor = ed;
	}

	/**
	 * gets the Builder
	 * 
	 * @return the editor, or the Scotty of the builder
	 */
	public Object getBuilder() {
		return this.leditor;
	}
	
	/**
	 * Is component enabled? takes the enabled state from the parent, if there is one.
	 * @return boolean isEnabled
	 */
	public boolean isEnabled() {
	  Component par = getParent();
	  // A wrapper with a parent takes its enabled state from it.
	  if( par != null ) return par.isEnabled();
	  else return super.isEnabled();
	}
	
	/**
	 * This method removes all Scotty wrapping (and Mouse-listeners), leaving just the component itself as a part of the layout hierarchy.
	 * This actually reverts the component to pretty much what it should be like as if Scotty was never loaded.
	 */
	
	public void terminate() {
		suncomp().removeMouseListener(this);
		suncomp().removeMouseMotionListener(this);
		viscomp.setMChangeStateListener(null);
		// A hidden wrapper hides the model component, reversing the constructor.
		if( !isVisible() ) viscomp.setVisible(false);
		
		Container parent =  getParent();
		if( parent != null ) {
		  // Constraints are read before removal, when the layout still holds them.
		  Object constraints = getComponentConstraints();
			parent.remove(this);
			remove(suncomp());
			// The inner component sits at (0,0) inside the wrapper, so it takes the wrapper's
			// location when it goes back.
			suncomp().setLocation(getLocation());
			if( constraints != null ) parent.add(suncomp(), constraints);
      else parent.add(suncomp());
		}

		if( viscomp instanceof MContainer) {
			if(((MContainer) viscomp).isAddingEnabled()) {
				MLayoutComponent[] components = ((MContainer) viscomp).getMLayoutComponents();
				if (components != null) {
					for (int i = 0; i < components.length; i++) {
						if (components[i] instanceof MVisibleComponent) {
						  // In the loaded mode each child's change-state registration is removed
						  // and restored before that child is terminated.
						  if (!moduleLoaded) {
						    ((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).terminate();
			        }
						  else {
						    ((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).modify(true);
						    ((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).modify(false);
							 	((ScottyMovable) ((MVisibleComponent) components[i]).getInternalComponent().getParent()).terminate();
						  }
						}
					}
				}
			}
		}
		// Mouse listeners on the inner descendants go last, after the children have unwrapped
		// themselves.
		modify(true, suncomp());
	}
	
	/**
	* Small helper function that uses reflection to call getLayoutConstraints() method on the layout manager if it has it.
	* @return the constraints, or null if they cannot be retrieved
	*/

	public Object getComponentConstraints() {
	  // Asks the parent's layout for this wrapper's constraints.
	  return getLayoutConstraints(getParent(), this);
	}

	/**
	* The constraints that the layout of parent holds for comp.
	* @return the constraints, or null if they cannot be retrieved
	*/
	private static Object getLayoutConstraints(Container parent, Component comp) {
	  // Looks up a public getLayoutConstraints(Component) by reflection; a null layout, a missing
	  // method or a failing call all give null, and callers then add without constraints.
	  Object constraints = null;
	  try {
	    Object layout = parent.getLayout();
	    Method method = layout.getClass().getMethod("getLayoutConstraints", new Class[] {Component.class} );
	    constraints = method.invoke(layout, comp); 
	  } catch( Throwable e) {} // if doesn't exist return null
	  
	  return constraints;
	}
	
}
