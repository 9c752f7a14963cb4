/*
 * Puts a choice, an MList, an MTList, an icon list and a combo box into one shared layout; the
 * first four all send ITEMSELECTED to the single label "out", so each test checks the latest text
 * it holds. Tests fill items with SETITEMS, select by event or by a synthetic click or menu
 * action, and read back the item sent or returned. Two tests build their own unlaid components to
 * check removal from an empty choice and sorting by column, and the combo is read through its own
 * text.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The MT* choices, lists and the combo box in a stored and reloaded layout. */
@Timeout(60)
class VbtListsTest {

    static LayoutRun run;

    @BeforeAll
    static void layout() throws Exception {
        MTLabel out = at(new MTLabel(), "out", 10, 10, 200, 20);
        MTChoice choice = at(new MTChoice(), "choice", 10, 40, 120, 25);
        // Every selection widget writes to the same label, so a test's assertion only holds
        // because each test makes its own selection right before it reads.
        wire(choice, "ITEMSELECTED", out, "SETTEXT");
        MList list = at(new MList(), "list", 10, 70, 120, 90);
        wire(list, "ITEMSELECTED", out, "SETTEXT");
        MTList mtlist = at(new MTList(), "mtlist", 220, 10, 150, 120);
        wire(mtlist, "ITEMSELECTED", out, "SETTEXT");
        MTIconList icons = at(new MTIconList(), "icons", 380, 10, 150, 120);
        wire(icons, "ITEMSELECTED", out, "SETTEXT");
        MTComboBox combo = at(new MTComboBox(), "combo", 220, 140, 150, 25);
        run = new LayoutRun(out, choice, list, mtlist, icons, combo);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    @Test
    void choiceSendsThePickedItem() throws Exception {
        MTChoice c = run.get("choice");
        // With a default, the first line "green" is the default and the rest, red, green and blue,
        // are the items; that is why menu item 2 is blue and the first item is red.
        run.send("choice", "SETITEMSWITHDEFAULT", "green\nred\ngreen\nblue");
        assertEquals("green", run.send("choice", "GETSELECTEDITEM", null));
        MenuItem blue = c.pm.getItem(2);
        // Dispatching the action straight to the menu item stands in for picking it from the open
        // pop-up menu.
        blue.dispatchEvent(new ActionEvent(blue, ActionEvent.ACTION_PERFORMED, "blue"));
        assertEquals("blue", run.text("out"));
        run.send("choice", "SELECTITEMWITHINDEX", "-3"); // out of range: the first item
        assertEquals("red", run.send("choice", "GETSELECTEDITEM", null));
    }

    @Test
    void listSendsTheClickedItem() throws Exception {
        MList l = run.get("list");
        run.send("list", "SETITEMS", "one\ntwo\nthree");
        LayoutRun.idle();
        // The y offset grows with the list's font size; the test expects it to land on the second
        // item, "two".
        LayoutRun.click(l.getInternalComponent(), 30, 6 + l.getInternalComponent().getFont().getSize() + 8);
        assertEquals("two", run.text("out"));
        // SELECTITEM is expected to match "THREE" to the item "three" regardless of case and to
        // return the stored spelling.
        assertEquals("three", run.send("list", "SELECTITEM", "THREE"));
    }

    @Test
    void mtListSelectionIsSent() throws Exception {
        run.send("mtlist", "SETITEMS", "alpha\nbeta\ngamma");
        run.send("mtlist", "SELECTITEMS", "beta");
        assertEquals("beta", run.text("out"));
        // The selection read back is the single item "beta".
        assertEquals("beta", run.send("mtlist", "GETSELECTEDITEMSWITHINDEX", null));
        run.send("mtlist", "SELECTITEMS", "delta"); // not in the list: the selection stays
        assertEquals("beta", run.send("mtlist", "GETSELECTEDITEMSWITHINDEX", null));
    }

    @Test
    void iconListSelectionIsSent() throws Exception {
        run.send("icons", "SETITEMS", "one\ntwo");
        run.send("icons", "SELECTITEMS", "two");
        assertEquals("two", run.text("out"));
    }

    @Test
    void choiceWithNoSelectionTakesARemove() throws Exception {
        MTChoice empty = new MTChoice();
        // A fresh choice outside the layout, with no items and no selection.
        LayoutRun.send(empty, "REMOVEITEM(S)", null); // nothing selected: nothing removed
        assertEquals("", LayoutRun.send(empty, "GETITEMS", null));
    }

    @Test
    void firstTitleClickSortsTheListAscending() throws Exception {
        MTList list = new MTList();
        MTListIntern intern = (MTListIntern) list.getInternalComponent();
        // One column of width 100 is set before the items, so column 0 exists to sort by.
        intern.setCellWidths(new int[] {100});
        LayoutRun.send(list, "SETITEMS", "beta\ngamma\nalpha");
        // Sorting column 0 of beta, gamma and alpha gives them in ascending order.
        intern.doSort(0); // what a click on the first title does
        assertEquals("alpha\nbeta\ngamma", LayoutRun.send(list, "GETITEMS", null));
        LayoutRun.send(list, "SETITEMS", "two\none\nthree"); // new rows are not sorted yet
        intern.doSort(0);
        // After new items, one more sort on column 0 must again give ascending order, "one three
        // two", not a reversal of the previous direction.
        assertEquals("one\nthree\ntwo", LayoutRun.send(list, "GETITEMS", null));
    }

    @Test
    void comboListKeepsTheBoxWidthWhenItsHeightIsSet() throws Exception {
        MTComboBox combo = run.get("combo");
        combo.setListHeight(120);
        // Only the width is compared: a new list height must leave the list exactly as wide as the
        // box.
        assertEquals(combo.getSize().width, combo.getListComponent().getSize().width);
    }

    @Test
    void comboShowsTheSelectedItem() throws Exception {
        run.send("combo", "SETITEMS", "north\nsouth");
        run.send("combo", "SELECTITEMS", "south");
        // The combo's own text shows the selected item.
        assertEquals("south", run.text("combo"));
        run.send("combo", "SHOWPOPUPLIST", null); // the pop-up list draws its items
        Component list = run.<MTComboBox>get("combo").getListComponent().getInternalComponent();
        // Any pixel in the list's foreground colour counts as drawn item text; until waits for the
        // pop-up to show and paint.
        assertTrue(LayoutRun.until(() -> list.isShowing() && LayoutRun.pixels(list, list.getForeground()) > 0));
    }
}
