/*
 * Lays out up to five GUI regions (center, west, east, north, south) on a panel with no layout
 * manager, placing each by hand in validate_area. Each region is an MContainer: an MPanel holding
 * one component, which becomes an MCards2 when a second component is added and turns back when
 * only one remains. A 4-pixel ScottyWorkAreaBox sits between each border region and the center.
 * Dragging it moves the shared dummy box, and releasing it resizes the region and reruns
 * validate_area, which also runs on every resize of the panel.
 */
package com.talsatra.scotty;

import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MCards2;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MPanel;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ScottyWorkArea
    extends Panel
    implements ComponentListener
{
    /**
     * Interned so that addGUIPart and the boxes can compare constraints with ==.
     */
    public static String SWA_CENTER = "Center".intern();
    public static String SWA_WEST = "West".intern();
    public static String SWA_EAST = "East".intern();
    public static String SWA_NORTH = "North".intern();
    public static String SWA_SOUTH = "South".intern();
    protected Dimension old_size;
    protected Scotty scotty;
    protected MContainer mcenter, mwest, meast, mnorth, msouth;
    /**
     * One splitter bar per border region; each stays hidden until validate_area finds its region
     * present.
     */
    protected ScottyWorkAreaBox wbox = new ScottyWorkAreaBox(SWA_WEST);
    protected ScottyWorkAreaBox obox = new ScottyWorkAreaBox(SWA_EAST);
    protected ScottyWorkAreaBox sbox = new ScottyWorkAreaBox(SWA_SOUTH);
    protected ScottyWorkAreaBox nbox = new ScottyWorkAreaBox(SWA_NORTH);
    /**
     * A single drag indicator shared by all four bars; it is in the panel only while a bar is
     * pressed.
     */
    protected ScottyWorkAreaDummyBox dbox = new ScottyWorkAreaDummyBox();

    public ScottyWorkArea(Scotty scotty)
    {
	this.scotty = scotty;
	old_size = getSize();
	// A null layout leaves all positioning to validate_area, and the listener reruns it on every
	// resize.
	setLayout(null);
	addComponentListener(this);
	add(wbox);
	add(obox);
	add(sbox);
	add(nbox);
    }

    /**
     * Lays out the five areas. North and south come first because west, east and center are fitted
     * between them. Example: a 400x300 area with north 50, south 30, west 80 and east 60 puts west
     * at (0,54) sized 80x212 and center at (84,54) sized 252x212.
     */
    public void validate_area()
    {
	// dh sums the north and south heights, wy is the y where the middle row starts (north height
	// plus its bar), sh is the south height plus its bar, and dx is the west width.
	int dw = 0, dh = 0, dx = 0, wy = 0, sh = 0;
	Dimension area_size = getSize();
	// Before the panel has a size there is nothing to fit, so layout waits for componentResized.
	if((area_size.width == 0) || (area_size.height == 0)) return;
	if(mnorth != null)
	{
	    // mnorth.getSize().width ist hier uninteressant, da ja
	    // immer in der gesamten breite des workbereichs
	    // dargestellt wird
	    int mnh = mnorth.getSize().height;
	    dh += mnh;
	    wy = mnh + 4;
	    mnorth.getInternalComponent().setLocation(0, 0);
	    mnorth.setSize(area_size.width, mnh);
	    nbox.setVisible(true);
	    // Each bar is placed after its region is moved and sized, because validate_box reads the
	    // region's new size and location.
	    nbox.validate_box();
	}
	else
	    nbox.setVisible(false);
	if(msouth != null)
	{
	    // msouth.getSize().width ist hier uninteressant, da ja
	    // immer in der gesamten breite des workbereichs
	    // dargestellt wird
	    int msh = msouth.getSize().height;
	    dh += msh;
	    sh = msh + 4;
	    msouth.getInternalComponent().setLocation(0, area_size.height - msh);
	    msouth.setSize(area_size.width, msh);
	    sbox.setVisible(true);
	    sbox.validate_box();
	}
	else
	    sbox.setVisible(false);
	if(mwest != null)
	{
	    // mwest.getSize().height ist hier uninteressant, da ja
	    // immer in der gesamten höhe des workbereichs, minus
	    // den höhen von norden und süden, dargestellt wird
	    int mww = mwest.getSize().width;
	    dw += mww;
	    dx += mww;
	    mwest.getInternalComponent().setLocation(0, wy);
	    // Only the west region's width is kept; its height is whatever lies between the north and
	    // south bars.
	    mwest.setSize(mww, area_size.height - wy - sh);
	    wbox.setVisible(true);
	    wbox.validate_box();
	}
	else
	    wbox.setVisible(false);
	if(meast != null)
	{
	    // meast.getSize().height ist hier uninteressant, da ja
	    // immer in der gesamten höhe des workbereichs, minus
	    // den höhen von norden und süden, dargestellt wird
	    int mow = meast.getSize().width;
	    dw += meast.getSize().width;
	    meast.getInternalComponent().setLocation(area_size.width - mow, wy);
	    meast.setSize(mow, area_size.height - wy - sh);
	    obox.setVisible(true);
	    obox.validate_box();
	}
	else
	    obox.setVisible(false);
	// x and y shift the center past the west and north bars, and width and height subtract each
	// bar that is present. Example: a 400x300 area with only a 50-high north region puts the
	// center at (0,54) sized 400x246.
	if(mcenter != null)
	{
	    int x = 0, y = 0, width = 0, height = 0;
	    if(mwest != null)
	    {
		x = 4; 
		width = 4;
	    }
	    if(meast != null)
		width += 4;
	    if(mnorth != null)
	    {
		y = 4; 
		height = 4;
	    }
	    if(msouth != null)
		height += 4;
	    mcenter.getInternalComponent().setLocation(dx + x, wy);
	    mcenter.setSize(area_size.width - dw - width, 
			    area_size.height - dh - height);
	}
	validate();
    }

    public void addGUIPart(Component gui, String constraint)
    {
	// A null constraint becomes the empty string, which matches no region and is reported as an
	// error without changing the layout.
	if(constraint == null) constraint = "";
	constraint = constraint.intern();
	if(SWA_CENTER == constraint)
	    mcenter = addGUIPart(gui, mcenter);
	else if(SWA_WEST == constraint)
	    mwest = addGUIPart(gui, mwest);
	else if(SWA_EAST == constraint)
	    meast = addGUIPart(gui, meast);
	else if(SWA_NORTH == constraint)
	    mnorth = addGUIPart(gui, mnorth);
	else if(SWA_SOUTH == constraint)
	    msouth = addGUIPart(gui, msouth);
	else
	{
	    Tools.printError(this, "Unknown GUI constraint '" + constraint + "'!");
	    return;
	}
	validate_area();
    }

    protected MContainer addGUIPart(Component gui, MContainer cont)
    {
	// A null component leaves the region as it was.
	if(gui == null)
	    return cont;
	gui.setVisible(true);
	MContainer retcont;
	if(cont == null)
	{
	    // The first component gets a border-layout panel sized to that component, so the
	    // component's own size sets the region's initial width or height.
	    retcont = new MPanel();
	    retcont.setLayout(new MBorderLayout());
	    retcont.setSize(gui.getSize());
	}
	else if(cont instanceof MCards2)
	{
	    retcont = cont;
	}
	else
	{
	    // A second component turns the region into an MCards2 with its 3D border off; the existing
	    // component moves over from index 0 and the region keeps its size.
	    retcont = new MCards2();
	    ((MCards2)retcont).set3DBorderVisible(false);
	    MVisibleComponent comp =
		(MVisibleComponent)cont.getMLayoutComponentAt(0);
	    cont.removeComponent(comp);
	    retcont.setSize(cont.getSize());
	    retcont.addComponent(comp);
	}
	retcont.addComponent(new ScottyWorkAreaComponent(gui));
	// Only when the region container was replaced does the panel swap the old container's
	// component for the new one.
	if(retcont != cont)
	{
	    if(cont != null)
		remove(cont.getInternalComponent());
	    add(retcont.getInternalComponent());
	}
	return retcont;
    }

    public void removeGUIPart(Component gui)
    {
	// Every region is searched, so the component is removed wherever it was added.
	mcenter = removeGUIPart(gui, mcenter);
	mwest = removeGUIPart(gui, mwest);
	meast = removeGUIPart(gui, meast);
	mnorth = removeGUIPart(gui, mnorth);
	msouth = removeGUIPart(gui, msouth);
	validate_area();
    }

    public MContainer removeGUIPart(Component gui, MContainer cont)
    {
	if(cont == null)
	    return null;
	if(cont instanceof MCards2)
	{
	    // The method returns right after the first removal, so changing the count inside the loop
	    // cannot skip entries.
	    for(int i = 0; i < cont.getMLayoutComponentCount(); ++i)
		if(((MVisibleComponent)cont.getMLayoutComponentAt(i)).
		   getInternalComponent() == gui)
		{
		    cont.removeComponent(cont.getMLayoutComponentAt(i));
		    // When one component remains, the MCards2 is turned back into a plain border-layout
		    // panel sized to that component, and the panel swaps the two.
		    if(cont.getMLayoutComponentCount() == 1)
		    {
			MContainer retcont = new MPanel();
			retcont.setLayout(new MBorderLayout());
			MVisibleComponent comp =
			    (MVisibleComponent)cont.getMLayoutComponentAt(0);
			cont.removeComponent(comp);
			remove(cont.getInternalComponent());
			retcont.setSize(comp.getSize());
			retcont.addComponent(comp);
			add(retcont.getInternalComponent());
			return retcont;
		    }
		    return cont;
		}
	    return cont;
	}
	// A plain panel holds a single component at index 0; removing it empties the whole region by
	// returning null.
	if(((MVisibleComponent)cont.getMLayoutComponentAt(0)).
	   getInternalComponent() == gui)
	{
	    remove(cont.getInternalComponent());
	    return null;
	}
	return cont;
    }

    public void componentResized(ComponentEvent e)
    {
	validate_area();
    }
    public void componentMoved(ComponentEvent e) { }
    public void componentShown(ComponentEvent e) { }
    public void componentHidden(ComponentEvent e) { }

    class ScottyWorkAreaComponent
	extends MVisibleComponent
    {
	public ScottyWorkAreaComponent(Component gui)
	{
	    // Stores gui in the inherited mvcomponent field so it can be added to an MContainer.
	    mvcomponent = gui;
	}
    }

    class ScottyWorkAreaBox
	extends Canvas
	implements MouseListener, MouseMotionListener
    {
	private String place;
	/**
	 * True between press and release; paint draws the bar sunken while it is set.
	 */
	private boolean pressed;
	/**
	 * off_coord is where the press landed inside the bar along the drag axis; new_coord holds the
	 * drag distance while dragging and the new bar position after release.
	 */
	private int new_coord, off_coord;
	/**
	 * Captured on press so that release can clamp the bar to the panel.
	 */
	private Dimension parent_size;

	public ScottyWorkAreaBox(String place)
	{
	    this.place = place.intern();
	    setVisible(false);
	    addMouseMotionListener(this);
	    addMouseListener(this);
	    setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void validate_box()
	{
	    // Each bar is 4 pixels thick on the center side of its region: below north, above south,
	    // right of west, left of east.
	    if((place == SWA_NORTH) && (mnorth != null))
	    {
		Dimension size = mnorth.getSize();
		setSize(size.width, 4);
		setLocation(0, size.height);
	    }
	    else if((place == SWA_SOUTH) && (msouth != null))
	    {
		Dimension size = msouth.getSize();
		Point loc = msouth.getLocation();
		setSize(size.width, 4);
		setLocation(0, loc.y - 4);
	    }
	    else if((place == SWA_WEST) && (mwest != null))
	    {
		Dimension size = mwest.getSize();
		Point loc = mwest.getLocation();
		setSize(4, size.height);
		setLocation(size.width, loc.y);
	    }
	    else if((place == SWA_EAST) && (meast != null))
	    {
		Dimension size = meast.getSize();
		Point loc = meast.getLocation();
		setSize(4, size.height);
		setLocation(loc.x - 4, loc.y);
	    }
	}

	public void paint(Graphics gr)
	{
	    super.paint(gr);
	    Dimension size = getSize();
	    gr.setColor(getBackground());
	    gr.draw3DRect(0, 0, size.width - 1, size.height - 1, !pressed);
	}

	public void mouseClicked(MouseEvent e) { }
	public void mousePressed(MouseEvent e)
	{
	    // Wenn sich schon eine dummy-box vor uns befindet,
	    // also wir schon gepresst haben, nichts tun
	    if(getParent().getComponents()[0] == dbox)
		return;
	    Graphics gr = getGraphics();
	    Dimension size = getSize();
	    gr.setColor(getBackground());
	    int w = size.width - 1, h = size.height - 1;
	    // The assignment sets pressed and passes false, so the bar is drawn sunken.
	    gr.draw3DRect(0, 0, w, h, (pressed = true) == false);
	    gr.dispose();
	    parent_size = getParent().getSize();
	    if((place == SWA_EAST) || (place == SWA_WEST))
		off_coord = e.getX();
	    else
		off_coord = e.getY();
	    new_coord = off_coord;
	    // The dummy box starts exactly over the bar and is added at index 0, so it is drawn above
	    // everything.
	    dbox.setSize(getSize());
	    dbox.setLocation(getLocation());
	    getParent().add(dbox, 0);
	    validate();
	}
	public void mouseReleased(MouseEvent e)
	{
	    // Wenn sich keine dummy-box vor uns befindet,
	    // also wir nicht gepresst haben, nichts tun
	    if(getParent().getComponents()[0] != dbox)
		return;
	    getParent().remove(0);
	    Graphics gr = getGraphics();
	    Dimension size = getSize();
	    gr.setColor(getBackground());
	    int w = size.width - 1, h = size.height - 1;
	    gr.draw3DRect(0, 0, w, h, (pressed = false) == false);
	    gr.dispose();
	    Point curr_loc = getLocation();
	    if((place == SWA_EAST) || (place == SWA_WEST))
	    {
		// Adding the bar's unchanged position turns the drag distance into an absolute position,
		// clamped so the bar stays inside the panel. Example: in a 400-wide panel, a west bar at
		// x=80 dragged 20 right gives 100 and a west width of 100; an east bar at x=336 dragged 36
		// left gives 300 and an east width of 400-300-4=96.
		new_coord = new_coord + curr_loc.x;
		if(new_coord < 0)
		{
		    new_coord = 0;
		}
		else if(new_coord > parent_size.width - 4)
		{
		    new_coord = parent_size.width - 4;
		}
		if(place == SWA_EAST)
		    meast.setSize(parent_size.width - 
				  new_coord - 4,
				  meast.getSize().height);
		else
		    mwest.setSize(new_coord, mwest.getSize().height);
	    }
	    else
	    {
		new_coord = new_coord + curr_loc.y;
		if(new_coord < 0)
		{
		    new_coord = 0;
		}
		else if(new_coord > parent_size.height - 4)
		{
		    new_coord = parent_size.height - 4;
		}
		// The south height is the distance from below the bar to the panel's bottom edge; the
		// north height is the bar position itself.
		if(place == SWA_SOUTH)
		    msouth.setSize(msouth.getSize().width,
				   parent_size.height -
				   new_coord - 4);
		else
		    mnorth.setSize(mnorth.getSize().width, new_coord);
	    }
	    // Only region sizes change here; validate_area then moves the regions, the bars and the
	    // center to match.
	    validate_area();
	}
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e) { }
	public void mouseDragged(MouseEvent e)
	{
	    // Wenn sich keine dummy-box vor uns befindet,
	    // also wir nicht gepresst haben, nichts tun
	    if(getParent().getComponents()[0] != dbox)
		return;
	    
	    if((place == SWA_EAST) || (place == SWA_WEST))
	    {
		// Only the dummy box follows the pointer; the bar and the regions stay put until release.
		new_coord = e.getX() - off_coord;
		Point dloc = getLocation();
		dbox.setLocation(dloc.x + new_coord, dloc.y);
	    }
	    else
	    {
		new_coord = e.getY() - off_coord;
		Point dloc = getLocation();
		dbox.setLocation(dloc.x, dloc.y + new_coord);
	    }
	}
	public void mouseMoved(MouseEvent e) { }
    }

    class ScottyWorkAreaDummyBox
	extends Canvas
    {
	/**
	 * Always drawn raised, so the dragged outline looks like an unpressed bar.
	 */
	public void paint(Graphics gr)
	{
	    super.paint(gr);
	    Dimension size = getSize();
	    gr.setColor(getBackground());
	    gr.draw3DRect(0, 0, size.width - 1, size.height - 1, true);
	}
    }

}
