/*
 * Builds one shared layout of widgets that each send an event to a label, so each test acts on a
 * widget and then reads the label or queries the widget. Buttons, text fields, radio buttons and
 * check boxes are driven by synthetic key and mouse events; the progress bar, clock and ticker run
 * on their own and are awaited with until. The check-box group is linked to its two members by
 * firing SENDGROUP once during setup, before the LayoutRun starts. A few tests build their own
 * components outside the layout to check a clock thread ending and a single group query.
 */
package com.talsatra.common.vbt;

import static com.talsatra.common.awt.LayoutRun.at;
import static com.talsatra.common.awt.LayoutRun.wire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import com.talsatra.common.awt.MAWTEvent;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The MT* widgets in a stored and reloaded layout: buttons, labels, texts, check boxes, short cuts, progress, clock. */
@Timeout(60)
class VbtWidgetsTest {

    static LayoutRun run;

    @BeforeAll
    static void layout() throws Exception {
        MTLabel out = at(new MTLabel(), "out", 10, 10, 200, 20);
        MTButton button = at(new MTButton(), "button", 10, 40, 80, 25);
        // The fifth argument is a fixed text, so a click writes "pressed" rather than any data
        // from the event.
        wire(button, "CLICKED", out, "SETTEXT", "pressed");
        MTText text = at(new MTText(), "text", 10, 70, 120, 25);
        wire(text, "SENDTEXT", out, "SETTEXT");
        MTCheckboxRadio r1 = at(new MTCheckboxRadio(), "r1", 10, 100, 80, 25);
        MTCheckboxRadio r2 = at(new MTCheckboxRadio(), "r2", 100, 100, 80, 25);
        r1.setGroupName("g");
        // The same group name links the two radio buttons; only r2 reports STATECHANGED to "out".
        r2.setGroupName("g");
        wire(r2, "STATECHANGED", out, "SETTEXT");
        MTShortCutText keys = at(new MTShortCutText(), "keys", 10, 130, 120, 25);
        wire(keys, "SHORTCUTMADE", out, "SETTEXT");
        ProgressBar bar = at(new ProgressBar(), "bar", 220, 10, 150, 20);
        MTLabel ready = at(new MTLabel(), "ready", 220, 40, 150, 20);
        wire(bar, "READY", ready, "SETTEXT", "done");
        MTClock clock = at(new MTClock(), "clock", 220, 70, 150, 30);
        MTLabel alarm = at(new MTLabel(), "alarm", 220, 110, 150, 20);
        wire(clock, "SENDALARM", alarm, "SETTEXT");
        MTCheckboxGroup group = at(new MTCheckboxGroup(), "group", 380, 10, 80, 25);
        MTCheckbox c1 = at(new MTCheckbox(), "c1", 380, 40, 80, 25);
        MTCheckbox c2 = at(new MTCheckbox(), "c2", 380, 70, 80, 25);
        wire(group, "SENDGROUP", c1, "SETGROUP");
        wire(group, "SENDGROUP", c2, "SETGROUP");
        // Fires SENDGROUP once, so both wired check boxes receive the group through SETGROUP
        // before the layout runs.
        group.react(new MAWTEvent(group, "SENDGROUP", "SENDGROUP", null));
        wire(c1, "SELECTED", out, "SETTEXT", "c1 selected");
        MTTextArea area = at(new MTTextArea(), "area", 380, 100, 150, 80);
        MTLabel changed = at(new MTLabel(), "changed", 380, 190, 150, 20);
        wire(area, "CHANGED", changed, "SETTEXT");
        MTicker ticker = at(new MTicker(), "ticker", 10, 170, 200, 25);
        run = new LayoutRun(out, button, text, r1, r2, keys, bar, ready, clock, alarm, group, c1, c2, area, changed, ticker);
    }

    @AfterAll
    static void close() {
        run.close();
    }

    @Test
    void buttonClickSetsLabel() throws Exception {
        // Position (20,10) lies inside the 80 by 25 button.
        LayoutRun.click(run.<MTButton>get("button").getInternalComponent(), 20, 10);
        assertEquals("pressed", run.text("out"));
    }

    @Test
    void textSendsOnEnter() throws Exception {
        run.send("text", "SETTEXT", "hello");
        Component c = run.<MTText>get("text").getInternalComponent();
        // dispatchEvent delivers the key synchronously, so the label can be checked right after
        // without waiting.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        assertEquals("hello", run.text("out"));
    }

    @Test
    void radioClickSelectsOneOfTheGroup() throws Exception {
        run.send("r1", "SETSTATE", "1");
        LayoutRun.click(run.<MTCheckboxRadio>get("r2").getInternalComponent(), 10, 10);
        // r2's STATECHANGED sends its new state, "true".
        assertEquals("true", run.text("out"));
        assertEquals(Boolean.FALSE, run.send("r1", "GETSTATE", null));
        // Asked of r1, GETSELECTEDNAME answers r2, the selected member of their shared group.
        assertEquals("r2", run.send("r1", "GETSELECTEDNAME", null));
        run.send("r2", "SETSTATE", "maybe"); // neither 0/1 nor true/false: deselects
        assertEquals("0", run.send("r2", "GETSTATEASINTEGER", null));
    }

    @Test
    void shortCutTextSendsTheKeys() throws Exception {
        Component c = run.<MTShortCutText>get("keys").getInternalComponent();
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_S, 's'));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_S, 's'));
        // The expected text is the modifier mask, a space and the key code: CTRL_MASK 2 and VK_S
        // 83 give "2 83".
        assertEquals(InputEvent.CTRL_MASK + " " + KeyEvent.VK_S, run.text("out"));
    }

    @Test
    void progressBarRunsToReady() throws Exception {
        // The value is not numeric, so the actual value is left as it was.
        run.send("bar", "SETACTUAL", "a lot"); // not a number: only logged
        run.send("bar", "SETMAXVALUE", "1");
        // Quarter steps are exact in binary floating point, so adding them reaches 1.0 with no
        // rounding, which the exact comparison below needs.
        run.send("bar", "SETINCREMENT", "0.25");
        run.send("bar", "START", null);
        assertTrue(LayoutRun.until(() -> "done".equals(run.text("ready"))));
        // GETACTUAL answers a Double, which is why it is compared with 1.0 and not with "1".
        assertEquals(1.0, run.send("bar", "GETACTUAL", null));
    }

    @Test
    void clockSendsItsAlarm() throws Exception {
        MTClock clock = run.get("clock");
        run.send("clock", "SETALARM", "twelve"); // bad format: only a warning
        // Setting the alarm field directly to 300 ms ahead avoids the string format that SETALARM
        // rejected.
        clock.alarm = System.currentTimeMillis() + 300;
        // The alarm text is only checked for a time of hours and minutes, not for a particular
        // clock time.
        assertTrue(LayoutRun.until(() -> run.text("alarm").matches(".*\\d\\d:\\d\\d.*")));
    }

    @Test
    void clockThreadEndsWhenTheClockIsFinalized() throws Exception {
        MTClock clock = at(new MTClock(), "c", 0, 0, 150, 30);
        // This clock is outside the running layout, so font and colours are set by hand and paint
        // draws into an offscreen image's Graphics.
        clock.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        clock.setBackground(java.awt.Color.white);
        clock.setForeground(java.awt.Color.black);
        clock.paint(new BufferedImage(150, 30, BufferedImage.TYPE_INT_RGB).getGraphics());
        // The test relies on runner being set once paint has run.
        Thread t = clock.runner;
        clock.finalizeComponent();
        // The join waits at most two seconds, so a thread that keeps running fails the assertion
        // rather than hanging the test.
        t.join(2000);
        assertFalse(t.isAlive());
    }

    @Test
    void checkboxGroupSendsAQueryOnce() throws Exception {
        // A one-element array, because the anonymous class can only capture effectively final
        // locals but must count.
        int[] sent = {0};
        MTLabel counter = new MTLabel() {
            public void react(MAWTEvent ev) {
                if (ev.eventname.equals("COUNT")) sent[0]++;
                else super.react(ev);
            }
        };
        MTCheckboxGroup group = new MTCheckboxGroup();
        wire(group, "GETSTATE", counter, "COUNT");
        LayoutRun.send(group, "GETSTATE", null);
        // Exactly one COUNT event must arrive for one GETSTATE query.
        assertEquals(1, sent[0]);
    }

    @Test
    void checkboxGroupKeepsOneSelected() throws Exception {
        // c2 is selected first, so clicking c1 must deselect it.
        run.send("c2", "SETSTATE", "true");
        LayoutRun.click(run.<MTCheckbox>get("c1").getInternalComponent(), 10, 10);
        assertEquals("c1 selected", run.text("out"));
        assertEquals(Boolean.FALSE, run.send("c2", "GETSTATE", null));
        assertEquals("c1", run.send("group", "GETSELECTEDSLAVE", null));
        // The unknown member name leaves c1 selected.
        run.send("group", "SELECTSLAVE", "nobody"); // no such member: unchanged
        assertEquals(Boolean.TRUE, run.send("c1", "GETSTATE", null));
    }

    @Test
    void textAreaTakesTypedTextAndSendsChanges() throws Exception {
        Component c = run.<MTTextArea>get("area").getInternalComponent();
        run.send("area", "SETTEXT", "first");
        // APPEND adds after the existing text, giving "first" and "second" on two lines.
        run.send("area", "APPEND", "\nsecond");
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'x'));
        // The typed character is what inserts 'x'; the test expects it at the end, after "second".
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
        assertEquals("first\nsecondx", run.send("area", "GETTEXT", null));
        // CHANGED carries the whole new text of the area, not only the typed character.
        assertEquals("first\nsecondx", run.text("changed"));
    }

    @Test
    void tickerRunsItsText() throws Exception {
        MTicker t = run.get("ticker");
        run.send("ticker", "SETTEXT", "News");
        run.send("ticker", "START", null);
        // START and STOP are checked through isRunning right after each send.
        assertTrue(t.isRunning());
        run.send("ticker", "STOP", null);
        assertTrue(!t.isRunning());
    }
}
