/*
 * Extends the typed text field with prefix completion backed by a Completer. Candidates are added
 * one at a time or as an array through addCompletion and ADDCOMPLETION, or replaced wholesale from
 * a sorted string list through setCompletions and SETCOMPLETION. Pressing Ctrl or Alt with Right
 * or NumPad 6 runs completeString on the current text and writes the result back, selecting the
 * added part when several candidates remain.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Completer;
import com.talsatra.common.tnmcore.Tools;

import java.awt.event.KeyEvent;
import java.util.Vector;

public class MTextCompletion extends MText {

    private Completer completer = new Completer();

    /**
     * Set by completeString when more than one candidate came back and read right afterwards by
     * keyPressed; it is not serialized.
     */
    private transient boolean others = false;

    public void addCompletion(Object comp) {
        if (comp == null) {
            return;
        }
        if (comp instanceof String[]) {
            completer.add((String[]) comp);
            return;
        }
        completer.add(comp.toString());
    }

    public void setCompletions(Object obj) {
		if (obj == null) {
            return;
        }
        String dat[] = Tools.stringToArray(obj.toString());
        // Sorts the whole array in place before it is handed to the completer.
        Tools.sortStrings(dat, 0, dat.length - 1);
        completer.initCompletions(dat);
    }

    public String getCompletions() {
        Vector v = completer.getCompletions();
        return Tools.vectorToString(v, "\n");
    }

    /**
     * Returns the completer's result when nextCompletions(100) yields exactly one entry, and the
     * first entry when it yields more. It returns the input unchanged when completeString gives
     * null or the list is null.
     */
    private String completeString(String txt) {
        String ctxt = completer.completeString(txt);
        others = false;
        if (ctxt != null) {
            String all[] = completer.nextCompletions(100);
            if (all == null) {
                return txt;
            }
            if (all.length == 1) {
                return ctxt;
            }
            else {
                others = true;
                return all[0];
            }
        }
        return txt;
    }

    /**
     * Completes the current text when Right or NumPad 6 is pressed together
     * with Ctrl or Alt; all other keys are handled by MText.
     * 
     * @param e
     *            is the KeyEvent.
     */
    public void keyPressed(KeyEvent e) {
        try {
            if ((((e.getKeyCode() == KeyEvent.VK_RIGHT) || (e.getKeyCode() == KeyEvent.VK_NUMPAD6)) && (e.isControlDown() || e.isAltDown()))) {
                String txt = textc.getText();
                if ((txt != null) && (txt.length() > 0)) {
                    String txtcomp = completeString(txt);
                    if (txtcomp != null) {
                        int ol = txt.length();
                        int nl = txtcomp.length();
                        textc.setText(txtcomp);
                        // With several candidates, the appended part from the old to the new
                        // length is selected so the next keystroke replaces it; the end is set
                        // first so the start never lies beyond it.
                        if (others) {
                            textc.setSelectionEnd(nl);
                            textc.setSelectionStart(ol);
                        }
                        else {
                            textc.setCaretPosition(nl);
                        }
                    }
                    e.consume();
                    return;
                }
            }
            super.keyPressed(e);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String[] getReceivableMAWTEvents() {
        String ret[] = new String[] { "ADDCOMPLETION", "SETCOMPLETION" };
        String other[] = super.getReceivableMAWTEvents();
        ret = (String[]) Tools.concatenate(other, ret);
        return ret;
    }

    public void react(MAWTEvent ev) {
        if (ev.eventname.equals("ADDCOMPLETION")) {
            addCompletion(ev.data);
        }
        else if (ev.eventname.equals("SETCOMPLETION")) {
            setCompletions(ev.data);
        }
        else {
            super.react(ev);
            return;
        }
        react(ev, getData());
    }
}
