/*
 * Tests that run plug-in actions through the host and act on the WFDialog each one opens, checking
 * the dialog's fields and what OK, Cancel or a FINALIZE event does to it and to the edited layout.
 * withDialog schedules a display timer that looks for a new shell whose data is a WFDialog, runs
 * the test's step on it inside that dialog's event loop, and closes it if the step left it open. A
 * step's failure is kept and rethrown once the starting code returns. get, press and closed read
 * and drive a dialog's components, and the overridden place selects each button it places, so the
 * size dialog shows and changes that button's bounds.
 */
package com.talsatra.webface.eclipse;

import static org.junit.jupiter.api.Assertions.*;

import com.talsatra.TestTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MBorderLayout;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MText;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.common.vbt.MTCheckboxRadio;
import com.talsatra.common.vbt.MTChoice;
import com.talsatra.common.vbt.MTLabel;
import com.talsatra.common.vbt.MTList;
import com.talsatra.scotty.AppletBuilderModule;
import com.talsatra.scotty.Scotty;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The dialogs' jobs: the plug-in's actions open WFDialog on the shipped /gui/conf layouts, in the example's host. */
@Timeout(90)
class WFDialogTest extends HostTest {

    /** Places the button, then selects it with a click. */
    @Override
    MTButton place(String name, int x, int y) throws Exception {
        // super.place adds the button and drops it with a click on the root; the click at (5,5) on
        // the button's own component then selects it.
        MTButton b = super.place(name, x, y);
        click(inner(b), 5, 5);
        // Lets the display run what the selection queued before the caller opens a dialog.
        pump(() -> false, 200);
        return b;
    }

    /**
     * Starts what opens a dialog; the step then acts in the dialog's own event loop. A dialog the
     * step leaves open is closed after it; a failure of the step fails the test. Answers the dialogs seen.
     */
    private List<WFDialog> withDialog(TestTools.Code start, Consumer<WFDialog> step) throws Exception {
        // Keeps a dialog from being handled twice and is the answer; because look stops once it
        // finds a dialog, it never holds more than one.
        List<WFDialog> seen = new ArrayList<>();
        // One-element array because the lambda cannot assign a local. A throw inside the timer
        // would go into the display's loop rather than the test, so the failure is stored here and
        // rethrown after start returns.
        Throwable[] failed = new Throwable[1];
        // The array lets the Runnable name itself, so it can schedule itself again.
        Runnable[] look = new Runnable[1];
        look[0] = () -> {
            for (Shell s : host.display.getShells()) {
                // Only shells whose data is a WFDialog count, so the host's own shell is passed
                // over.
                if (s.getData() instanceof WFDialog && !seen.contains(s.getData())) {
                    seen.add((WFDialog) s.getData());
                    try {
                        step.accept((WFDialog) s.getData());
                    } catch (Throwable t) {
                        failed[0] = t;
                    } finally {
                        // Closing in finally lets start.run() return even when the step failed or
                        // left the dialog open.
                        if (!s.isDisposed()) s.close();
                    }
                    // Stops the search: look is not scheduled again once a dialog has been
                    // handled.
                    return;
                }
            }
            // No new dialog yet: looks again 100 ms later, for as long as the display dispatches
            // events.
            host.display.timerExec(100, look[0]);
        };
        // Scheduled before start runs, so the search is already pending when the dialog's event
        // loop begins.
        host.display.timerExec(100, look[0]);
        start.run();
        if (failed[0] != null) throw new AssertionError(failed[0]);
        return seen;
    }

    /** the dialog's n-th layout component of this type */
    private static <T> T get(WFDialog d, Class<T> type, int n) {
        // Counts down among the matching components in the container's order: n = 1 answers the
        // second match, n = 0 the first.
        for (MLayoutComponent c : d.container.getMLayoutComponents()) {
            if (type.isInstance(c) && n-- == 0) return type.cast(c);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** presses the dialog's button with this label, as the user does */
    private static void press(WFDialog d, String label) {
        // Searches the shell's widgets depth first through all; get() throws if no button has that
        // text.
        Button b = all(d.getShell(), Button.class).stream().filter(k -> label.equals(k.getText())).findFirst().get();
        // Sends Selection straight to the button's listeners, without any mouse event.
        b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
    }

    private static boolean closed(WFDialog d) {
        // A dialog counts as closed once its shell is gone.
        return d.getShell() == null;
    }

    @Test
    void sizeLocation() throws Exception {
        open("size.cfg");
        // The button is dropped at (40,30) and given 60x20, so the four fields must show x, y,
        // width and height in that order.
        MTButton b = place("b", 40, 30);
        b.setSize(60, 20);
        withDialog(() -> host.run(ACTIONS + "SizeLocation"), d -> {
            assertEquals("40", get(d, MText.class, 0).getText());
            assertEquals("30", get(d, MText.class, 1).getText());
            assertEquals("60", get(d, MText.class, 2).getText());
            assertEquals("20", get(d, MText.class, 3).getText());
            get(d, MText.class, 0).setText("100");
            get(d, MText.class, 3).setText("50");
            // x 100 and height 50 from the fields, y 30 and width 60 kept, give the bounds
            // (100,30,60,50) checked below.
            press(d, "OK");
            assertTrue(closed(d));
        });
        // The dialog's changes are applied to the selected button on OK.
        assertEquals(new Rectangle(100, 30, 60, 50), b.getBounds());
        // A second dialog sets y to 70 and a width that does not parse.
        withDialog(() -> host.run(ACTIONS + "SizeLocation"), d -> {
            get(d, MText.class, 1).setText("70");
            get(d, MText.class, 2).setText("8o");   // a letter: nothing changes
            press(d, "OK");
        });
        // The valid y is not applied either: one bad field leaves all bounds unchanged.
        assertEquals(new Rectangle(100, 30, 60, 50), b.getBounds());
    }

    @Test
    void layoutConstraints() throws Exception {
        // Builds a border-layout file with the builder first, because a new layout from open has
        // no border layout.
        Scotty scotty = new Scotty();
        AppletBuilderModule builder = (AppletBuilderModule) scotty.getModule("AppletBuilder");
        builder.makeNewTransparentApplet();
        MContainer panel = (MContainer) builder.getRootComponent();
        MBorderLayout layout = new MBorderLayout();
        panel.setLayout(layout);
        panel.setSize(400, 300);
        MTButton b = new MTButton();
        b.setName("b");
        b.setSize(80, 30);
        builder.addComponent(panel, b);
        // The layout holds the button's wrapper, the parent of its AWT component, so the wrapper
        // is moved to the west constraint.
        layout.removeLayoutComponent(inner(b).getParent());   // its wrapper goes to the west
        layout.addLayoutComponent(inner(b).getParent(), "West");
        // Written before open, which reads the layout from this file.
        builder.getMCFG().storeConfiguration(new File(dir.toFile(), "border.cfg").getPath());
        open("border.cfg");
        MContainer root = root();
        MLayoutComponent button = root.getMLayoutComponentAt(0);
        // Selects the button so the constraint dialog is about it.
        click(inner(button), 5, 5);
        pump(() -> false, 200);

        List<WFDialog> seen = withDialog(() -> host.run(ACTIONS + "WebfaceLayoutConstraintAction"), d -> {
            // Radio 1 is West and radio 2 is East, as the assertion messages say.
            assertTrue(get(d, MTCheckboxRadio.class, 1).getState(), "West");
            assertFalse(get(d, MTCheckboxRadio.class, 2).getState());
            click(inner(get(d, MTCheckboxRadio.class, 2)), 5, 5);   // East
            press(d, "OK");
        });
        // A component in a border layout gets the border layout dialog.
        assertEquals("borderlayoutdialog", seen.get(0).modulename);
        Component wrapper = inner(button).getParent();
        assertEquals("East", ((MBorderLayout) root.getLayout()).getLayoutConstraints(wrapper));
        // East puts the 80-pixel-wide button at the root's right edge: x = root width - 80.
        assertEquals(inner(root).getWidth() - 80, wrapper.getX(), "the component moved to the east");
        // A new dialog reads the stored East constraint back.
        withDialog(() -> host.run(ACTIONS + "WebfaceLayoutConstraintAction"), d ->
            assertTrue(get(d, MTCheckboxRadio.class, 2).getState(), "East"));

        click(inner(root), 5, 5);   // the root's layout is no border layout
        pump(() -> false, 200);
        // The root's own dialog closes on OK.
        seen = withDialog(() -> host.run(ACTIONS + "WebfaceLayoutConstraintAction"), d -> {
            press(d, "OK");
            assertTrue(closed(d));
        });
        assertEquals("defaultlayoutdialog", seen.get(0).modulename);
    }

    @Test
    void sendEvent() throws Exception {
        open("send.cfg");
        MTButton b = place("b", 40, 40);
        withDialog(() -> host.run(ACTIONS + "SendEvent"), d -> {
            MTList events = get(d, MTList.class, 0);
            // Each event name in the list's items is followed by a newline.
            assertTrue(events.getItems().toString().contains("SETTEXT\n"));
            // Selects SETTEXT as a user would; the text field gives its argument.
            events.mreact("SELECTITEMS", "SETTEXT");
            get(d, MText.class, 0).setText("hello");
            press(d, "OK");
            assertEquals("hello", b.getText());
            // OK sends the event but keeps the dialog open; only Cancel closes it.
            assertFalse(closed(d), "stays open for the next event");
            events.mreact("SELECTITEMS", "HIDE");
            press(d, "OK");
            assertFalse(b.isVisible());
            press(d, "Cancel");
            assertTrue(closed(d));
        });
    }

    @Test
    void connectComponents() throws Exception {
        open("connect.cfg");
        MTButton a = place("a", 40, 40);
        MTButton b = place("b", 150, 40);
        // The events action arms the editor, so the next two clicks pick the source and the target
        // and open the connect dialog.
        host.run(ACTIONS + "wa.Events");
        List<WFDialog> seen = withDialog(() -> {
            click(inner(a), 5, 5);
            // The pause between the clicks lets the editor handle the first before the second
            // arrives.
            pump(() -> false, 300);
            click(inner(b), 5, 5);
        }, d -> {
            // The dialog's labels name the source and the target in the order they were clicked.
            assertEquals("a", get(d, MTLabel.class, 0).getText());
            assertEquals("b", get(d, MTLabel.class, 1).getText());
            get(d, MTList.class, 0).mreact("SELECTITEMS", "CLICKED");
            get(d, MTList.class, 1).mreact("SELECTITEMS", "SETTEXT");
            get(d, MText.class, 0).setText("Hello");
            get(d, MTChoice.class, 0).react(new MAWTEvent(null, "SELECTITEM", "SELECTITEM", "Always"));
            get(d, MTButton.class, 0).react(new MAWTEvent(null, "CLICKED", "CLICKED", null));   // Add
            // The Add button stores the choices of the lists, text and choice as an event of a; OK
            // closes the dialog.
            press(d, "OK");
        });
        // Waits until the dialog's shell is gone before checking a's events.
        pump(() -> !seen.isEmpty() && closed(seen.get(0)), 5000);
        assertEquals(1, seen.size());
        assertEquals(1, a.getEvents().length);
        // Firing a's CLICKED runs the stored SETTEXT on b with the text "Hello".
        a.react(new MAWTEvent(a, "CLICKED", "CLICKED", null));   // at run time
        assertEquals("Hello", b.getText());
    }

    @Test
    void about() throws Exception {
        open("about.cfg");
        List<WFDialog> seen = withDialog(() -> host.run(ACTIONS + "WebfaceAboutAction"), d -> {
            // The labels give the name and the version taken from Scotty.SCOTTYVERSION.
            assertEquals("WebFace", get(d, MTLabel.class, 0).getText());
            assertEquals("Version " + Scotty.SCOTTYVERSION, get(d, MTLabel.class, 1).getText());
            press(d, "OK");
            assertTrue(closed(d));
        });
        assertEquals(1, seen.size());
    }

    @Test
    void notImplementedPlaceholders() throws Exception {
        open("none.cfg");
        // Each of these six action ids is run twice, once closed with OK and once with Cancel.
        String[] ids = {"wa.ComposeDecompose", "WebfaceMoveToLayerAction", "SaveComponentAs", "LoadComponent",
                "WFProperties", "DragSettings"};
        for (String id : ids) {
            for (String button : new String[] {"OK", "Cancel"}) {
                List<WFDialog> seen = withDialog(() -> host.run(ACTIONS + id), d -> {
                    // Each opens the same notimplemented dialog, with a built container.
                    assertEquals("notimplemented", d.modulename);
                    assertNotNull(d.container, id);
                    press(d, button);
                    assertTrue(closed(d), id + " " + button);
                });
                assertEquals(1, seen.size(), id);
            }
        }
    }

    @Test
    void finalizeClosesTheDialogOnly() throws Exception {
        open("final.cfg");
        List<WFDialog> seen = withDialog(() -> host.run(ACTIONS + "WebfaceAboutAction"), d -> {
            // FINALIZE is sent to the dialog's container as a component event, not pressed as a
            // button.
            d.container.react(new MAWTEvent(d.container, "FINALIZE", "FINALIZE", null));
            try {
                // The Consumer cannot throw pump's checked exception, so it is wrapped.
                pump(() -> closed(d), 2000);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            assertTrue(closed(d));
        });
        assertEquals(1, seen.size());
        // The dialog closes while the host's shell stays open.
        assertFalse(host.shell.isDisposed());
    }
}
