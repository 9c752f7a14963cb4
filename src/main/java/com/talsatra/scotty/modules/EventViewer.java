/*
 * Draws a tree of layout components and their event connections onto an SWT canvas, and lets mouse
 * clicks choose which connections are shown. The paint listener builds allComponents lazily on the
 * first paint through initialize, which turns the tree into ComponentRepresentation boxes and then
 * links their events in findAllEvents. Each mouse release goes to mouseUp, which first tries a
 * popup of clicked connections, then, with Shift held, a menu of overlapping boxes, then a hit
 * test that sets actualcomponent. The paint listener reads actualcomponent, sequenceStart and
 * drawOnlyIncoming to choose which connections to draw, and menu choices come back through
 * widgetSelected.
 */
package com.talsatra.scotty.modules;

import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.scotty.ComponentRepresentation;
import com.talsatra.scotty.ScottyMovable;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Class that implements the eventviewer in the lowest instance...
 */
public class EventViewer implements
        MouseListener,
        SelectionListener {

    public Hashtable invisibleTable = new Hashtable();

    public Hashtable addonEventsTable = new Hashtable();

    protected MLayoutComponent rootComponent; // the root of all components
    /**
     * Stays null until the first paint or an explicit initialize, and mouseUp ignores clicks until
     * then; positions in this vector are the indexes stored as menu item data and parsed back in
     * widgetSelected.
     */
    protected Vector allComponents = null; //all components which can be drawed on the canvas
    protected Menu popUp = null;
    /**
     * The selected box; while it is null the connections of every box are drawn and hit-tested.
     */
    protected ComponentRepresentation actualcomponent = null;
    /**
     * When this equals actualcomponent, only the connections of the selected sequence are drawn
     * and clicked; initialize and a click on empty space reset it to null.
     */
    protected ComponentRepresentation sequenceStart = null; //the starting point of the
    // event sequence.
    //in the case only a sequence has to be viewed
    protected boolean drawOnlyIncoming = false; // it is possible to draw all che connetions from or to the actual selected component
    protected Canvas canv = null;
    // all colors
    public static Color visibleComponentColor = null;
    /**
     * These colors are static, so every instance shares them, and each constructor reassigns them
     * from the canvas display's system colors.
     */
    public static Color invisibleComponentColor = null;
    public static Color containerComponentColor = null;
    public static Color toEventColor = null;
    public static Color toEventColor2 = null;
    public static Color fromEventColor = null;
    public static Color headColor = null;
    public static Color pointColor = null;
    /**
     * State mask of the last mouse release; widgetSelected reads it later to choose incoming or
     * outgoing mode.
     */
    protected int lastModifiers = 0;
    /**
     * Count of non-visible components placed so far, which picks each one's grid slot; initialize
     * resets it.
     */
    int invisiblecompcount = 0;

    /**
     * Constructor with root component to view and a canvas on which the
     * Object should be drawn.
     *
     * @param canv
     * @param root
     */
    public EventViewer(Canvas canv, MLayoutComponent root) {
        super();
        this.canv = canv;

        visibleComponentColor = canv.getDisplay().getSystemColor(SWT.COLOR_BLACK);
        invisibleComponentColor = canv.getDisplay().getSystemColor(SWT.COLOR_GRAY);
        containerComponentColor = canv.getDisplay().getSystemColor(SWT.COLOR_BLUE);
        toEventColor = canv.getDisplay().getSystemColor(SWT.COLOR_RED);
        toEventColor2 = canv.getDisplay().getSystemColor(SWT.COLOR_CYAN);
        fromEventColor = canv.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA);
        headColor = canv.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW);
        pointColor = canv.getDisplay().getSystemColor(SWT.COLOR_YELLOW);

        // Every mouse release on the canvas is routed to mouseUp.
        canv.addMouseListener(this);
        rootComponent = root;
        // Every box is drawn before any connection, so the lines are painted over the boxes.
        canv.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                if (allComponents == null)
                    initialize(rootComponent);
                if (event.gc == null || allComponents == null)
                    return;
                int s = allComponents.size();
                for (int i = 0; i < s; i++) {
                    ((ComponentRepresentation) allComponents.elementAt(i)).drawComponent(event.gc);
                }
                if (sequenceStart != null)
                    sequenceStart.drawComponentBorder(event.gc, true);
                // Sequence start selected: only its selected sequence (flag true). Nothing
                // selected: the incoming connections of every box. Otherwise the selected box's
                // incoming connections if drawOnlyIncoming is set, else its outgoing ones.
                if (sequenceStart != null && sequenceStart == actualcomponent) {
                    actualcomponent.drawToEventConnections(event.gc, true);
                } else {
                    if (actualcomponent == null) {
                        for (int i = 0; i < s; i++) {
                            // Each box is wrapped separately so that one failing box does not stop
                            // the rest from drawing.
                            try {
                                ((ComponentRepresentation) allComponents.elementAt(i)).drawToEventConnections(event.gc, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (drawOnlyIncoming) {
                            actualcomponent.drawToEventConnections(event.gc, false);
                        } else {
                            actualcomponent.drawFromEventConnections(event.gc);
                        }
                    }
                }

            }
        });
    }

    /**
     * @param e
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    /**
     * @param e
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
        // Items created from plain strings in showPopUpMenuIfNeeded carry no data, so choosing
        // them changes nothing.
        if (e.item.getData() == null)
            return;
        // A release that included the right button selects outgoing mode; any other button selects
        // incoming mode.
        drawOnlyIncoming = (lastModifiers & SWT.BUTTON3) != SWT.BUTTON3;
        // The data is the index string set in showComponentMenu, so "3" selects
        // allComponents.elementAt(3); this assumes the list has not been rebuilt since the menu
        // was opened.
        actualcomponent = (ComponentRepresentation) allComponents.elementAt(Integer.parseInt(e.item.getData().toString()));
        repaint();
    }


    /**
     * Initialize the eventviewer, can be called multiple times.
     *
     * @param root
     */
    public void initialize(MLayoutComponent root) {
        System.err.println("initilaize eventviewer");
        // Rebuilding from scratch discards the previous representations, so the grid of
        // non-visible components starts again at the top-left slot.
        allComponents = new Vector();
        invisiblecompcount = 0;
        // Every box must be registered before findAllEvents runs, because event targets are looked
        // up in the complete list.
        registerAllComponentsForEventViewing(root, 0, 0, 0);
        findAllEvents();
        Rectangle r = new Rectangle();
        int s = allComponents.size();
        for (int i = 0; i < s; i++) {
            r.add(((ComponentRepresentation) allComponents.elementAt(i)).getBoundingBox());
        }

        // The old selection pointed at discarded representations, so it is cleared.
        actualcomponent = null;
        sequenceStart = null;
    }

    public Canvas getCanvas() {
        return canv;
    }

    public void repaint() {
        if (canv != null)
            canv.redraw();
    }

    /**
     * Recursive walk in which sx and sy hold the accumulated canvas offset of the parent, and
     * currenticounter is passed along unchanged. Visible components that are hidden are skipped
     * together with their whole subtree.
     */
    public void registerAllComponentsForEventViewing(MLayoutComponent mlc, int sx, int sy, int currenticounter) {
        if (mlc instanceof MVisibleComponent) {
            if (((MVisibleComponent) mlc).isVisible()) {
                ScottyMovable sm = null;
                Point p = null;
                Dimension d = null;

                // Position and size come from the internal component's parent as a ScottyMovable;
                // on any exception, such as a parent of another type, the box falls back to the
                // origin and the component's own size.
                try {
                    sm = (ScottyMovable) ((MVisibleComponent) mlc).getInternalComponent().getParent();
                    p = sm.getLocation();
                    d = sm.getSize();
                } catch (Exception e) {
                    p = new Point(0, 0);
                    d = ((MVisibleComponent) mlc).getSize();
                }

                // The root is always placed at the canvas origin, whatever its movable position.
                if (mlc == rootComponent)
                    p = new Point(0, 0);

                //Intersect the component's rectangle with the area defined by the parent's size
                MLayoutComponent parent = mlc.getParent();
                // The box is clipped to its parent's area, which assumes the parent is an
                // MVisibleComponent. Example: a child at (40,10) of size 100x50 inside a 120x40
                // parent becomes (40,10) of size 80x30.
                if (parent != null && !(mlc == rootComponent)) {
                    Point pp = new Point(0, 0);
                    Dimension pd = ((MVisibleComponent) parent).getSize();
                    Rectangle r = new Rectangle(p, d);
                    Rectangle pr = new Rectangle(pp, pd);
                    Rectangle intersec = pr.intersection(r);
                    p = intersec.getLocation();
                    d = intersec.getSize();
                }

                // The offset is added so that every box is stored in root coordinates.
                allComponents.addElement(new ComponentRepresentation(sx + p.x, sy + p.y, d.width, d.height, mlc, canv
                        .getSize()));

                // Only containers that allow both adding and removing are descended into; any
                // other container appears as a single box, and its children are offset by its own
                // position.
                if ((mlc instanceof MContainer) && ((MContainer) mlc).isRemovingEnabled()
                        && ((MContainer) mlc).isAddingEnabled()) {
                    MLayoutComponent[] ml = ((MContainer) mlc).getMLayoutComponents();
                    if (ml != null) {
                        for (int i = 0; i < ml.length; i++) {
                            registerAllComponentsForEventViewing(ml[i], sx + p.x, sy + p.y, currenticounter);
                        }
                    }
                }
            }
        } else {

            // Non-visible components go on a grid of 10 per row with 50x20 cells. Example: the
            // 24th one (count 23) lands at x 150, y 40.
            int xp = (invisiblecompcount % 10) * 50;
            int yp = (invisiblecompcount / 10) * 20;
            int bw = 50;
            int bh = 20;
            allComponents.addElement(new ComponentRepresentation(xp, yp, bw,
                    bh, mlc, canv.getSize()));
            invisiblecompcount++;
        }

    }

    /**
     * Calculates all events, that hadd been linked to other components
     */
    protected void findAllEvents() {
        // Two passes: the first maps each layout component to its representation, so the second
        // can resolve targets that appear anywhere in the list.
        int s = allComponents.size();
        Hashtable table = new Hashtable();
        Hashtable addontable = new Hashtable();
        for (int i = 0; i < s; i++) {
            table.put(((ComponentRepresentation) allComponents.elementAt(i))
                    .getMLayoutComponent(),
                    allComponents.elementAt(i));
        }
        for (int i = 0; i < s; i++) {
            ((ComponentRepresentation) allComponents.elementAt(i))
                    .initializeEvents(table, allComponents);
        }
    }

    /**
     * Needs allComponents to have been built already; the new box is appended without any event
     * linking, and the next initialize drops it.
     */
    public void registerComponent(int x, int y, int width, int height, MLayoutComponent comp) {
        allComponents.addElement(new ComponentRepresentation(x, y, width, height, comp, canv.getSize()));
    }

    /**
     * The earlier popup is disposed on every call, even when nothing is shown; returns true only
     * when some clicked connection produced a menu entry.
     */
    protected boolean showPopUpMenuIfNeeded(int x, int y) {
        Vector pdat = new Vector();
        int s = allComponents.size();
        if (popUp != null)
            popUp.dispose();
        popUp = new Menu(canv.getShell(), SWT.POP_UP);

        // These branches mirror the paint listener, so only connections that are currently drawn
        // can be hit.
        if (sequenceStart != null && sequenceStart == actualcomponent) {
            //clicked connections of the selected sequence
            sequenceStart.addClickedtoSelectedEventConnections(x, y, pdat, popUp);
        } else if (actualcomponent == null) {
            for (int i = 0; i < s; i++) {
                try {
                    ComponentRepresentation ela = (ComponentRepresentation) allComponents.elementAt(i);
                    ela.addClickedtoEventConnections(x, y, pdat, false, popUp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (drawOnlyIncoming) {
                // Inside this branch the test reduces to sequenceStart being non-null, so true is
                // passed only when no sequence start exists.
                if ((actualcomponent != sequenceStart) && (sequenceStart != null))
                    actualcomponent.addClickedtoEventConnections(x, y, pdat, false, popUp);
                else
                    actualcomponent.addClickedtoEventConnections(x, y, pdat, true, popUp);
            } else {
                actualcomponent.addClickedBackEventConnections(x, y, pdat);
            }
        }
        s = pdat.size();
        if (s > 0) {
            // Only in incoming mode do the entries get this viewer as their listener: MenuItems
            // that already sit in pdat are reused, and strings become new push items. In the other
            // case the entries are labels only.
            if (actualcomponent != null && drawOnlyIncoming) {
                MenuItem item;
                for (int j = 0; j < s; j++) {
                    if (pdat.elementAt(j) instanceof MenuItem) {
                        item = (MenuItem) pdat.elementAt(j);
                        item.addSelectionListener(this);
                    } else {

                        item = new MenuItem(popUp, SWT.PUSH);
                        item.setText(pdat.elementAt(j).toString());
                        item.addSelectionListener(this);
                    }
                }
            } else {
                MenuItem item;
                for (int j = 0; j < s; j++) {
                    item = new MenuItem(popUp, SWT.PUSH);
                    item.setText(pdat.elementAt(j).toString());
                }
            }
            // A separator and a closing "<<--" item end every menu; that last item has neither
            // data nor a listener.
            MenuItem item = new MenuItem(popUp, SWT.SEPARATOR);
            item = new MenuItem(popUp, SWT.PUSH);

            item.setText("<<--");
            popUp.setVisible(true);
            repaint();
            return true;
        }
        return false;
    }

    /**
     * The selection is cleared and a redraw requested before the search, so a miss also clears the
     * highlight. The last matching box wins; children are registered after their parents, so when
     * boxes nest the innermost one is chosen.
     */
    protected boolean componentHit(int x, int y) {
        int s = allComponents.size();
        actualcomponent = null;
        repaint();
        for (int i = 0; i < s; i++) {
            if (((ComponentRepresentation) allComponents.elementAt(i)).inside(
                    x, y)) {
                actualcomponent = (ComponentRepresentation) allComponents
                        .elementAt(i);
            }
        }
        if (actualcomponent != null) {
            repaint();
            return true;
        }
        return false;
    }

    /**
     * A menu appears only when more than one box lies under the point. Entries are listed in
     * reverse registration order, so the innermost box comes first. A single hit returns false,
     * and mouseUp then falls through to componentHit.
     */
    protected boolean showComponentMenu(int x, int y) {
        int s = allComponents.size();
        Vector repr_vec = new Vector();
        for (int i = 0; i < s; i++) {
            ComponentRepresentation repr = (ComponentRepresentation) allComponents.elementAt(i);
            if (repr.inside(x, y)) {
                repr_vec.addElement(new Object[]{repr, String.valueOf(i)});
            }
        }
        if (repr_vec.size() > 1) {
            if (popUp != null)
                popUp.dispose();
            popUp = new Menu(canv.getShell(), SWT.POP_UP);
            MenuItem item;
            for (int i = repr_vec.size() - 1; i >= 0; i--) {
                Object[] data = (Object[]) repr_vec.elementAt(i);
                item = new MenuItem(popUp, SWT.PUSH);
                item.setText(((ComponentRepresentation) data[0]).getMLayoutComponent().getName());
                // index into allComponents, read back in widgetSelected
                item.setData(data[1]);
                item.addSelectionListener(this);
            }
            popUp.setLocation(canv.toDisplay(x, y));
            popUp.setVisible(true);
            repaint();
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseDown(MouseEvent e) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseUp(MouseEvent e) {
        // Stored first because widgetSelected later reads the modifiers of this release.
        lastModifiers = e.stateMask;
        if (allComponents == null)
            return;
        if (showPopUpMenuIfNeeded(e.x, e.y))
            return;
        if ((e.stateMask & SWT.SHIFT) == SWT.SHIFT) {
            if (showComponentMenu(e.x, e.y))
                return;
        }
        // Example: a left-button release carries BUTTON1 in stateMask, so incoming connections are
        // shown for the box that was hit.
        drawOnlyIncoming = (e.stateMask & SWT.BUTTON1) == SWT.BUTTON1;
        if (componentHit(e.x, e.y))
            return;
        // A click on empty space clears the selection, and also the sequence start together with
        // its selected event indexes.
        actualcomponent = null;
        if (sequenceStart != null) {
            sequenceStart.unsetAllSelectedEventIndexes();
            sequenceStart = null;
        }
        repaint();
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
     */
    public void mouseDoubleClick(MouseEvent e) {
    }

}
