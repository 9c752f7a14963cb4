/*
 * Tests that drive the editor in the host through its jobs: new and stored layouts, placing,
 * selecting, moving and resizing with AWT mouse events sent straight to the components, copy, cut
 * and paste by action id, save and reopen, the tree view through SWT events posted to the display,
 * a modal placeholder dialog, and the event viewer's text for an event a button sends to itself.
 * Each test opens its own file in the temp dir through HostTest.open, and HostTest disposes the
 * shell after it.
 */
package com.talsatra.webface.eclipse;

import static org.junit.jupiter.api.Assertions.*;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.scotty.AppletBuilderModule;
import com.talsatra.scotty.ComponentRepresentation;
import com.talsatra.scotty.modules.EventViewer;
import com.talsatra.scotty.Scotty;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The editor's jobs, through the example's workbench stand-in, with mouse events on the real components. */
@Timeout(60)
class WebFaceEditorTest extends HostTest {

    @Test
    void newLayout() throws Exception {
        // The file does not exist yet, so the editor starts an empty layout.
        open("new.cfg");
        assertEquals(0, root().getMLayoutComponentCount());
        assertTrue(inner(root()).isShowing());
        assertTrue(inner(root()).getWidth() > 100, "the new layout fills the editor");
        assertFalse(host.editor.isDirty());
        // The version carries a build number, for example "3.0 (123)".
        assertTrue(Scotty.SCOTTYVERSION.matches("3\\.0 \\(\\d+\\)"), "with the build number: " + Scotty.SCOTTYVERSION);
    }

    @Test
    void openExistingLayout() throws Exception {
        // The file is written by the builder first, so open reads a layout it did not create.
        Scotty scotty = new Scotty();
        AppletBuilderModule builder = (AppletBuilderModule) scotty.getModule("AppletBuilder");
        builder.makeNewApplet();
        MTButton b = new MTButton();
        b.setName("ok");
        b.setSize(70, 30);
        b.setLocation(20, 30);
        builder.addComponent((MContainer) builder.getRootComponent(), b);
        builder.getMCFG().storeConfiguration(new File(dir.toFile(), "old.cfg").getPath());

        open("old.cfg");
        assertEquals(1, root().getMLayoutComponentCount());
        MLayoutComponent ok = root().getMLayoutComponentAt(0);
        assertEquals("ok", ok.getName());
        // The stored location and size come back unchanged.
        assertEquals(new Rectangle(20, 30, 70, 30), ((MVisibleComponent) ok).getBounds());
        click(inner(ok), 5, 5);   // its wrapper came from the file
        assertSame(ok, host.editor.getActualComponent());
    }

    @Test
    void placeSelectMoveResize() throws Exception {
        open("edit.cfg");
        // Placing gives a 40x40 button at the click point.
        MTButton b = place("b", 40, 40);
        assertSame(root(), b.getParent());
        assertEquals(new Rectangle(40, 40, 40, 40), b.getBounds());

        click(inner(b), 5, 5);
        assertSame(b, host.editor.getActualComponent());

        Component area = inner(root());
        // x 38 is two pixels left of the button's edge at 40; the drag of (30,20) moves it to
        // (70,60).
        mouse(area, MouseEvent.MOUSE_PRESSED, 38, 60);   // left border: move
        mouse(area, MouseEvent.MOUSE_DRAGGED, 68, 80);
        mouse(area, MouseEvent.MOUSE_RELEASED, 68, 80);
        assertEquals(new Rectangle(70, 60, 40, 40), b.getBounds());

        // (112,102) is just past the corner at (110,100); dragging by (20,10) makes it 60x50.
        mouse(area, MouseEvent.MOUSE_PRESSED, 112, 102); // lower right corner: resize
        mouse(area, MouseEvent.MOUSE_DRAGGED, 132, 112);
        mouse(area, MouseEvent.MOUSE_RELEASED, 132, 112);
        assertEquals(new Rectangle(70, 60, 60, 50), b.getBounds());
        // The dirty state can arrive later through the display, so the test pumps until it is set.
        pump(host.editor::isDirty, 2000);
        assertTrue(host.editor.isDirty());
    }

    @Test
    void copyCutPasteByActionIds() throws Exception {
        open("clip.cfg");
        MTButton b = place("b", 40, 40);
        click(inner(b), 5, 5);
        // Paste arms a placement, and the next click on the root puts the copy there.
        host.run(ACTIONS + "CopyComponentAction");
        host.run(ACTIONS + "PasteComponentAction");
        click(inner(root()), 150, 150);
        assertEquals(2, root().getMLayoutComponentCount());
        MLayoutComponent copy = root().getMLayoutComponentAt(1);
        assertNotSame(b, copy);
        // The copy keeps the name "b".
        assertEquals("b", copy.getName());
        assertEquals(new java.awt.Point(150, 150), ((MVisibleComponent) copy).getLocation());

        click(inner(copy), 5, 5);
        host.run(ACTIONS + "CutComponentAction");
        assertEquals(1, root().getMLayoutComponentCount());
        // The cut copy can be pasted again, at (200,100).
        host.run(ACTIONS + "PasteComponentAction");
        click(inner(root()), 200, 100);
        assertEquals(2, root().getMLayoutComponentCount());
    }

    @Test
    void saveAndReopen() throws Exception {
        open("keep.cfg");
        place("first", 40, 40);
        // The size is set after placement, so the save must store it.
        place("second", 150, 60).setSize(90, 25);
        pump(host.editor::isDirty, 2000);
        // doSave is given a null progress monitor.
        host.editor.doSave(null);
        assertFalse(host.editor.isDirty());
        // Disposed before open makes a new host on the same file.
        host.shell.dispose();

        open("keep.cfg");
        assertEquals(2, root().getMLayoutComponentCount());
        assertEquals("first", root().getMLayoutComponentAt(0).getName());
        assertEquals(new Rectangle(40, 40, 40, 40), ((MVisibleComponent) root().getMLayoutComponentAt(0)).getBounds());
        assertEquals("second", root().getMLayoutComponentAt(1).getName());
        assertEquals(new Rectangle(150, 60, 90, 25), ((MVisibleComponent) root().getMLayoutComponentAt(1)).getBounds());
    }

    @Test
    void treeViewListsAndSelects() throws Exception {
        open("tree.cfg");
        place("one", 40, 40);
        MTButton two = place("two", 150, 40);
        // The tree view fills in later, so the test pumps until both items are listed.
        host.openTreeView();
        Tree tree = all(host.shell, Tree.class).get(0);
        pump(() -> tree.getItemCount() == 2, 2000);
        assertEquals(2, tree.getItemCount());
        TreeItem item = tree.getItem(1);
        assertEquals("two", item.getText());
        assertNotNull(item.getImage());

        Rectangle r = toAwt(item.getBounds());
        // The centre of item "two" in display coordinates, where a real click lands.
        Point p = tree.toDisplay(r.x + r.width / 2, r.y + r.height / 2);
        // Posted events go through the operating system, so the tree's own selection handling
        // selects "two" in the editor.
        post(SWT.MouseMove, p, 0);
        post(SWT.MouseDown, p, 1);
        post(SWT.MouseUp, p, 1);
        pump(() -> host.editor.getActualComponent() == two, 3000);
        assertSame(two, host.editor.getActualComponent());

        place("three", 40, 120);   // a structure change reaches the view
        pump(() -> tree.getItemCount() == 3, 3000);
        assertEquals(3, tree.getItemCount());
    }

    @Test
    void webServiceManagerAction() throws Exception {
        open("ws.cfg");
        String[] seen = new String[1];
        // host.run blocks while the modal dialog is open, so a timer records the title of the
        // other shell and closes it.
        host.display.timerExec(500, () -> {
            for (Shell s : host.display.getShells()) {
                if (s != host.shell) {
                    seen[0] = s.getText();
                    s.close();
                }
            }
        });
        host.run(ACTIONS + "WebServiceManager");   // the placeholder dialog, modal
        assertEquals("Web Service Manager", seen[0]);
    }

    /**
     * The event is posted at display coordinates; the pump gives the system 100 ms to deliver it.
     */
    private void post(int type, Point p, int button) throws Exception {
        Event e = new Event();
        e.type = type;
        e.x = p.x;
        e.y = p.y;
        e.button = button;
        host.display.post(e);
        pump(() -> false, 100);
    }

    /** The event view of a button whose selected CLICKED calls its own CLICKED: drawn, and listed once around the loop. */
    @Test
    void selectedEventToItselfIsDrawnAndListed() throws Exception {
        open("loop.cfg");
        MTButton b = new MTButton();
        b.setName("b");
        b.setEvents(new MAWTEvent[] {new MAWTEvent(b, "CLICKED", "CLICKED", null)});
        new EventViewer(new Canvas(host.shell, SWT.NONE), b);   // its colours
        // The representation sits at (10,10), 40x20, on a 200x200 area.
        ComponentRepresentation cr = new ComponentRepresentation(10, 10, 40, 20, b, new Point(200, 200));
        Hashtable<Object, Object> table = new Hashtable<>();
        // initializeEvents looks up each event's target component in this table, here b itself.
        table.put(b, cr);
        Vector<Object> all = new Vector<>();
        all.add(cr);
        cr.initializeEvents(table, all);
        // The first event is selected, so drawing shows it as selected.
        cr.setSelectedEventIndex(0);
        // Drawing goes into an off-screen image; the GC and image are disposed even if drawing
        // throws.
        Image image = new Image(host.display, 200, 200);
        GC gc = new GC(image);
        try {
            cr.drawToEventConnections(gc, true);
        } finally {
            gc.dispose();
            image.dispose();
        }
        // The self-connection is listed twice, the second time indented, and the listing then
        // stops.
        assertEquals(" [X]b:CLICKED-->b:CLICKED()\n     [X]b:CLICKED-->b:CLICKED()\n", cr.getStringRepresentation());
    }

    /**
     * The tree item's SWT bounds become an AWT rectangle for the centre arithmetic.
     */
    private static Rectangle toAwt(org.eclipse.swt.graphics.Rectangle r) {
        return new Rectangle(r.x, r.y, r.width, r.height);
    }
}
