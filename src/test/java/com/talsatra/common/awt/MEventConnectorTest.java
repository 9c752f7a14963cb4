/*
 * Drives MEventConnector's dialog by selecting list entries and pressing its buttons, then checks
 * the connection it stores on the source component. The first test builds the connector directly.
 * The second starts the example program on its own thread, finds its showing dialog and checks the
 * printed connection. Both rely on the connector's child order: the in-event list at index 0 and
 * the out-event list at index 5.
 */
package com.talsatra.common.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import com.talsatra.example.Example;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.List;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class MEventConnectorTest {

    /**
     * Dispatches an ActionEvent to every Button among the container's direct children whose label
     * matches, so a label that no button carries does nothing.
     */
    private static void press(Container mec, String label) {
        for (Component c : mec.getComponents()) {
            if (c instanceof Button && ((Button) c).getLabel().equals(label)) {
                c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
            }
        }
    }

    @Test
    void addAndSetBindTheChosenEventsFromSourceToTarget() {
        MButton source = new MButton();
        MLabel target = new MLabel();
        MEventConnector mec = new MEventConnector();
        mec.setTarget(target);
        mec.setSource(source);
        mec.setInEvents(new String[] {"CLICKED"});
        mec.setOutEvents(new String[] {"SETTEXT"});
        // makeDialog fills the connector with its lists and buttons, which is why the lists can
        // only be selected after this call.
        Dialog d = mec.makeDialog(null, "MEventConnector", false);
        ((List) mec.getComponent(0)).select(0);
        ((List) mec.getComponent(5)).select(0);
        // Add takes the two selected events into the connector and Set writes them to the source;
        // without Set, getEvents would not hold the pair.
        press(mec, "Add");
        press(mec, "Set");
        d.dispose();
        MAWTEvent[] ev = source.getEvents();
        assertEquals(1, ev.length);
        assertEquals(target, ev[0].target);
        // The expected text is the event's toString form, in-event, arrow, out-event.
        assertEquals("CLICKED ---> SETTEXT", ev[0].toString());
    }

    @Test
    void exampleShowsTheDialogOnTwoComponentsAndPrintsTheirConnection() throws Exception {
        String out = TestTools.stdout(() -> {
            Thread example = new Thread(() -> {
                try {
                    Example.main(new String[] {"eventconnector"});
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            example.start();
            Dialog[] d = new Dialog[1];
            // A one-element array lets the polling lambda hand the found dialog back; until
            // repeats the check until a showing Dialog appears.
            assertTrue(LayoutRun.until(() -> {
                for (Window w : Window.getWindows()) if (w instanceof Dialog && w.isShowing()) d[0] = (Dialog) w;
                return d[0] != null;
            }));
            MEventConnector mec = (MEventConnector) d[0].getComponent(0);
            List in = (List) mec.getComponent(0), target = (List) mec.getComponent(5);
            // Entries are picked by name rather than by index because the example's lists need not
            // start with these events.
            in.select(Arrays.asList(in.getItems()).indexOf("CLICKED"));
            target.select(Arrays.asList(target.getItems()).indexOf("SETTEXT"));
            press(mec, "Add");
            press(mec, "Set");
            // Exit closes the example's dialog so Example.main can print the connection and
            // return; the join is bounded to 10 seconds.
            press(d[0], "Exit");
            example.join(10000);
        });
        assertTrue(out.contains("CLICKED ---> SETTEXT"), out);
    }
}
