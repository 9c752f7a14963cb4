/*
 * Tests components that host further layouts or switch between their children, after LayoutRun has
 * stored and loaded them: a dynamic panel, single and multiple dialogs, two card containers, and
 * border and flow layouts. The inner helper writes a one-label layout file that sub-layouts load
 * by full path or by a name relative to a document base. Dialogs are checked on their real AWT
 * windows, and closing is simulated with WINDOW_CLOSING events. Tabs are clicked with the real
 * mouse, so these tests need a screen.
 */
package com.talsatra.common.awt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MTLabel;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Sub-layouts at run time: DynamicPanel, MDialog, MMultiDialog and the old MCards. */
@Timeout(60)
class DialogsTest {

    /**
     * Writes a new temporary layout holding one label named inner with the text "inside".
     * LayoutRun.store places it in its own root panel, and each call writes a new file.
     */
    static File inner() throws Exception {
        MTLabel label = at(new MTLabel(), "inner", 5, 5, 100, 20);
        label.setText("inside");
        return LayoutRun.store(label);
    }

    @Test
    void dynamicPanelLoadsARelativeLayoutFromTheDocumentBase() throws Exception {
        File file = inner();
        // The document base is the layout's directory as a URI, so the bare file name given to
        // SETSOURCE resolves against it; the property is global and is removed in finally.
        Tools.properties.setProperty("applicationrunner.documentbase", file.getParentFile().toURI().toString());
        DynamicPanel panel = at(new DynamicPanel(), "dyn", 10, 10, 200, 100);
        panel.setURLMode(true);
        MLabel out = at(new MLabel(), "out", 10, 120, 200, 20);
        try (LayoutRun run = new LayoutRun(panel, out)) {
            run.send("dyn", "SETSOURCE", file.getName());
            // The panel's visible component is the root of the loaded sub-layout, and its first
            // child is the inner label. Reading "inside" from it shows that the file was really
            // loaded.
            MContainer content = (MContainer) run.<DynamicPanel>get("dyn").getMVisibleComponent();
            assertEquals("inside", LayoutRun.send(content.getMLayoutComponentAt(0), "GETTEXT", null));
            // GETSOURCE answers the name as it was given, not the resolved location.
            assertEquals(file.getName(), run.send("dyn", "GETSOURCE", null));
        } finally {
            Tools.properties.remove("applicationrunner.documentbase");
        }
    }

    @Test
    void dialogShowsItsLayoutAndSendsWindowClose() throws Exception {
        MDialog dialog = new MDialog();
        dialog.setName("dialog");
        MLabel out = at(new MLabel(), "out", 10, 10, 200, 20);
        // Fixed data lets the label show which of the two dialog events arrived last.
        wire(dialog, "LOADED", out, "SETTEXT", "loaded");
        wire(dialog, "WINDOWCLOSE", out, "SETTEXT", "closed");
        try (LayoutRun run = new LayoutRun(out, dialog)) {
            MDialog d = run.get("dialog");
            run.send("dialog", "SETSOURCE", inner().getPath());
            run.send("dialog", "SHOW", null);
            assertTrue(LayoutRun.until(() -> "loaded".equals(run.text("out"))));
            assertTrue(LayoutRun.until(d.dialog::isShowing)); // LOADED may come before show() returns
            // dispatchEvent runs the window's listeners on this thread, so the label already reads
            // "closed" on the next line without waiting.
            d.dialog.dispatchEvent(new WindowEvent(d.dialog, WindowEvent.WINDOW_CLOSING));
            assertEquals("closed", run.text("out"));
            // HIDE takes effect at once; the check that follows does not poll.
            run.send("dialog", "HIDE", null);
            assertFalse(d.dialog.isShowing());
        }
    }

    @Test
    void multiDialogHidesADialogWhoseWindowIsClosed() throws Exception {
        MMultiDialog multi = new MMultiDialog();
        multi.setName("multi");
        try (LayoutRun run = new LayoutRun(multi)) {
            // Dialogs are kept by name: SETCURRENTDIALOG makes "first" current, and
            // SETDIALOGSOURCE and SHOW then act on it.
            run.send("multi", "SETCURRENTDIALOG", "first");
            run.send("multi", "SETDIALOGSOURCE", inner().getPath());
            run.send("multi", "SHOW", null);
            MMultiDialog m = run.get("multi");
            // dialogTable maps the dialog's name to a listener whose component is the MDialog; its
            // dialog field is the AWT window checked here.
            Window w = ((MDialog) ((MLayoutComponentListener) m.dialogTable.get("first")).getMLayoutComponent()).dialog;
            assertTrue(LayoutRun.until(w::isShowing));
            // Closing the window hides the dialog but keeps it in the table, so a later SHOW can
            // bring back the same window.
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            assertTrue(LayoutRun.until(() -> !w.isShowing()));
            run.send("multi", "SETCURRENTDIALOG", null); // no name: the current dialog stays
            run.send("multi", "SHOW", null);
            assertTrue(LayoutRun.until(w::isShowing));
            run.send("multi", "HIDEALL", null);
            assertTrue(LayoutRun.until(() -> !w.isShowing()));
            // KILLALL comes last and only has to run without error before the run closes.
            run.send("multi", "KILLALL", null);
        }
    }

    @Test
    void cardsShowOneCardAtATime() throws Exception {
        // The cards are added in the order a, b, so the last card added is b.
        MCards cards = at(new MCards(), "cards", 10, 10, 200, 100);
        MLabel a = at(new MLabel(), "a", 0, 0, 200, 100);
        MLabel b = at(new MLabel(), "b", 0, 0, 200, 100);
        cards.addComponent(a);
        cards.addComponent(b);
        try (LayoutRun run = new LayoutRun(cards)) {
            run.send("cards", "SHOWNEXTCARD", null); // from the last card added back to the first
            // The current card is answered as "Card" plus its zero-based index, so a is "Card0".
            assertEquals("Card0", run.send("cards", "GETCURRENTCARDINDEX", null));
            assertTrue(run.<MLabel>get("a").isVisible());
            assertFalse(run.<MLabel>get("b").isVisible());
            run.send("cards", "SHOWCARD", "z"); // no such card: the current one stays
            assertTrue(run.<MLabel>get("a").isVisible());
        }
    }

    @Test
    void cardsShowTheNextCardWhenTheShownOneIsRemoved() throws Exception {
        MCards cards = at(new MCards(), "cards", 10, 10, 200, 100);
        for (String name : new String[] {"a", "b", "c"})
            cards.addComponent(at(new MLabel(), name, 0, 0, 200, 100));
        try (LayoutRun run = new LayoutRun(cards)) {
            MCards c = run.get("cards");
            // With b shown and then removed, two cards remain, and the card after it, c, is shown
            // while a stays hidden.
            run.send("cards", "SHOWCARD", "b");
            c.removeComponent(run.get("b"));
            assertEquals(2, c.getCardCount());
            assertFalse(run.<MLabel>get("a").isVisible());
            assertTrue(run.<MLabel>get("c").isVisible());
        }
    }

    @Test
    void tabbedCardsShowTheClickedTab() throws Exception {
        // The container is taller than its cards; the tab buttons are reached through its buttons
        // field.
        MCards2 cards = at(new MCards2(), "cards", 10, 10, 200, 120);
        cards.addComponent(at(new MLabel(), "a", 0, 0, 200, 100));
        cards.addComponent(at(new MLabel(), "b", 0, 0, 200, 100));
        try (LayoutRun run = new LayoutRun(cards)) {
            // Clicks 5 pixels inside the first tab button with the real mouse.
            LayoutRun.click(run.<MCards2>get("cards").buttons.getComponent(0), 5, 5);
            assertEquals("Card0", run.send("cards", "GETCURRENTCARDINDEX", null));
            assertTrue(run.<MLabel>get("a").isVisible());
            assertFalse(run.<MLabel>get("b").isVisible());
            MCards2 loaded = run.get("cards");
            // Moving card 0 to index 1 puts b first, so the first tab must now show b.
            loaded.moveCard(0, 1);
            MCards2.MCardButton tab = loaded.buttons.getMCardButtonAt(0);
            LayoutRun.click(tab, 5, 5);
            assertTrue(tab.mcomp.isVisible()); // a moved card's tab shows that card
            assertEquals("b", tab.mcomp.getName());
        }
    }

    @Test
    void borderAndFlowLayoutsArrangeAfterALoad() throws Exception {
        com.talsatra.common.vbt.MPanel border = at(new com.talsatra.common.vbt.MPanel(), "border", 10, 10, 200, 100);
        MBorderLayout layout = new MBorderLayout();
        border.setLayout(layout);
        MLabel north = at(new MLabel(), "north", 0, 0, 50, 20);
        border.addComponent(north);
        border.addComponent(at(new MLabel(), "center", 0, 0, 50, 20));
        // The north label is registered with the border layout through its internal AWT component.
        // The center label gets no constraint and fills the space that is left: 0,20 with size 200
        // by 80 below the 20-pixel north strip.
        layout.addLayoutComponent(north.getInternalComponent(), "North");
        com.talsatra.common.vbt.MPanel flow = at(new com.talsatra.common.vbt.MPanel(), "flow", 220, 10, 200, 100);
        // Left-aligned flow with 5-pixel gaps: one sits at 5,5 with width 50, so two starts at 5 +
        // 50 + 5 = 60.
        flow.setLayout(new MFlowLayout("LEFT", 5, 5));
        flow.addComponent(at(new MLabel(), "one", 0, 0, 50, 20));
        flow.addComponent(at(new MLabel(), "two", 0, 0, 50, 20));
        try (LayoutRun run = new LayoutRun(border, flow)) {
            assertEquals(new java.awt.Rectangle(0, 0, 200, 20), run.<MLabel>get("north").getInternalComponent().getBounds());
            assertEquals(new java.awt.Rectangle(0, 20, 200, 80), run.<MLabel>get("center").getInternalComponent().getBounds());
            assertEquals(new java.awt.Point(60, 5), run.<MLabel>get("two").getInternalComponent().getLocation());
        }
    }

    @Test
    void componentMovedInFrontOfAnInvisibleOneKeepsItsPlaceOnScreen() throws Exception {
        com.talsatra.common.vbt.MPanel flow = at(new com.talsatra.common.vbt.MPanel(), "flow", 10, 10, 300, 100);
        flow.setLayout(new MFlowLayout("LEFT", 5, 5));
        flow.addComponent(at(new MLabel(), "one", 0, 0, 50, 20));
        // The memory bean sits between one and two in the container's order but is expected to
        // take no place on screen.
        flow.addComponent(BeanLayout.named(new MemoryBean(), "bean"));
        flow.addComponent(at(new MLabel(), "two", 0, 0, 50, 20));
        flow.addComponent(at(new MLabel(), "three", 0, 0, 50, 20));
        try (LayoutRun run = new LayoutRun(flow)) {
            MContainer f = run.get("flow");
            // Moves three from index 3 to index 1, just after one and in front of the bean. It
            // should then sit at 60,5, where it would be if the bean were not there.
            f.moveComponentTo(3, 1);
            ((java.awt.Container) f.getInternalComponent()).validate();
            assertEquals(new java.awt.Point(60, 5), run.<MLabel>get("three").getInternalComponent().getLocation());
        }
    }
}
