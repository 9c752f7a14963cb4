/*
 * Builds one shared layout of labels, a scroll bar and a list, then drives it with a real mouse
 * through Robot and with direct event sends. layout() sets the drag and drop maps and the wiring
 * before the LayoutRun starts. Each test reads results through run.text, run.send and run.get, so
 * all tests share one window and its state; the label "out" is written by the wheel, theme and
 * editor-value tests alike. drag and inside turn component names into screen points and move the
 * pressed mouse in small steps, so drag gestures can be recognised between press and release.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLabel;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The event runtime of every component: drops from the system and between components, the mouse wheel, themes, editor values. */
@Timeout(60)
class RuntimeTest {

    /**
     * Set once by layout() before any test and closed once after all of them; every test reaches
     * the components through it by name.
     */
    static LayoutRun run;

    @BeforeAll
    static void layout() throws Exception {
        MTLabel files = at(new MTLabel(), "files", 10, 10, 200, 25);
        // The key "__tnm_system" maps to an entry of 16 and SETTEXT; the drop test expects a file
        // dropped from outside the application to end up as the label's text, namely the file's
        // path.
        Hashtable drop = new Hashtable();
        drop.put("__tnm_system", new Object[]{16, "SETTEXT"});
        files.setDropEvents(drop);
        MLabel oldFiles = at(new MLabel(), "oldFiles", 10, 45, 200, 25);
        // clone is a shallow copy: oldFiles gets its own table, but the Object[] entry inside is
        // the same array that files uses.
        oldFiles.setDropEvents((Hashtable) drop.clone());
        MTLabel from = at(new MTLabel(), "from", 220, 10, 100, 25);
        from.setText("payload");
        Hashtable drag = new Hashtable();
        // The drag map of "from" and the drop map of "to" share the key "move", which pairs
        // GETTEXT on the source with SETTEXT on the target; the drag test expects "payload" to
        // move across this way.
        drag.put("move", new Object[]{16, "GETTEXT"});
        from.setDragEvents(drag);
        MTLabel to = at(new MTLabel(), "to", 220, 45, 100, 25);
        Hashtable take = new Hashtable();
        take.put("move", new Object[]{16, "SETTEXT"});
        to.setDropEvents(take);
        MTScrollBar bar = at(new MTScrollBar(), "bar", 10, 80, 20, 150);
        bar.setVertical(true);
        MTLabel out = at(new MTLabel(), "out", 40, 80, 100, 25);
        // The vertical bar's value is sent to "out" as text, which the wheel test parses as an
        // int.
        wire(bar, "SENDVALUE", out, "SETTEXT");
        MTList list = at(new MTList(), "list", 220, 80, 150, 80);
        Hashtable columns = new Hashtable();
        // One column, so ALIGNMENTS and TITLES each hold a single entry given as a string.
        columns.put("ALIGNMENTS", "0");
        columns.put("TITLES", "Number");
        list.setListData(columns);
        // All components given to at() are passed here; the names given to at() are what run.get,
        // run.text and run.send look up.
        run = new LayoutRun(files, oldFiles, from, to, bar, out, list);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    /** Drags with the real mouse from one point on the screen to another. */
    static void drag(Point from, Point to) throws Exception {
        Robot r = LayoutRun.robot();
        r.mouseMove(from.x, from.y);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // Multiplying before dividing keeps the integer steps even: from (0,0) to (100,40), step 5
        // is at (25,10), and step 20 lands exactly on the target.
        for (int i = 1; i <= 20; i++) {
            r.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
            Thread.sleep(20);
        }
        // The pause at the target before the release gives the drop target time to register the
        // drag over it.
        Thread.sleep(200);
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        LayoutRun.idle();
    }

    static Point inside(String name) {
        // Uses the internal AWT component, which is what actually shows on screen.
        Point p = run.<MVisibleComponent>get(name).getInternalComponent().getLocationOnScreen();
        // 20 right and 10 down from the top-left corner lies inside every component of this
        // layout, the smallest of which is 20 wide and 25 high.
        return new Point(p.x + 20, p.y + 10);
    }

    @Test
    void filesDroppedFromTheSystemAreSent() throws Exception {
        // The file is only named and never written; the drop hands over its path, which the
        // assertions compare with the label text.
        File file = new File("/tmp/dropped.txt");
        Frame source = new Frame("files");
        Label label = new Label("drag me");
        source.add(label);
        // A separate AWT frame is the drag source, so the drop reaches the labels from outside the
        // layout.
        source.setBounds(0, 420, 150, 60);
        source.setVisible(true);
        // Starts a copy drag with the default cursor; the Transferable offers only the Java
        // file-list flavour and answers a one-element list holding the file.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_COPY, g -> g.startDrag(null, new Transferable() {
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[]{DataFlavor.javaFileListFlavor}; }
            public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
            public Object getTransferData(DataFlavor f) { return List.of(file); }
        }));
        try {
            // The frame must be showing before getLocationOnScreen, which throws for a component
            // that is not on screen.
            LayoutRun.idle();
            Point p = label.getLocationOnScreen();
            drag(new Point(p.x + 20, p.y + 10), inside("files"));
            // until is used rather than a plain assertion, because the drop may be handled after
            // drag returns.
            assertTrue(LayoutRun.until(() -> file.getPath().equals(run.text("files"))));
            drag(new Point(p.x + 20, p.y + 10), inside("oldFiles"));
            assertTrue(LayoutRun.until(() -> file.getPath().equals(run.text("oldFiles"))));
        } finally {
            source.dispose();
        }
    }

    @Test
    void dragBetweenComponentsHandsOnTheData() throws Exception {
        drag(inside("from"), inside("to"));
        assertEquals("payload", run.text("to"));
    }

    @Test
    void mouseWheelScrollsAndAWheelEnabledLayoutStores() throws Exception {
        Point p = inside("bar");
        // From the inside point (x+20, y+10) this lands at x+10 and y+50 of the bar: the middle of
        // its 20-pixel width and a third of the way down its 150-pixel height.
        LayoutRun.robot().mouseMove(p.x - 10, p.y + 40);
        LayoutRun.robot().mouseWheel(2);
        LayoutRun.idle();
        // Only a positive value is required, not a particular number of units per wheel notch.
        assertTrue(Integer.parseInt(run.text("out")) > 0);
        // Fifteen lines do not fit into the list's 80-pixel height, so its vertical scroll bar has
        // to appear; until waits for that.
        run.send("list", "SETITEMS", "1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15");
        // Reaches into the list's internal component for its vertical scroll bar to read its value
        // before and after the wheel turn.
        MTScrollBarIntern listBar = ((MTListIntern) run.<MTList>get("list").getInternalComponent()).verticalScrollBar;
        assertTrue(LayoutRun.until(listBar::isVisible));
        int before = listBar.getValue();
        LayoutRun.robot().mouseMove(inside("list").x, inside("list").y);
        LayoutRun.robot().mouseWheel(1);
        LayoutRun.idle();
        assertTrue(listBar.getValue() > before);
        MTList configured = new MTList(); // as in the builder: configured (wheel and drops on), saved, loaded
        configured.applyConfiguration(new Configuration());
        Configuration back = Configuration.readConfiguration(LayoutRun.store(configured).getPath());
        // The reloaded configuration keeps the layout under "RawLayout"; its first child must
        // still be an MTList after the store and read.
        assertTrue(((MContainer) back.get("RawLayout")).getMLayoutComponentAt(0) instanceof MTList);
    }

    @Test
    void themeSetsPropertiesByNameAndByClass() throws Exception {
        Hashtable theme = new Hashtable();
        // A key of component name and property targets one component; a key of full class name and
        // property targets every component of that class, such as "to" here.
        theme.put("out.Text", "themed");
        theme.put("com.talsatra.common.vbt.MTLabel.Foreground", "#ff0000");
        theme.put("Nodot", "x"); // no property: skipped
        // The theme goes to "root", and the test expects it to reach the labels inside; "out" is
        // also an MTLabel, so it turns red as well.
        run.send("root", "APPLYTHEME", theme);
        assertEquals("themed", run.text("out"));
        assertEquals(Color.red, run.<MTLabel>get("to").getForeground());
    }

    @Test
    void editorValuesKeepColoursAndFonts() throws Exception {
        // The root container of the running layout, whose colours and font are changed here and
        // restored at the end.
        MContainer root = run.runner.getContainer();
        root.setBackground(new Color(10, 200, 30));
        root.setFont(new java.awt.Font("Serif", java.awt.Font.BOLD, 17));
        // Snapshots taken before the changes; provideCurrentValues must put back exactly these,
        // including a font over the null set below.
        Hashtable values = root.collectCurrentValues();
        MTLabel label = run.get("out");
        label.setForeground(Color.blue);
        Hashtable labelValues = label.collectCurrentValues();
        root.setBackground(Color.white);
        root.setFont(null);
        label.setForeground(Color.black);
        root.provideCurrentValues(values);
        label.provideCurrentValues(labelValues);
        assertEquals(new Color(10, 200, 30), root.getBackground());
        assertEquals("Serif", root.getFont().getFamily());
        assertEquals(17, root.getFont().getSize());
        assertEquals(Color.blue, label.getForeground());
    }
}
