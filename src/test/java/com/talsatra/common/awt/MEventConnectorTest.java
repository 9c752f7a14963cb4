package com.talsatra.common.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.List;
import java.awt.event.ActionEvent;
import org.junit.jupiter.api.Test;

class MEventConnectorTest {

    private static void press(MEventConnector mec, String label) {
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
        Dialog d = mec.makeDialog(null, "MEventConnector", false);
        ((List) mec.getComponent(0)).select(0);
        ((List) mec.getComponent(5)).select(0);
        press(mec, "Add");
        press(mec, "Set");
        d.dispose();
        MAWTEvent[] ev = source.getEvents();
        assertEquals(1, ev.length);
        assertEquals(target, ev[0].target);
        assertEquals("CLICKED ---> SETTEXT", ev[0].toString());
    }
}
