/*
 * Tests three beans that need a visible window: a popup menu, an animator and a printer. Each test
 * builds a BeanLayout, runs it against the temporary directory, and puts its root into a real
 * Frame through show. The test then drives the beans with l.send and reads results from outputs
 * collected with l.out, or from the beans themselves. show and close share the frame field, so
 * every shown window is disposed after its test. The printer test registers a print service lookup
 * that writes PostScript into the temporary directory, and a background thread presses the Print
 * button of the dialog that opens.
 */
package com.talsatra.common.ibt;

import static com.talsatra.common.awt.BeanLayout.named;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.BeanLayout;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.vbt.MPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.AbstractButton;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The beans of common/ibt that work on a shown layout (under Xvfb). */
class WindowBeansTest {

    /**
     * JUnit injects a fresh directory for each test, and each layout is run against it with
     * l.run(dir).
     */
    @TempDir
    File dir;

    /**
     * Set by show and disposed by close, so it stays null in a test that fails before anything is
     * shown.
     */
    Frame frame;

    /**
     * Sizes the root to 200 x 100 before it is added, inside a 240 x 140 frame that leaves room
     * for the frame insets. It returns the same layout so a call can be written as
     * show(l.run(dir)).
     */
    BeanLayout show(BeanLayout l) {
        l.root.setSize(200, 100);
        frame = new Frame("layout");
        frame.add(l.root.getInternalComponent());
        frame.setBounds(0, 0, 240, 140);
        frame.setVisible(true);
        return l;
    }

    @AfterEach
    void close() {
        // A test that throws before show leaves frame null, so the check avoids a
        // NullPointerException during cleanup.
        if (frame != null) frame.dispose();
    }

    @Test
    @Timeout(30)
    void popupMenuShowsItsItemsAndSendsTheSelectedOnesEvents() {
        MPopupMenu menu = named(new MPopupMenu(), "menu");
        BeanLayout l = new BeanLayout(menu);
        // The menu gets its invoker name by asking the root for GETNAME. ITEMSELECTED and OPEN are
        // collected under the keys "selected" and "open". OPEN is the event that the item's event
        // attribute names below.
        l.connect(menu, "RECEIVEMENUINVOKER", l.root, "GETNAME").collect(menu, "ITEMSELECTED", "selected")
            .collect(menu, "OPEN", "open");
        show(l.run(dir));
        // One menu named File holds one item Open, whose value is "open" and whose event is OPEN.
        // Both collected outputs should therefore read "open".
        l.send("menu", "SETITEMS", "<menu name=\"File\"><item name=\"Open\" value=\"open\" event=\"OPEN\"/></menu>");
        l.send("menu", "SHOW", "5\n5");
        // The test relies on index 0 of the popup being the Open item. Firing its ActionEvent
        // directly means no mouse input on the shown popup is needed.
        MenuItem open = ((MPopupMenu) l.bean("menu")).popupMenu.getItem(0);
        open.dispatchEvent(new ActionEvent(open, ActionEvent.ACTION_PERFORMED, "open"));
        assertEquals("open", l.out("selected"));
        assertEquals("open", l.out("open"));
        // GETLASTSELECTEDITEM returns the value of the last chosen item. Selecting "Close", a name
        // that no item has, turns it back to null.
        assertEquals("open", l.send("menu", "GETLASTSELECTEDITEM", null));
        l.send("menu", "SELECTITEM", "Close");
        assertNull(l.send("menu", "GETLASTSELECTEDITEM", null));
    }

    @Test
    @Timeout(30)
    void animatorMovesAComponentToItsBounds() {
        MPanel box = named(new MPanel(), "box");
        MAnimator anim = named(new MAnimator(), "anim");
        anim.setScript("box\nline");
        // The table for box has two rows of x y width height, from 0 0 10 10 to 50 20 40 10. The
        // assertion expects the last row as the final bounds.
        anim.setAnimations(IbtBeansTest.table("box", "0 0 10 10\n50 20 40 10"));
        anim.setDelay(1);
        // The animator reads the box's current bounds through box.RECEIVEVALUE and GETBOUNDS, and
        // writes each step through box.SENDVALUE and SETBOUNDS.
        BeanLayout l = new BeanLayout(box, anim).connect(anim, "box.RECEIVEVALUE", box, "GETBOUNDS")
            .connect(anim, "box.SENDVALUE", box, "SETBOUNDS");
        show(l.run(dir));
        l.send("anim", "START", null);
        // WAIT must return only after the animation ends, so that the assertion sees the final
        // bounds and not a step in between.
        l.send("anim", "WAIT", null);
        assertEquals(new Rectangle(50, 20, 40, 10), ((MVisibleComponent) l.bean("box")).getBounds());
    }

    /**
     * Read by the anonymous lookup registered in the test. Registration applies to the whole JVM,
     * so that lookup keeps returning whatever this field holds.
     */
    static StreamPrintService printer;

    @Test
    @Timeout(60)
    void printerPrintsItsParentToThePrintService() throws Exception {
        File ps = new File(dir, "page.ps");
        // Asks for a factory that turns a Pageable into PostScript. Index 0 throws
        // ArrayIndexOutOfBoundsException if the runtime provides no such factory.
        printer = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PAGEABLE,
            "application/postscript")[0].getPrintService(new FileOutputStream(ps));
        // Makes the stream service the default service and the only one listed, so the printer
        // bean's dialog offers it.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            public PrintService getDefaultPrintService() { return printer; }
            public PrintService[] getPrintServices() { return new PrintService[] {printer}; }
            public PrintService[] getPrintServices(DocFlavor f, AttributeSet a) { return getPrintServices(); }
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] f, AttributeSet a) { return new MultiDocPrintService[0]; }
        });
        BeanLayout l = show(new BeanLayout(named(new MPrinter(), "printer")).run(dir));
        // Polls every 100 ms until clickPrint finds a showing Print button, and stops when
        // interrupted.
        Thread user = new Thread(() -> { // the user confirms the print dialog
            while (!clickPrint()) try { Thread.sleep(100); } catch (InterruptedException e) { return; }
        });
        user.start();
        l.send("printer", "Print", "page");
        // Closing the stream completes the PostScript output before the file is read back.
        printer.getOutputStream().close();
        // A PostScript document begins with the "%!PS-Adobe" header line.
        assertTrue(Files.readString(ps.toPath()).startsWith("%!PS-Adobe"));
    }

    /**
     * Looks only at showing windows and stops at the first one in which a Print button was
     * clicked.
     */
    static boolean clickPrint() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && click(w)) return true;
        return false;
    }

    /**
     * A depth-first search through the component tree for an AbstractButton whose text is exactly
     * "Print". The click is queued on the event dispatch thread, and the method returns true once
     * the click is queued, before it has run.
     */
    static boolean click(Component c) {
        if (c instanceof AbstractButton && "Print".equals(((AbstractButton) c).getText())) {
            EventQueue.invokeLater(((AbstractButton) c)::doClick);
            return true;
        }
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) if (click(k)) return true;
        return false;
    }
}
