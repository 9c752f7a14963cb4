/*
 * Wraps one AWT component as a layout component that answers named MAWTEvents. Most getters and
 * setters delegate to the wrapped component, then report the change through a numeric
 * state-listener code and through react. The class listens to its own component's mouse, motion
 * and focus events; applyConfiguration registers it as that listener and replays visual state that
 * deserialization staged, so it must run after an instance is read back. Dragging an edge moves or
 * resizes the component according to the dragMode bit mask, and a press, drag and release sequence
 * hands a static drag source to sendDropRequest. Tooltip and popup requests climb the parent
 * chain, and themes map 'target.property' keys to setters or public fields by reflection.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTBeanImportEvent;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;

public class MVisibleComponent extends MLayoutComponent implements MouseListener, MouseMotionListener, java.awt.event.FocusListener
{
    static final long serialVersionUID = -4057155961081079579L;

    /**
     * The wrapped AWT component that nearly every accessor reads or writes directly, so it must be
     * non-null before any of them runs.
     */
    protected Component mvcomponent;

    //validate
    public static final int STANDARD_VALIDATE = 0;
    /**
     * Modes for validate(int): STANDARD_VALIDATE and SIZE_VALIDATE revalidate the AWT component,
     * while LOCATION_VALIDATE and LAYOUT_VALIDATE skip that step but still fire VALIDATED.
     */
    public static final int SIZE_VALIDATE = 1;
    public static final int LOCATION_VALIDATE = 2;
    public static final int LAYOUT_VALIDATE = 3;

    /**
     * Static switch read by both writeMObject and readMObject; the eight extra objects are written
     * and read only while it is false, so it must hold the same value when a stream is written and
     * when it is read back.
     */
    public static boolean oldSerializationMethod = false;

    /**
     * Receives the codes from sendMChangeStateEvent. This class uses 0 for repaints, 1 for name, 3
     * for size, 4 for location, 5 for cursor, 6 for visibility and 7 for enabled state. When it is
     * set, the tooltip and popup lookups also skip one extra AWT parent.
     */
    protected transient MChangeStateListener statelistener;
    protected int internLayout;

    /**
     * Cache of whether a MOUSEENTERED handler exists: 0 not yet checked, 1 checked and absent, 2
     * present. setEvents resets it to 0 so a new event list is checked again.
     */
    protected transient int mouseenteredstatus = 0;
    /**
     * Same three-state cache, for MOUSEEXITED.
     */
    protected transient int mouseexitedstatus = 0;

    /**
     * Cursor saved before a temporary global, hand or resize cursor is shown. It is captured only
     * while null, so a chain of temporary cursors keeps the first saved one; it is restored and
     * cleared on exit, or when the pointer leaves every resize zone.
     */
    private transient java.awt.Cursor oldCursor;
    /**
     * Shared by all instances; while non-null, mouseEntered shows it instead of the component's
     * own cursor, and mouseMoved shows no resize cursors.
     */
    public static java.awt.Cursor globalCursor;

    /**
     * Cached offscreen image of what lies behind a transparent component. It is dropped by every
     * setSize, setLocation, setTransparent and resetBackground call and rebuilt lazily by
     * getBackgroundGraphics.
     */
    protected transient java.awt.Image parentBackground;
    protected boolean isTransparent;

    /**
     * Never holds a blank string, because setToolTipText turns whitespace-only text into null.
     */
    protected String tooltipText = null;
    /**
     * Target for tooltip requests, found once by reflection from the AWT parent of a top-level
     * component; later requests go to it directly.
     */
    protected transient MVisibleComponent tooltipParent;
    /**
     * Same cache as tooltipParent, used by processPopupComponent.
     */
    protected transient MVisibleComponent popupParent;

    public transient boolean peerTested = false;

    public static int refreshRate = 10000;

    /**
     * Maps shortcut keys to the event names that callShortCut fires; null means no shortcuts. The
     * getters hand out copies, not this table.
     */
    public java.util.Hashtable shortCutTable = null;

    protected transient boolean isActive;
    protected transient boolean areImagesLoaded;

    //drag mode
    protected int dragMode = 0;

    /**
     * Drag state captured in mousePressed: the press point, the size at press time, and the edge
     * bits under the pointer. In dragMode, bits 1, 2, 4 and 8 enable the left, top, right and
     * bottom grips. Bits 0x10, 0x20, 0x40 and 0x80 make those edges resize instead of only move,
     * and 0x100 lets a drag from the interior move the component.
     */
    protected transient int dragX, dragY, dragWidth, dragHeight, currentDragMode;

    // Drag border size
    public static int globalBorderWidth = 3;

    /**
     * Held as Object so this class still loads when a helper cannot. Each holds a Class, or null
     * when loading failed or, for the drag source, when it was never set; a null entry turns that
     * feature off.
     */
    protected static Object dropTargetClass;
    protected static Object dragSourceClass;

    /**
     * Per-instance helpers that applyConfiguration builds reflectively, with this component as the
     * only constructor argument; each is created at most once.
     */
    protected transient Object dragSourceObject;
    protected transient Object dropTargetObject;

    /**
     * Per-instance wheel helper built by initializeMouseWheel from the class loaded into
     * mouseWheelListenerClass.
     */
    protected transient Object mouseWheelListener;
    protected static Object mouseWheelListenerClass;

    static
    {
        // The helpers for system drops and the mouse wheel, attached to each component by
        // applyConfiguration and initializeMouseWheel. MDragSource stays off: its system drag
        // would take over every mouse drag, and with it the drops between components.
        try
        {
            dropTargetClass = Class.forName("com.talsatra.common.awt.MDropTarget");
            mouseWheelListenerClass = Class.forName("com.talsatra.common.awt.MWheelListener");
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * Reentrancy guard: while validate runs, nested validate calls made by handlers of VALIDATED
     * are ignored.
     */
    protected transient boolean isValidating;

    /**
     * Staging fields that readMObject fills and applyConfiguration consumes once; a non-null
     * mviscomp_size doubles as the flag that staged state is waiting.
     */
    protected transient java.awt.Dimension mviscomp_size;
    protected transient java.awt.Point mviscomp_position;
    protected transient String mviscomp_name;
    protected transient boolean mviscomp_visible;
    protected transient java.awt.Color mviscomp_background;
    protected transient java.awt.Color mviscomp_foreground;
    protected transient java.awt.Font mviscomp_font;
    protected transient java.awt.Cursor mviscomp_cursor;

    /**
     * Candidate drag source set on every press. Only a following drag on this component copies it
     * to the static dndSource, so a plain click never starts a drop.
     */
    protected transient MLayoutComponent dndSourceTemp;

// Constructors --------------------------------------------------------------

    public MVisibleComponent()
    {
        // Only a plain MVisibleComponent gets a default Label. For a subclass mvcomponent stays
        // null here, and the subclass must assign it before any delegating accessor runs.
        if (getClass().getName().equals("com.talsatra.common.awt.MVisibleComponent"))
        {
            mvcomponent = new Label();
        }
    }

    public void setToolTipText(String txt)
    {
        // Whitespace-only text counts as no tooltip, so mouseEntered and mouseExited skip tooltip
        // handling for it.
        if (txt != null && txt.trim().length() == 0)
        {
            txt = null;
        }
        this.tooltipText = txt;
    }

    public String getToolTipText()
    {
        return this.tooltipText;
    }

    public String getTranslatedToolTip()
    {
        // Translated under the 'ToolTip' category. The mouse handlers test this translated text,
        // not the raw text, for emptiness.
        return getTranslation(this.tooltipText, "ToolTip");
    }

    public void processToolTip(MVisibleComponent tooltipOwner, java.awt.Point mouseLocation)
    {
        // Passes the request up to the topmost component: through MVisibleComponent parents first,
        // then through a cached tooltipParent, and at the root through the AWT hierarchy.
        // mouseExited passes a null owner and point to signal hiding.
        MLayoutComponent parent = this.getParent();
        if (parent instanceof MVisibleComponent)
        {
            ((MVisibleComponent)parent).processToolTip(tooltipOwner, mouseLocation);
        }
        else if (this.tooltipParent != null)
        {
            this.tooltipParent.processToolTip(tooltipOwner, mouseLocation);
        }
        else if (parent == null)
        {
            //this is main component
            java.awt.Component c_parent = this.mvcomponent.getParent();
            // With a state listener set, the AWT parent is treated as an intermediate holder, so
            // the search moves one level further up before asking for the owning component.
            if (this.statelistener != null && c_parent != null)
            {
                c_parent = c_parent.getParent();
            }
            //has real parent
            try
            {
                // Reflection lets any AWT container that exposes getMLayoutComponent act as host.
                // A null parent, a missing method or a result that is not an MVisibleComponent
                // throws and is swallowed, leaving tooltipParent unset, so the lookup repeats on
                // the next request.
                this.tooltipParent = (MVisibleComponent)c_parent.getClass().getMethod("getMLayoutComponent").invoke(c_parent);
                this.tooltipParent.processToolTip(tooltipOwner, mouseLocation);
            }
            catch (Throwable e)
            {
            }
        }
    }

    public void processPopupComponent(MVisibleComponent popupOwner, java.awt.Component popupComponent, java.awt.Point location)
    {
        // Follows the same upward route as processToolTip, with popupParent as its cache.
        MLayoutComponent parent = this.getParent();
        if (parent instanceof MVisibleComponent)
        {
            ((MVisibleComponent)parent).processPopupComponent(popupOwner, popupComponent, location);
        }
        else if (this.popupParent != null)
        {
            this.popupParent.processPopupComponent(popupOwner, popupComponent, location);
        }
        else if (parent == null)
        {
            //this is main component
            java.awt.Component c_parent = this.mvcomponent.getParent();
            if (this.statelistener != null && c_parent != null)
            {
                c_parent = c_parent.getParent();
            }
            //has real parent
            try
            {
                this.popupParent = (MVisibleComponent)c_parent.getClass().getMethod("getMLayoutComponent").invoke(c_parent);
                this.popupParent.processPopupComponent(popupOwner, popupComponent, location);
            }
            catch (Throwable e)
            {
            }
        }
    }

// Methods -------------------------------------------------------------------

    public java.awt.Component getInternalComponent()
    {
        return this.mvcomponent;
    }

    /**
     * A new event list invalidates the cached MOUSEENTERED and MOUSEEXITED lookups, so both are
     * reset to unchecked.
     */
    public void setEvents(MAWTEvent[] events)
    {
        super.setEvents(events);
        this.mouseenteredstatus = 0;
        this.mouseexitedstatus = 0;
    }

    public void setShortCutTable (Hashtable table)
    {
        // Old shortcuts are unregistered before the table changes and the new ones are registered
        // afterwards, so the global listener never keeps keys from the replaced table.
        com.talsatra.common.awt.GTools.shortCutListener.removeShortCuts(this);
        if (table == null)
        {
            this.shortCutTable = null;
        }
        else
        {
            // Cloned, so later edits to the caller's Hashtable have no effect without another
            // call.
            this.shortCutTable = (Hashtable) table.clone();
        }
        com.talsatra.common.awt.GTools.shortCutListener.addShortCuts(this);
    }

    public Hashtable getShortCutTable ()
    {
        // Returns a fresh empty table instead of null, and otherwise a shallow copy, so callers
        // cannot change the live table.
        if (this.shortCutTable == null)
        {
            return new Hashtable();
        }
        return (Hashtable) this.shortCutTable.clone();
    }

    public void setShortCutTableAsString (String shortCutString)
    {
        com.talsatra.common.awt.GTools.shortCutListener.removeShortCuts(this);

        // The input is read in groups of four fields: the second is the key and the fourth the
        // event name, matching the layout that getShortCutTableAsString writes, while the first
        // and third are ignored. A null array clears the table.
        String[] sc = com.talsatra.common.tnmcore.Tools.stringToArray(shortCutString);
        if (sc == null)
        {
            this.shortCutTable = null;
        }
        else
        {
            this.shortCutTable = new Hashtable();
            // An incomplete last group throws ArrayIndexOutOfBoundsException, which is only
            // printed. Six fields, for example, keep the first entry, and the listener is still
            // re-registered below.
            try
            {
                for (int i = 0; i < sc.length; i += 4)
                {
                    this.shortCutTable.put(sc[i + 1], sc[i + 3]);
                }
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }
        com.talsatra.common.awt.GTools.shortCutListener.addShortCuts(this);
    }

    public String getShortCutTableAsString ()
    {
        // No table gives an empty string, not null.
        if (shortCutTable == null)
        {
            return "";
        }
        try
        {
            // Entry order follows Hashtable enumeration and is not fixed. Each entry becomes four
            // newline-separated fields: readable text, the raw key, and the event name twice.
            java.util.Enumeration keys = shortCutTable.keys();
            StringBuffer strbuf = new StringBuffer();
            while (keys.hasMoreElements())
            {
                if (strbuf.length () > 0)
                    strbuf.append('\n');
                String key = (String) keys.nextElement();
                
                // The key holds a modifier mask and a key code, both parsed as integers and turned
                // into AWT display text. A key that fails to parse aborts the whole method, which
                // then returns an empty string.
                String[] data = com.talsatra.common.tnmcore.Tools.splitString(key);
                String prefix = java.awt.event.KeyEvent.getKeyModifiersText(Integer.parseInt(data[0]));
                String suffix = java.awt.event.KeyEvent.getKeyText(Integer.parseInt(data[1]));
                // Without modifiers the readable text is the key name alone, with no leading '+'.
                if (prefix.length() > 0)
                {
                    strbuf.append (prefix).append ('+');
                }
                strbuf.append (suffix);
                strbuf.append('\n').append(key).append('\n').append(shortCutTable.get(key)).append('\n').append(shortCutTable.get(key));
            }
            return strbuf.toString();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            return "";
        }
    }

    public void callShortCut (String key)
    {
        if (shortCutTable != null && key != null)
        {
            // Unknown keys are ignored. A known key fires its event name as both names, with no
            // data.
            String event_name = (String) shortCutTable.get(key);
            if (event_name != null)
            {
                this.react(new MAWTEvent(this, event_name, event_name, null));
            }
        }
    }

    public void setSize(java.awt.Dimension d)
    {
        this.setSize(d.width, d.height);
    }

    public java.awt.Dimension getSize()
    {
        return this.mvcomponent.getSize();
    }

    public void setSize(int p_width, int p_height)
    {
        // The cached background is dropped even when the size stays the same. Validation with
        // SIZE_VALIDATE and state code 3 happen only on an actual change.
        this.parentBackground = null;
        final java.awt.Dimension size = this.mvcomponent.getSize();
        if (size.width != p_width || size.height != p_height)
        {
            this.mvcomponent.setSize(p_width, p_height);
            this.validate(MVisibleComponent.SIZE_VALIDATE);
            this.sendMChangeStateEvent(3);
        }
    }

    /**
     * Built from getLocation, so a wrapped component reports its wrapper's position.
     */
    public java.awt.Rectangle getBounds()
    {
        java.awt.Dimension size = this.getSize();
        java.awt.Point location = this.getLocation();
        return new java.awt.Rectangle(location.x, location.y, size.width, size.height);
    }

    public void setLocation(java.awt.Point loc)
    {
        this.setLocation(loc.x, loc.y);
    }

    public void setLocation(int x, int y)
    {
        // Unlike setSize, this sends state code 4 even when the position is unchanged; only the
        // move and LOCATION_VALIDATE depend on a change.
        this.parentBackground = null;
        java.awt.Point p = this.mvcomponent.getLocation();
        if (p.x != x || p.y != y)
        {
            this.mvcomponent.setLocation(x, y);
            this.validate(MVisibleComponent.LOCATION_VALIDATE);
        }
        this.sendMChangeStateEvent(4);
    }

    public java.awt.Point getLocation()
    {
        // When the AWT parent is not the logical parent's internal component, an intermediate
        // container wraps this one, and the wrapper's location is reported instead. The cast
        // requires any logical parent to be an MVisibleComponent.
        MVisibleComponent parent = (MVisibleComponent)getParent();
        if (parent != null && parent.getInternalComponent() != this.mvcomponent.getParent() && this.mvcomponent.getParent() != null)
        {
            //wrapped in an intermediate container
            return this.mvcomponent.getParent().getLocation();
        }
        return this.mvcomponent.getLocation();
    }

    public void setFont(java.awt.Font font)
    {
        this.mvcomponent.setFont(font);
        this.repaint();
    }

    public java.awt.Font getFont()
    {
        return this.mvcomponent.getFont();
    }

    public void setDragMode(int drag_mode)
    {
        // Negative values are ignored and zero turns dragging off. The AWT validate and repaint
        // let paint redraw the grips for the new mask.
        if (drag_mode > -1)
        {
            this.dragMode = drag_mode;
            this.mvcomponent.validate();
            this.repaint();
        }
    }

    public int getDragMode()
    {
        return this.dragMode;
    }

    public void validate(int mode)
    {
        // For example, setSize passes SIZE_VALIDATE, so the AWT component is validated and
        // VALIDATED is fired with '1'. The guard is reset even after a failure, because the
        // exception is swallowed before that line.
        if (!this.isValidating)
        {
            this.isValidating = true;
            try
            {
                switch (mode)
                {
                    case MVisibleComponent.LOCATION_VALIDATE: //skip! (?)
                    case MVisibleComponent.LAYOUT_VALIDATE:
                        break;
                    default:
                        this.mvcomponent.validate();

                }
                // The mode, as a string, is both the event data and the value handed to the
                // two-argument react, so handlers can tell the modes apart.
                this.react(new MAWTEvent(this,"VALIDATED","VALIDATED",String.valueOf (mode)), String.valueOf (mode));
            }
            catch (Exception e)
            {
            }
            this.isValidating = false;
        }
    }

    public void paint(java.awt.Graphics g)
    {
        // Grips are small 3D bars centred on each enabled edge, 10 pixels long and 2 to 5 pixels
        // in from the border. With a 100 by 40 component and bit 1 set, the left grip spans y 15
        // to 25 at x 2 and x 4.
        java.awt.Dimension size = getSize();
        int half_height = size.height / 2;
        int half_width = size.width / 2;

        g.setColor(getBackground());
        if ((dragMode & 1) > 0)
        {
            g.draw3DRect(2, half_height - 5, 1, 10, true);
            g.draw3DRect(4, half_height - 5, 1, 10, true);
        }
        if ((dragMode & 4) > 0)
        {
            g.draw3DRect(size.width - 3, half_height - 5, 1, 10, true);
            g.draw3DRect(size.width - 5, half_height - 5, 1, 10, true);
        }
        if ((dragMode & 2) > 0)
        {
            g.draw3DRect(half_width - 5, 2, 10, 1, true);
            g.draw3DRect(half_width - 5, 4, 10, 1, true);
        }
        if ((dragMode & 8) > 0)
        {
            g.draw3DRect(half_width - 5, size.height - 3, 10, 1, true);
            g.draw3DRect(half_width - 5, size.height - 5, 10, 1, true);
        }
        // Corners whose two adjacent edge bits are both set get diagonal hatch lines: 3 for top
        // left, 6 for top right, 12 for bottom right. The bottom-right pair swaps the brighter and
        // darker shades.
        if ((dragMode & 3) == 3)
        {
            g.setColor(getBackground().brighter());
            g.drawLine(2, 5, 5, 2);
            g.drawLine(2, 8, 8, 2);
            g.setColor(getBackground().darker());
            g.drawLine(3, 5, 5, 3);
            g.drawLine(3, 8, 8, 3);
        }
        if ((dragMode & 6) == 6)
        {
            g.setColor(getBackground().brighter());
            g.drawLine(size.width - 2, 5, size.width - 5, 2);
            g.drawLine(size.width - 2, 8, size.width - 8, 2);
            g.setColor(getBackground().darker());
            g.drawLine(size.width - 3, 5, size.width - 5, 3);
            g.drawLine(size.width - 3, 8, size.width - 8, 3);
        }
        if ((dragMode & 0xc) == 12)
        {
            g.setColor(getBackground().darker());
            g.drawLine(size.width - 2, size.height - 5, size.width - 5, size.height - 2);
            g.drawLine(size.width - 2, size.height - 8, size.width - 8, size.height - 2);
            g.setColor(getBackground().brighter());
            g.drawLine(size.width - 3, size.height - 5, size.width - 5, size.height - 3);
            g.drawLine(size.width - 3, size.height - 8, size.width - 8, size.height - 3);
        }

        g.setColor(getForeground());

        // Every paint reports state code 0 to the listener.
        this.sendMChangeStateEvent(0);
    }

    public void print(java.awt.Graphics g)
    {
        this.mvcomponent.print(g);
    }

    public void repaint()
    {
        this.mvcomponent.repaint();
        this.sendMChangeStateEvent(0);
    }

    public Graphics getBackgroundGraphics()
    {
        // Only transparent components get an offscreen buffer; all others return null.
        if (this.isTransparent)
        {
            java.awt.Dimension size = this.mvcomponent.getSize();
            if (this.parentBackground != null)
            {
                int w = this.parentBackground.getWidth(this.mvcomponent);
                int h = this.parentBackground.getHeight(this.mvcomponent);
                // A cached image whose size differs from the component is discarded and recreated
                // below.
                if (w != size.width || h != size.height)
                {
                    //size changed
                    this.parentBackground = null;
                }
            }
            if (this.parentBackground == null)
            {
                this.parentBackground = this.mvcomponent.createImage(size.width, size.height);
            }
            // Returns a separate Graphics and disposes the image's own one, so the caller owns the
            // copy and should dispose it; drawing on it fills the cached background.
            Graphics g = this.parentBackground.getGraphics();
            Graphics copy = g.create();
            g.dispose();
            return copy;
        }
        else
        {
            return null;
        }
    }

    public void redrawBackground()
    {
    }

    public void redrawBackground(java.awt.Graphics gr)
    {
        if (this.isTransparent)
        {
            // With no cached image, the parent is asked to fill it through
            // redrawChildBackground(this), which does nothing in this class. If the image is still
            // null afterwards, nothing is drawn.
            if (this.parentBackground == null && this.getParent() != null)
            {
                ((MVisibleComponent)this.getParent()).redrawChildBackground (this);
            }
            if (this.parentBackground != null)
            {
                gr.drawImage(this.parentBackground, 0, 0, this.mvcomponent);
            }
        }
    }

    public void redrawChildBackground()
    {
    }

    public void redrawChildBackground(MVisibleComponent mvc)
    {
    }

    public void resetBackground()
    {
        this.parentBackground = null;
    }

    public void resetChildBackground()
    {
    }

    public void setForeground(java.awt.Color c)
    {
        this.mvcomponent.setForeground(c);
        this.repaint();
    }

    public java.awt.Color getForeground()
    {
        return this.mvcomponent.getForeground();
    }

    public void setBackground(java.awt.Color c)
    {
        this.mvcomponent.setBackground (c);
        this.repaint();
    }

    public java.awt.Color getBackground()
    {
        return mvcomponent.getBackground();
    }

    public void setTransparent(boolean transparent)
    {
        // Changing transparency drops the cached background so it is rebuilt for the new mode.
        this.isTransparent = transparent;
        this.resetBackground();
    }

    public boolean isTransparent()
    {
        return this.isTransparent;
    }

    public void setCursor(java.awt.Cursor c)
    {
        // A null cursor falls back to the default cursor. mouseMoved relies on this when it
        // restores an oldCursor that was never saved.
        if (c == null)
            c = java.awt.Cursor.getDefaultCursor();
        this.mvcomponent.setCursor (c);
        this.sendMChangeStateEvent(5);
    }

    public java.awt.Cursor getCursor()
    {
        return this.mvcomponent.getCursor();
    }

    public void setEnabled(boolean b)
    {
        // Order: AWT state, state code 7, ENABLE or DISABLE through the two-argument react, then a
        // repaint.
        this.mvcomponent.setEnabled(b);
        this.sendMChangeStateEvent(7);
        String evname = (b) ? "ENABLE" : "DISABLE";
        react(new MAWTEvent(this, evname, evname, null), null);
        this.repaint();
    }

    public boolean isEnabled()
    {
        return this.mvcomponent.isEnabled();
    }

    public void setVisible(boolean v)
    {
        this.mvcomponent.setVisible (v);
        this.sendMChangeStateEvent(6);
        String evname = (v) ? "SHOW" : "HIDE";
        react (new MAWTEvent(this, evname, evname, null), null);
        // After the SHOW or HIDE notification, the logical parent's AWT component is revalidated
        // so its layout reflows around the change.
        MVisibleComponent mvc = (MVisibleComponent) this.getParent();
        if (mvc != null)
        {
            mvc.getInternalComponent().validate();
        }
    }

    public boolean isVisible()
    {
        return this.mvcomponent.isVisible();
    }

    public void setName(String name)
    {
        this.mvcomponent.setName(name);
        this.sendMChangeStateEvent(1);
        this.repaint();
    }

    public String getName()
    {
        return this.mvcomponent.getName();
    }

    public int getInternLayout()
    {
        return this.internLayout;
    }

    public void setInternLayout(int v)
    {
        this.internLayout = v;
    }

    public void moveComponentTo(int fromIndex, int toIndex)
    {
        //standard do nothing
    }

    public int getMLayoutComponentIndex(MLayoutComponent comp)
    {
        return -1;
    }

    public MLayoutComponent[] getMLayoutComponents()
    {
        return null;
    }

    public boolean isFocusTraversable()
    {
        return this.mvcomponent.isFocusTraversable();
    }

    public void setFocusTraversable(boolean isFocusTraversable)
    {
        //via reflection
        try
        {
            // Reflection means a wrapped component without a public setFocusTraversable(boolean)
            // leaves this call without effect instead of failing.
            this.mvcomponent.getClass().getMethod ("setFocusTraversable", new Class[] {boolean.class}).invoke (this.mvcomponent, new Object[] {new Boolean (isFocusTraversable)});
        }
        catch (Exception e)
        {
        }
    }

    public boolean isActive()
    {
        return this.isActive;
    }

    public void setActive(boolean isActive)
    {
        this.isActive = isActive;
    }

    public String[] getReceivableMAWTEvents()
    {
        String[] ret = new String[]
            {"MOUSEENTERED", "MOUSEEXITED", "MOUSEPRESSED", "MOUSERELEASED", "MOUSEMOVED", "MOUSEDRAGGED", "SHOW", "HIDE", "ENABLE", "DISABLE", "VALIDATED", "SETTOOLTIP", "GETTOOLTIP", "GETTRANSLATEDTOOLTIP", "SHOWTOOLTIP", "HIDETOOLTIP", "SETFONT", "GETFONT", "SETFOREGROUND", "GETFOREGROUND", "SETBACKGROUND", "GETBACKGROUND", "SETBOUNDS", "GETBOUNDS", "SETWINDOWBOUNDS", "GETWINDOWBOUNDS", "SETCURSOR", "GETCURSOR", "SETGLOBALCURSOR", "GETGLOBALCURSOR", "MOVEUP", "MOVEDOWN", "MOVETOTOP", "MOVETOBOTTOM", "REQUESTFOCUS", "FOCUSGAINED", "FOCUSLOST"
            };

        String[] other = super.getReceivableMAWTEvents();
        // These names are appended after the superclass's names, in the order concatenate(other,
        // ret) gives.
        ret = (String[])com.talsatra.common.tnmcore.Tools.concatenate(other, ret);
        return ret;
    }

    public void react(MAWTEvent ev)
    {
        // SHOW, HIDE, ENABLE and DISABLE return at once, because their setters already notify
        // through the two-argument react; falling through would report them twice.
        if (ev.eventname.equals("SHOW"))
        {
            setVisible(true);
            return;
        }
        else if (ev.eventname.equals("HIDE"))
        {
            setVisible(false);
            return;
        }
        else if (ev.eventname.equals("ENABLE"))
        {
            setEnabled(true);
            return;
        }
        else if (ev.eventname.equals("DISABLE"))
        {
            setEnabled(false);
            return;
        }
        else if (ev.eventname.equals("REQUESTFOCUS"))
        {
            // Focus is only requested here; the event still falls through to the trailing
            // notification.
            this.mvcomponent.requestFocus();
        }
        else if (ev.eventname.equals("SETTOOLTIP"))
        {
            // A null payload clears the tooltip; any other object is stored through its toString.
            if (ev.data == null)
            {
                setToolTipText(null);
            }
            else
            {
                setToolTipText(ev.data.toString());
            }
        }
        else if (ev.eventname.equals("GETTOOLTIP"))
        {
            // GET events place the value in ev.data through reactOnGET, which notifies first, so
            // the sender reads the answer from the event after react returns.
            ev.data = this.reactOnGET(ev, getToolTipText());
            return;
        }
        else if (ev.eventname.equals("GETTRANSLATEDTOOLTIP"))
        {
            ev.data = this.reactOnGET(ev, getTranslatedToolTip());
            return;
        }
        else if (ev.eventname.equals("SETFONT") && ev.data != null)
        {
            if (ev.data instanceof java.awt.Font)
            {
                setFont((java.awt.Font) ev.data);
            }
            else
            {
                setFont(GTools.getFont(ev.data.toString(), getFont()));
            }
        }
        else if (ev.eventname.equals("GETFONT"))
        {
            ev.data = this.reactOnGET(ev, GTools.getFont(getFont()));
            return;
        }
        else if (ev.eventname.equals("SETFOREGROUND") && ev.data != null)
        {
            if (ev.data instanceof java.awt.Color)
            {
                setForeground((java.awt.Color) ev.data);
            }
            else
            {
                setForeground(GTools.getColor(ev.data.toString(), getForeground()));
            }
        }
        else if (ev.eventname.equals("GETFOREGROUND"))
        {
            ev.data = this.reactOnGET(ev, GTools.getColor(getForeground()));
            return;
        }
        else if (ev.eventname.equals("SETBACKGROUND") && ev.data != null)
        {
            System.err.println ("BU:SetBackground "+ev.data);
            if (ev.data instanceof java.awt.Color)
            {
                setBackground((java.awt.Color) ev.data);
            }
            else
            {
                setBackground(GTools.getColor(ev.data.toString(), getBackground()));
            }
        }
        else if (ev.eventname.equals("GETBACKGROUND"))
        {
            ev.data = this.reactOnGET(ev, GTools.getColor(getBackground()));
            return;
        }
        else if (ev.eventname.equals("SETBOUNDS") && ev.data != null)
        {
            // Location is applied before size, each with its own change check and notifications,
            // and then the logical parent is revalidated. Text input is parsed with the current
            // bounds as fallback.
            java.awt.Rectangle bounds;
            if (ev.data instanceof java.awt.Rectangle)
            {
                bounds = (java.awt.Rectangle) ev.data;
            }
            else
            {
                bounds = GTools.getBounds(ev.data.toString(), getBounds());
            }
            setLocation(bounds.x, bounds.y);
            setSize(bounds.width, bounds.height);

            MLayoutComponent parent = getParent();
            if (parent instanceof MVisibleComponent)
            {
                ((MVisibleComponent)parent).getInternalComponent().validate();
            }
        }
        else if (ev.eventname.equals("GETBOUNDS"))
        {
            ev.data = this.reactOnGET(ev, GTools.getBounds(getBounds()));
            return;
        }
        else if (ev.eventname.equals("SETWINDOWBOUNDS") && ev.data != null)
        {
            // Does nothing when the component is not inside a window; otherwise the bounds are
            // applied through GTools.setWindowBounds.
            java.awt.Window w = GTools.getWindow(this.mvcomponent);
            if (w != null)
            {
                java.awt.Rectangle bounds;
                if (ev.data instanceof java.awt.Rectangle)
                {
                    bounds = (java.awt.Rectangle) ev.data;
                }
                else
                {
                    bounds = GTools.getBounds(ev.data.toString(), w.getBounds());
                }
                GTools.setWindowBounds(this, bounds);
            }
        }
        else if (ev.eventname.equals("GETWINDOWBOUNDS"))
        {
            java.awt.Window w = GTools.getWindow(this.mvcomponent);
            if (w != null)
            {
                ev.data = this.reactOnGET(ev, GTools.getBounds(w.getBounds()));
            }
            else
            {
                // Without a window, a fixed placeholder string is returned instead of bounds.
                ev.data = this.reactOnGET(ev, "* * * *");
            }
            return;
        }
        else if (ev.eventname.equals("SETCURSOR") && ev.data != null)
        {
            if (ev.data instanceof java.awt.Cursor)
            {
                setCursor((java.awt.Cursor) ev.data);
            }
            else
            {
                setCursor(GTools.getCursor(ev.data.toString(), getCursor()));
            }
        }
        else if (ev.eventname.equals("GETCURSOR"))
        {
            ev.data = this.reactOnGET(ev, GTools.getCursor(getCursor()));
            return;
        }
        else if (ev.eventname.equals("SETGLOBALCURSOR"))
        {
            // Changes the cursor for every instance. Null clears it, and text is parsed with null
            // as the fallback.
            if (ev.data instanceof java.awt.Cursor)
            {
                globalCursor = (java.awt.Cursor) ev.data;
            }
            else if (ev.data == null)
            {
                globalCursor = null;
            }
            else
            {
                globalCursor = GTools.getCursor(ev.data.toString(), null);
            }
        }
        else if (ev.eventname.equals("GETGLOBALCURSOR"))
        {
            ev.data = this.reactOnGET(ev, GTools.getCursor(globalCursor));
            return;
        }
        else if (ev.eventname.equals("MOVEUP"))
        {
            // Reordering asks the logical parent for this component's index and for its move
            // method. In this class the index is -1 and moveComponentTo does nothing, so a
            // container must override both for MOVEUP and MOVEDOWN to take effect.
            if (this.parent instanceof MVisibleComponent)
            {
                int index = ((MVisibleComponent)this.parent).getMLayoutComponentIndex(this);
                ((MVisibleComponent)this.parent).moveComponentTo(index, index - 1);
            }
        }
        else if (ev.eventname.equals("MOVEDOWN"))
        {
            if (this.parent instanceof MVisibleComponent)
            {
                int index = ((MVisibleComponent)this.parent).getMLayoutComponentIndex(this);
                ((MVisibleComponent)this.parent).moveComponentTo(index, index + 1);
            }
        }
        else if (ev.eventname.equals("MOVETOBOTTOM"))
        {
            if (this.parent instanceof MVisibleComponent)
            {
                int index = ((MVisibleComponent)this.parent).getMLayoutComponentIndex(this);
                // The target index is the child count. With the null array this class returns, the
                // resulting NullPointerException is swallowed.
                try
                {
                    ((MVisibleComponent)this.parent).moveComponentTo(index, ((MVisibleComponent)this.parent).getMLayoutComponents().length);
                }
                catch (Exception e)
                {
                }
            }
        }
        else if (ev.eventname.equals("MOVETOTOP"))
        {
            if (this.parent instanceof MVisibleComponent)
            {
                int index = ((MVisibleComponent)this.parent).getMLayoutComponentIndex(this);
                ((MVisibleComponent)this.parent).moveComponentTo(index, 0);
            }
        }
        else
        {
            // Unknown names go to the superclass and skip the trailing notification.
            super.react(ev);
            return;
        }
        //for more event functions at subclass
        this.react(ev, ev.data);
    }

    public Object reactOnGET(MAWTEvent ev, Object data)
    {
        // Notifies with the value before returning it, so handlers see the answer that will be
        // stored in ev.data.
        this.react(ev, data);
        return data;
    }

    /**
     *
     * Internal mouse events
     */
    public void mouseClicked(java.awt.event.MouseEvent e)
    {
    }

    public void mouseEntered(java.awt.event.MouseEvent e)
    {
        // A global cursor takes precedence; the component's own cursor is saved once so
        // mouseExited can restore it.
        if (MVisibleComponent.globalCursor != null)
        {
            if (this.oldCursor == null)
                this.oldCursor = this.getCursor();
            this.setCursor (MVisibleComponent.globalCursor);
        }
        else
        {
            if (this.oldCursor != null)
            {
                this.setCursor (this.oldCursor);
                this.oldCursor = null;
            }
            // Without a global cursor, a component that handles presses or releases shows a hand
            // cursor, after saving the previous cursor.
            if (this.hasEvent ("MOUSEPRESSED") || this.hasEvent ("MOUSERELEASED"))
            {
                if (this.oldCursor == null)
                    this.oldCursor = this.getCursor ();
                this.setCursor (java.awt.Cursor.getPredefinedCursor (java.awt.Cursor.HAND_CURSOR));
            }
        }
        // The owner and pointer travel up to the root before SHOWTOOLTIP is fired locally.
        String tooltipText = this.getTranslatedToolTip();
        if (tooltipText != null && tooltipText.length() > 0)
        {
            this.processToolTip(this, e.getPoint());
            //on this call - show
            react(new MAWTEvent(this, "SHOWTOOLTIP", "SHOWTOOLTIP", this.getTranslatedToolTip()));
        }
        // After the first entry the handler lookup is cached: status 1 returns at once without
        // firing, and status 2 fires directly.
        if (this.mouseenteredstatus == 1)
        {
            return;
        }
        if (this.mouseenteredstatus == 0)
        {
            this.mouseenteredstatus = 1;
            if (!this.hasEvent("MOUSEENTERED"))
            {
                return;
            }
            this.mouseenteredstatus = 2;
        }
        this.react(new MAWTEvent(this, "MOUSEENTERED", "MOUSEENTERED", e.getPoint()));
    }

    public void mouseExited(java.awt.event.MouseEvent e)
    {
        if (this.oldCursor != null)
        {
            this.setCursor (this.oldCursor);
            this.oldCursor = null;
        }
        String tooltipText = this.getTranslatedToolTip();
        if (tooltipText != null && tooltipText.length() > 0)
        {
            // A null owner and point tell the root to hide the tooltip.
            this.processToolTip(null, null);
            react(new MAWTEvent(this, "HIDETOOLTIP", "HIDETOOLTIP", this.getTranslatedToolTip()));
        }
        if (this.mouseexitedstatus == 1)
        {
            return;
        }
        if (this.mouseexitedstatus == 0)
        {
            this.mouseexitedstatus = 1;
            if (!this.hasEvent("MOUSEEXITED"))
            {
                return;
            }
            this.mouseexitedstatus = 2;
        }
        this.react(new MAWTEvent(this, "MOUSEEXITED", "MOUSEEXITED", e.getPoint()));
    }

    public void mousePressed(java.awt.event.MouseEvent e)
    {
        this.react(new MAWTEvent(this, "MOUSEPRESSED", "MOUSEPRESSED", e.getPoint()));

        // Every press makes this the candidate drag source, even when dragMode is zero.
        this.dndSourceTemp = this;

        if (this.dragMode > 0)
        {
            // The press point and the size are kept for the whole drag; right and bottom resizing
            // measure from them.
            this.dragX = e.getX();
            this.dragY = e.getY();
			java.awt.Dimension size = getSize();
            this.dragWidth = size.width;
            this.dragHeight = size.height;

            this.currentDragMode = this.getCurrentDragMode(this.dragX, this.dragY);
        }
    }

    public void mouseReleased(java.awt.event.MouseEvent e)
    {
        this.react(new MAWTEvent(this, "MOUSERELEASED", "MOUSERELEASED", e.getPoint()));
        // Clears the edge mode so no resize continues after release, then offers a drop at the
        // release point with its modifiers.
        this.currentDragMode = 0;
        this.sendDropRequest(e.getPoint(), e.getModifiers());
    }

    protected int getCurrentDragMode(int x, int y)
    {
		// Left and top bands cover 4 to 6, and right and bottom bands cover size minus 7 to size
		// minus 4, so a width of 100 gives a right band of x 93 to 96. The bits are masked with
		// dragMode, so disabled edges contribute nothing, and a corner yields two bits.
		int current_drag_mode = 0;
        java.awt.Dimension size = getSize();
        //left and right
        if (x > 3 && x < 7)
            current_drag_mode |= (this.dragMode & 1);
        else if (x >= size.width - 7 && x < size.width - 3)
            current_drag_mode |= (this.dragMode & 4);

        //top and bottom
        if (y > 3 && y < 7)
            current_drag_mode |= (this.dragMode & 2);
        else if (y >= size.height - 7 && y < size.height - 3)
            current_drag_mode |= (this.dragMode & 8);

        // Outside every enabled band, move mode 0x100 gives 256 anywhere more than 3 pixels inside
        // the border; otherwise 0 is returned.
        if (current_drag_mode == 0 && (this.dragMode & 0x100) > 0 && x > 3 && x < size.width - 3 && y > 3 && y < size.height - 3)
            current_drag_mode = 256;
        return current_drag_mode;
    }

    public void mouseMoved(java.awt.event.MouseEvent e)
    {
        // Move data is the text of x and y joined by a space, not a Point as for presses.
        this.react(new MAWTEvent(this,"MOUSEMOVED","MOUSEMOVED",String.valueOf (e.getX())+' '+String.valueOf (e.getY())));

        //Cursors
        if (this.dragMode > 0 && this.globalCursor == null)
        {
            java.awt.Cursor cursor = null;

            // Combined bits select corner cursors: 3 top left, 6 top right, 9 bottom left, 12
            // bottom right. 256 shows a hand for moving.
            switch (getCurrentDragMode(e.getX(), e.getY()))
            {
                case 1:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.W_RESIZE_CURSOR);
                    break;
                case 4:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.E_RESIZE_CURSOR);
                    break;
                case 2:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.N_RESIZE_CURSOR);
                    break;
                case 8:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.S_RESIZE_CURSOR);
                    break;
                case 3:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.NW_RESIZE_CURSOR);
                    break;
                case 9:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.SW_RESIZE_CURSOR);
                    break;
                case 6:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.NE_RESIZE_CURSOR);
                    break;
                case 12:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.SE_RESIZE_CURSOR);
                    break;
                case 256:
                    cursor = java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR);
                    break;
            }

            if (cursor != null)
            {
                if (this.oldCursor == null)
                    this.oldCursor = this.getCursor();
                this.setCursor(cursor);
            }
            else
            {
                // No zone under the pointer: the saved cursor is restored, or the default one when
                // none was saved, since setCursor maps null to the default.
                this.setCursor(this.oldCursor);
                this.oldCursor = null;
            }
        }
    }

    public void mouseDragged(java.awt.event.MouseEvent e)
    {
        this.react(new MAWTEvent(this,"MOUSEDRAGGED","MOUSEDRAGGED",String.valueOf (e.getX())+' '+String.valueOf (e.getY())));

        // Promotes the candidate from the press to the shared static source, so the next release
        // can send a drop for it.
        this.dndSource = this.dndSourceTemp;
        if (this.currentDragMode > 0)
        {
            java.awt.Point p = e.getPoint();
            java.awt.Point location = this.getLocation();
            java.awt.Dimension size = this.getSize();

            // The masks include 0x100, so move mode shifts the location on both axes, while the
            // size changes only when the edge's resize bit is set and this is not a move. Left and
            // top use the delta since the last event, because the origin moves with the component:
            // dragging the left edge from press x 5 to x 15 moves it 10 right and, with 0x10 set,
            // shrinks the width by 10.
            if ((this.currentDragMode & 0x101) > 0)
            { //left
                location.x += p.x - this.dragX;
                if ((this.dragMode & 0x10) > 0 && (this.currentDragMode & 0x100) == 0)
                    size.width -= p.x - this.dragX;
            }
            else if ((this.currentDragMode & 0x104) > 0)
            { //right
                // Right and bottom keep their origin, so the size is measured from the press:
                // pressed at x 95 on a width of 100, a pointer at x 120 gives a width of 125.
                // Without the resize bit, the edge moves the component instead.
                if ((this.dragMode & 0x40) > 0 && (this.currentDragMode & 0x100) == 0)
                    size.width = this.dragWidth + p.x - this.dragX;
                else
                { //or move
                    location.x += p.x - this.dragX;
                }
            }
            if ((this.currentDragMode & 0x102) > 0)
            { //top
                location.y += p.y - this.dragY;
                if ((this.dragMode & 0x20) > 0 && (this.currentDragMode & 0x100) == 0)
                    size.height -= p.y - this.dragY;
            }
            else if ((this.currentDragMode & 0x108) > 0)
            { //bottom
                if ((this.dragMode & 0x80) > 0 && (this.currentDragMode & 0x100) == 0)
                    size.height = this.dragHeight + p.y - this.dragY;
                else
                { //or move
                    location.y += p.y - this.dragY;
                }
            }

            //Check left and top
            if (location.x < 0)
            {
                // A move past the left or top border is clamped to 0, and if this drag also
                // changed the size, the overflow comes off the size. For example, x -4 with a
                // resized width of 110 yields x 0 and width 106.
                if (size.width != this.getSize().width)
                    size.width += location.x;
                location.x = 0;
            }
            if (location.y < 0)
            {
                if (size.height != this.getSize().height)
                    size.height += location.y;
                location.y = 0;
            }
            //check right and on drag over boxes
            java.awt.Component cont = this.mvcomponent.getParent();
            MVisibleComponent parent = (MVisibleComponent) this.getParent();
            if (parent != null && parent.getInternalComponent() != this.mvcomponent.getParent() && this.mvcomponent.getParent() != null)
            { //wrapped in an intermediate container
                cont = this.mvcomponent.getParent().getParent();
            }
            if (cont != null)
            {
                // The usable area excludes the container's insets.
                java.awt.Dimension c_size = cont.getSize();
                java.awt.Insets insets = ((java.awt.Container)cont).getInsets();
                c_size.width -= insets.left + insets.right;
                c_size.height -= insets.top + insets.bottom;
                // If any resize bit is enabled, the size is cut to fit at the right and bottom;
                // otherwise the component is pushed back left or up, but never past 0.
                if ((this.dragMode & 0xf0) > 0)
                {
                    if (size.width + location.x > c_size.width)
                        size.width = c_size.width - location.x;
                    if (size.height + location.y > c_size.height)
                        size.height = c_size.height - location.y;
                }
                else
                {
                    if (size.width + location.x > c_size.width)
                    {
                        location.x -= (size.width + location.x) - c_size.width;
                        if (location.x < 0)
                            location.x = 0;
                    }
                    if (size.height + location.y > c_size.height)
                    {
                        location.y -= (size.height + location.y) - c_size.height;
                        if (location.y < 0)
                            location.y = 0;
                    }
                }
            }
            //Check on too small
            boolean do_move = true;
            // Below the 8 pixel minimum, the size is clamped and the move skipped, so a left or
            // top edge does not keep sliding once the size is at its minimum.
            if (size.width < 8)
            {
                do_move = false;
                size.width = 8;
            }
            if (size.height < 8)
            {
                do_move = false;
                size.height = 8;
            }
            if (do_move)
            {
                this.setLocation(location);
            }
            //Re-size
            this.setSize(size);
            if (cont != null)
            {
                // Revalidates the container so its layout reflects the new bounds.
                cont.validate();
            }
        }
    }

    /**
     *
     * internal focus events
     */
    public void focusGained (java.awt.event.FocusEvent e)
    {
        this.isActive = true;
        // Static record of the focused AWT component, shared by all instances.
        com.talsatra.common.awt.GTools.currentFocusedComponent = this.getInternalComponent ();
        repaint ();
        com.talsatra.common.awt.GTools.focusRectangle (this, this.getFocusRectangle ());
        react(new MAWTEvent(this, "FOCUSGAINED", "FOCUSGAINED", this));
    }

    public void focusLost (java.awt.event.FocusEvent e)
    {
        this.isActive = false;
        // Cleared only if it still points to this component, so a focusGained already handled on
        // another component is not wiped.
        if (com.talsatra.common.awt.GTools.currentFocusedComponent == this.getInternalComponent ())
        {
            com.talsatra.common.awt.GTools.currentFocusedComponent = null;
        }
        repaint ();
        react(new MAWTEvent(this, "FOCUSLOST", "FOCUSLOST", this));
    }

    public java.awt.Rectangle getFocusRectangle ()
    {
        // The size comes from the AWT bounds and the position from getLocation, so a wrapper's
        // location is used when present.
        java.awt.Rectangle rect = this.mvcomponent.getBounds ();
        java.awt.Point p = this.getLocation ();
        rect.x = p.x;
        rect.y = p.y;
        return rect;
    }

    public void focusRectangle (java.awt.Rectangle rect)
    {
    }

    public void setMChangeStateListener(MChangeStateListener l)
    {
        this.statelistener = l;
    }

    public MChangeStateListener getMChangeStateListener()
    {
        return this.statelistener;
    }

    public void sendMChangeStateEvent(int type)
    {
        if (this.statelistener != null)
        {
            this.statelistener.stateChanged(type);
        }
    }

    private void readObject (java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        // Serialization is delegated to protected methods that subclasses may override.
        this.readMObject(in);
    }

    private void writeObject (java.io.ObjectOutputStream out) throws java.io.IOException
    {
        this.writeMObject(out);
    }

    protected void writeMObject (java.io.ObjectOutputStream out) throws java.io.IOException
    {
        // Default fields come first, then eight objects in a fixed order: size, location, name,
        // visibility, background, foreground, font, cursor. readMObject must read them in the same
        // order.
        out.defaultWriteObject();
System.err.println("this =" + this);
System.err.println ("mvcomponet =" + this.mvcomponent);

        try
        {
System.err.println (getName ());

            if (!MVisibleComponent.oldSerializationMethod)
            {
                out.writeObject(this.getSize());
                out.writeObject(this.getLocation());
                out.writeObject(this.getName());
                out.writeObject(new Boolean(this.isVisible()));
                out.writeObject (this.getBackground ());
                out.writeObject (this.getForeground ());
                out.writeObject (this.getFont ());
                out.writeObject (this.getCursor ());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            // Only IOExceptions are rethrown; other exceptions are printed.
            if (e instanceof java.io.IOException)
            {
                throw (java.io.IOException) e;
            }
        }
    }

    protected void readMObject (java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        if (!MVisibleComponent.oldSerializationMethod)
        {
            // Values go to staging fields instead of the component, and applyConfiguration applies
            // them later.
            this.mviscomp_size = (java.awt.Dimension) in.readObject();
            this.mviscomp_position = (java.awt.Point) in.readObject();
            this.mviscomp_name = (String) in.readObject();
            this.mviscomp_visible = ((Boolean) in.readObject()).booleanValue();
            mviscomp_background = (java.awt.Color) in.readObject();
            mviscomp_foreground = (java.awt.Color) in.readObject();
            mviscomp_font = (java.awt.Font) in.readObject();
            mviscomp_cursor = (java.awt.Cursor) in.readObject();
        }
    }

    public void applyConfiguration(Configuration config)
    {
        super.applyConfiguration(config);
        // Staged values are applied once: mviscomp_size is cleared before the visibility calls, so
        // a second call does not replay them. Visibility is set to true and then to the stored
        // value, so SHOW fires and the parent revalidates before the final state is set.
        if (this.mviscomp_size != null)
        {
            this.setSize(this.mviscomp_size);
            this.setLocation(this.mviscomp_position);
            this.setName(this.mviscomp_name);
            this.setBackground(mviscomp_background);
            this.setForeground(mviscomp_foreground);
            this.setFont(mviscomp_font);
            this.setCursor(mviscomp_cursor);

            this.mviscomp_size = null; //once!
            this.setVisible(true);
            this.setVisible(this.mviscomp_visible);
        }
        //re-register listeners
        this.mvcomponent.removeMouseListener (this);
        this.mvcomponent.addMouseListener (this);
        this.mvcomponent.removeMouseMotionListener (this);
        this.mvcomponent.addMouseMotionListener (this);
        this.mvcomponent.removeFocusListener (this);
        this.mvcomponent.addFocusListener (this);

        //Initialize drag and drop
        if (dropTargetClass != null && dropTargetObject == null)
        {
            try
            {
                // The helper gets this component through a one-argument constructor. Any failure
                // leaves the object null, so the next applyConfiguration tries again.
                dropTargetObject = ((Class)dropTargetClass).getConstructor(new Class[]
                                                              {MVisibleComponent.class}).newInstance(new Object[]{this});
            }
            catch (Throwable e)
            {
            }
        }
        if (dragSourceClass != null && dragSourceObject == null)
        {
            try
            {
                dragSourceObject = ((Class) this.dragSourceClass).getConstructor(new Class[]
                                                                {MVisibleComponent.class}).newInstance(new Object[]
                {this});

            }
            catch (Throwable e)
            {
            }
        }
    }

    protected void initializeMouseWheel()
    {
        // Built on request, at most once per instance; a failure is ignored and the next call
        // tries again.
        if (mouseWheelListenerClass != null && mouseWheelListener == null)
        {
            try
            {
                mouseWheelListener = ((Class)mouseWheelListenerClass).getConstructor(new Class[]
                        {MVisibleComponent.class}).newInstance(new Object[]
                        {this});
            }
            catch (Throwable e)
            {
            }
        }
    }

    public void mouseWheelMoved(boolean isUnitScroll, int scrollAmount,
                                int wheelRotation, int wheelClicks, int modifiers)
    {
        //-> react in subclasses only!
    }

    public void applyTheme(java.util.Hashtable theme)
    {
        if (theme != null)
        {
            java.util.Enumeration keys = theme.keys();
            while (keys.hasMoreElements())
            {
                Object key = keys.nextElement();

                String key_str = key.toString();
                // Keys are split at the last dot into target and property, so
                // 'okButton.Background' targets 'okButton' with property 'Background'. A key
                // without a dot is reported and skipped.
                int index = key_str.lastIndexOf(".");
                if (index < 0)
                {
                    com.talsatra.common.tnmcore.Tools.printError(this,"In Theme: Wrong theme entry '"+key_str+"'. Skipped!");
                    continue;
                }
                String field_name = key_str.substring(index + 1);
                String target = key_str.substring(0, index);

                // The target must match either this component's name or its exact class name; a
                // superclass name does not match.
                if (getName().equals(target))
                {
                    //Special: component
                    processThemeEntry(field_name, theme.get(key), theme);
                }
                else if (getClass().getName().equals(target))
                {
                    //Special: type
                    Object other_property = theme.get(getName() + "." + field_name);
                    // A name-specific entry overrides the class-wide one for this property. When
                    // both exist, that value is applied twice, once for each key.
                    if (other_property == null)
                    {
                        other_property = theme.get(key);
                    }
                    processThemeEntry(field_name, other_property, theme);
                }
            }
        }
    }

    protected void processThemeEntry(String key, Object data, java.util.Hashtable theme)
    {
        //get properties
        try
        {
            // Looks for a public one-argument setter named 'set' plus the property: 'Size' matches
            // setSize(Dimension) but not setSize(int, int). The first match in getMethods order
            // wins.
            java.lang.reflect.Method[] methods = this.getClass().getMethods();
            if (methods != null)
            {
                String method_name = "set" + key;
                for (int i = 0; i < methods.length; i++)
                {
                    if (methods[i].getName().equals(method_name))
                    {
                        Class[] params = methods[i].getParameterTypes();
                        if (params.length == 1)
                        {
                            //call set
                            Object defaultValue = null;
                            try
                            {
                                // A matching getter supplies the current value as the fallback for
                                // the conversion; without one, the fallback is null.
                                java.lang.reflect.Method m = this.getClass().getMethod("get" + key);
                                defaultValue = m.invoke(this);
                            }
                            catch (Throwable e)
                            {
                            }
                            methods[i].invoke(this, new Object[]
                                              {MTBeanImportEvent.convertData(params[0], data, defaultValue)});
                            // found, exit
                            return;
                        }
                    }
                }
            }
            //seek fields
            java.lang.reflect.Field field = null;
            try
            {
                // If no setter matched, a public field with exactly the property's name is tried,
                // converted with its current value as fallback.
                field = this.getClass().getField(key);
            }
            catch (Exception e)
            {
            }
            if (field != null)
            {
                Object defaultValue = null;
                defaultValue = field.get(this);
                field.set(this, MTBeanImportEvent.convertData(field.getType(), data, defaultValue));
            }
            else
            {
                com.talsatra.common.tnmcore.Tools.printError(this,"In Theme: cant apply '"+data+"' to UNKNOWN property '"+key+"' on "+getName()+". Skipped!");
            }
        }
        catch (Throwable exc)
        {
            // Any failure, including an exception thrown by the setter, is reported and this entry
            // skipped; the other entries still apply.
            Tools.printError(exc,"In Theme: cant apply '"+data+"' to property '"+key+"' on "+getName()+". Skipped!");
        }
    }

    /**
     * Drag source shared by all instances. mouseDragged sets it and the next sendDropRequest
     * consumes it.
     */
    public static MLayoutComponent dndSource = null;

    public MLayoutComponent getDNDTarget(MLayoutComponent parent, java.awt.Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble)
    {
        // Hit test in screen coordinates; with skipVisble true, this class never returns a target.
        // Without a source it returns itself, otherwise the superclass decides.
        if (!skipVisble && this.isVisible())
        {
            java.awt.Rectangle target_bounds = new java.awt.Rectangle(this.mvcomponent.getLocationOnScreen(), this.getSize());
            if (target_bounds.contains(screenLocation))
            {
                if (source == null)
                {
                    return this;
                }
                return super.getDNDTarget(parent, screenLocation, modifiers, source, skipVisble);
            }
        }
        return null;
    }

    /**
     * Looks up the drop target for the pending drag source and processes the drop.
     */
    public void sendDropRequest(java.awt.Point location, int modifiers)
    {
        Integer mod = new Integer(modifiers);

        if (dndSource != null)
        {
            //do dnd
            try
            {
                // The static source is copied and cleared before use, so an exception during the
                // drop does not leave it set for a later release.
                MLayoutComponent dnd_source = dndSource;
                dndSourceTemp = null;
                dndSource = null;

                Hashtable dnd_source_events = dnd_source.getDragEvents();
                // A source without drag events produces no drop.
                if (dnd_source_events != null && dnd_source_events.size() > 0)
                {
                    //get to top
                    MLayoutComponent dnd_parent = getDNDParent();
                    if (dnd_parent != null)
                    {
                        // The release point is relative to this component and is converted to
                        // screen coordinates for the hit test.
                        java.awt.Point screen_location = this.mvcomponent.getLocationOnScreen();
                        if (location != null)
                        {
                            screen_location.x += location.x;
                            screen_location.y += location.y;
                        }
                        // The search starts at getDNDParent, which is passed both as the component
                        // searched and as its parent argument.
                        MLayoutComponent dnd_target = dnd_parent.getDNDTarget(dnd_parent, screen_location, mod, dnd_source, false);
                        if (dnd_target != null)
                        {
                            //send process
                            processDND(dnd_source, dnd_target, mod, screen_location);
                        }
                    }
                }
            }
            catch (Throwable exc)
            {
                exc.printStackTrace();
            }
        }
        // Also clears the candidate when no drag happened, so a plain click never becomes a drop
        // source later.
        dndSourceTemp = null;
    }
}
