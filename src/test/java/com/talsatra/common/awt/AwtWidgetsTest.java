/*
 * Places the widgets once into a shared LayoutRun in @BeforeAll, and most are wired so that what
 * they send becomes the text of the "out" label. The tests drive the real AWT components with
 * dispatched events, mouse clicks or keystrokes from the shared robot, then read "out" or send GET
 * events. The label and the widgets' contents are shared by all tests, which is why each test sets
 * the values it checks itself. The two image checkboxes are joined to the group before the run is
 * built.
 */
package com.talsatra.common.awt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.List;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The older M* widgets in a stored and reloaded layout: buttons, labels, texts, lists, choices, scroll bars. */
@Timeout(60)
class AwtWidgetsTest {

    static LayoutRun run;

    @BeforeAll
    static void layout() throws Exception {
        MLabel out = at(new MLabel(), "out", 10, 10, 200, 20);
        MButton button = at(new MButton(), "button", 10, 40, 80, 25);
        button.setText("Go");
        wire(button, "CLICKED", out, "SETTEXT");
        MText text = at(new MText(), "text", 10, 70, 120, 25);
        wire(text, "SENDTEXT", out, "SETTEXT");
        MCheckbox check = at(new MCheckbox(), "check", 10, 100, 120, 25);
        wire(check, "STATECHANGED", out, "SETTEXT");
        MChoice choice = at(new MChoice(), "choice", 220, 10, 120, 25);
        wire(choice, "ITEMSELECTED", out, "SETTEXT");
        MList list = at(new MList(), "list", 220, 40, 120, 80);
        wire(list, "ITEMSELECTED", out, "SETTEXT");
        MScrollbar bar = at(new MScrollbar(), "bar", 220, 130, 120, 20);
        // Only a horizontal bar takes the ADJUSTMENT event sent in the scroll-bar test.
        bar.setVertical(false);
        wire(bar, "SENDVALUE", out, "SETTEXT");
        MTextCompletion complete = at(new MTextCompletion(), "complete", 350, 10, 120, 25);
        MButtonWithImage imageButton = at(new MButtonWithImage(), "imageButton", 350, 40, 80, 25);
        wire(imageButton, "CLICKED", out, "SETTEXT");
        MTextWithImage imageText = at(new MTextWithImage(), "imageText", 350, 70, 120, 25);
        wire(imageText, "SENDTEXT", out, "SETTEXT");
        MCheckboxGroup group = at(new MCheckboxGroup(), "group", 350, 100, 80, 25);
        MCheckboxWithImage c1 = at(new MCheckboxWithImage(), "c1", 350, 130, 80, 25);
        MCheckboxWithImage c2 = at(new MCheckboxWithImage(), "c2", 350, 160, 80, 25);
        // Both checkboxes receive the group through SETGROUP, which is what lets SELECTSLAVE
        // switch between them later.
        wire(group, "SENDGROUP", c1, "SETGROUP");
        wire(group, "SENDGROUP", c2, "SETGROUP");
        // Fires SENDGROUP once by hand, so the two wired checkboxes receive the group before the
        // layout is built.
        group.react(new MAWTEvent(group, "SENDGROUP", "SENDGROUP", null));
        run = new LayoutRun(out, button, text, check, choice, list, bar, complete, imageButton, imageText, group, c1, c2);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    @Test
    void buttonClickSetsLabel() throws Exception {
        MButton b = (MButton) run.get("button");
        // The first event's data is replaced by "pressed" and used always. BeanLayout's
        // USE_IF_NEEDED, by contrast, applies extra data only when the event has none.
        b.getEvents()[0].extradata = "pressed";
        b.getEvents()[0].extradatamodi = MAWTEvent.USE_ALWAYS;
        LayoutRun.click(b.getInternalComponent(), 20, 10);
        assertEquals("pressed", run.text("out"));
    }

    @Test
    void textSendsOnEnterAndKeepsItsType() throws Exception {
        MText t = (MText) run.get("text");
        run.send("text", "SETTEXT", "hello");
        // The Enter key press is dispatched straight to the text field, with no focus or robot
        // involved.
        t.textc.dispatchEvent(new KeyEvent(t.textc, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals("hello", run.text("out"));
        run.send("text", "SETTYPE", "INTEGER");
        // Under the INTEGER type "12x" is rejected as a whole, so the field empties and GETTEXT
        // answers null.
        run.send("text", "SETTEXT", "12x"); // not a number: the field empties
        assertNull(run.send("text", "GETTEXT", null));
        run.send("text", "SETTEXT", "789"); // typed keys: the x is refused, the 0 goes in
        // The click at x 100 focuses the field at the end of "789". The robot's x is then refused
        // and its 0 appended.
        LayoutRun.click(t.textc, 100, 10);
        for (int key : new int[] {KeyEvent.VK_X, KeyEvent.VK_0}) {
            LayoutRun.robot().keyPress(key);
            LayoutRun.robot().keyRelease(key);
        }
        LayoutRun.until(() -> t.textc.getText().contains("0"));
        // "7890" is answered as the Integer 7890 because of the INTEGER type.
        assertEquals(7890, run.send("text", "GETTEXT", null));
        run.send("text", "CLEARTEXT", null);
        run.send("text", "APPENDTEXT", "5"); // to an empty number field
        // Appending "5" to the emptied number field must give the Integer 5.
        assertEquals(5, run.send("text", "GETTEXT", null));
    }

    @Test
    void checkboxStateIsSent() {
        run.send("check", "SETSTATE", Boolean.TRUE);
        // SETSTATE makes the checkbox send STATECHANGED, and its text "true" arrives in the label.
        assertEquals("true", run.text("out"));
        assertEquals(Boolean.TRUE, run.send("check", "GETSTATE", null));
    }

    @Test
    void choiceSendsThePickedItem() throws Exception {
        MChoice c = (MChoice) run.get("choice");
        run.send("choice", "SETITEMS", "red\ngreen\nblue");
        // The items live in the private PopupMenu field pm, which findItem reads by reflection. It
        // answers null when no label matches.
        MenuItem item = findItem(c, "green");
        // Dispatching the action to the menu item is expected to select green and send
        // ITEMSELECTED.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "green"));
        LayoutRun.idle();
        assertEquals("green", run.text("out"));
        assertEquals("green", run.send("choice", "GETSELECTEDITEM", null));
        run.send("choice", "SETITEMSWITHDEFAULT", "blue\nblue"); // the default, then the one item
        assertEquals("blue", run.send("choice", "GETITEMS", null));
    }

    private static MenuItem findItem(MChoice c, String label) throws Exception {
        java.lang.reflect.Field f = MChoice.class.getDeclaredField("pm");
        f.setAccessible(true);
        PopupMenu pm = (PopupMenu) f.get(c);
        for (int i = 0; i < pm.getItemCount(); i++) if (pm.getItem(i).getLabel().equals(label)) return pm.getItem(i);
        return null;
    }

    @Test
    void listSelectionByMouseIsSent() throws Exception {
        MList l = (MList) run.get("list");
        run.send("list", "SETITEMS", "one\ntwo\nthree");
        LayoutRun.idle();
        List awt = (List) l.getInternalComponent();
        // The y offset of 6 plus the font size plus 8 aims past the first row into the second,
        // "two".
        LayoutRun.click(awt, 30, 6 + awt.getFont().getSize() + 8);
        assertEquals("two", run.text("out"));
        // SELECTITEM matches "THREE" regardless of case and answers the item as it is stored.
        assertEquals("three", run.send("list", "SELECTITEM", "THREE"));
    }

    @Test
    void scrollbarSendsItsValue() throws Exception {
        Scrollbar s = (Scrollbar) run.<MScrollbar>get("bar").getInternalComponent();
        run.send("bar", "SETVALUE", "40");
        // The adjustment event carries 40, and the bar sends it as the string "40".
        s.dispatchEvent(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 40));
        assertEquals("40", run.text("out"));
        run.send("bar", "SETVALUE", "many"); // not a number: the value stays
        // After the rejected "many", GETVALUE still answers the Integer 40.
        assertEquals(40, run.send("bar", "GETVALUE", null));
    }

    @Test
    void textCompletionCompletesOnCtrlRight() throws Exception {
        MTextCompletion t = run.get("complete");
        // The completions are given as newline-separated words, and ADDCOMPLETION adds one more.
        run.send("complete", "SETCOMPLETION", "banana\napple");
        run.send("complete", "ADDCOMPLETION", "cherry");
        run.send("complete", "SETTEXT", "ban");
        // Ctrl and Right are dispatched to the field, so "ban" completes to "banana", the only
        // candidate with that prefix.
        t.textc.dispatchEvent(new KeyEvent(t.textc, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        assertEquals("banana", run.text("complete"));
        run.send("complete", "SETTEXT", "kiwi"); // no completion: stays
        t.textc.dispatchEvent(new KeyEvent(t.textc, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        assertEquals("kiwi", run.text("complete"));
    }

    @Test
    void imageButtonAndImageTextSend() throws Exception {
        MButtonWithImage b = run.get("imageButton");
        // As with the plain button, the first event's data is set and marked to be used always.
        b.getEvents()[0].extradata = "image pressed";
        b.getEvents()[0].extradatamodi = MAWTEvent.USE_ALWAYS;
        LayoutRun.click(b.getInternalComponent(), 10, 10);
        assertEquals("image pressed", run.text("out"));
        run.send("imageText", "SETTEXT", "typed");
        java.awt.Component c = run.<MTextWithImage>get("imageText").getInternalComponent();
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals("typed", run.text("out"));
    }

    @Test
    void checkboxGroupKeepsOneSelected() throws Exception {
        run.send("c1", "SETSTATE", Boolean.TRUE);
        // Selecting c2 through the group must clear c1, which the test set a line earlier.
        run.send("group", "SELECTSLAVE", "c2");
        assertEquals(Boolean.TRUE, run.send("c2", "GETSTATE", null));
        assertEquals(Boolean.FALSE, run.send("c1", "GETSTATE", null));
        // An unknown member name must leave c2 selected.
        run.send("group", "SELECTSLAVE", "nobody"); // no such member: unchanged
        assertEquals(Boolean.TRUE, run.send("c2", "GETSTATE", null));
    }
}
