/*
 * The README's one short example. It does the part of the hosts that cannot run here (each part
 * says which host it stands in for) and shows the library calls, and no more. Start a part with
 *   java -cp target/classes:$(cat target/classpath.txt) com.talsatra.example.Example <part> [args]
 */
package com.talsatra.example;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MEventConnector;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.common.vbt.MTLabel;

public class Example {

    public static void main(String[] args) throws Exception {
        String part = (args.length > 0) ? args[0] : "";
        switch (part) {
            case "applet":
                AppletHost.main(java.util.Arrays.copyOfRange(args, 1, args.length));
                break;
            case "webface":   // the Eclipse workbench's part: Example webface FILE.cfg [action ids]
                WebFaceHost.main(java.util.Arrays.copyOfRange(args, 1, args.length));
                break;
            case "tnmcore":
                TnmcoreExample.run(args);
                break;
            case "eventconnector":
                eventConnector();
                break;
            default:
                System.err.println("usage: Example <part> [args]");
        }
    }

    /**
     * The caller's part of MEventConnector, a dialog for other programs: two components, the
     * connector on them with their events, the dialog shown; when it closes, the source's
     * connections are printed.
     */
    static void eventConnector() {
        MTButton button = new MTButton();
        MTLabel label = new MTLabel();
        MEventConnector mec = new MEventConnector();
        mec.setTarget(label);   // first: setSource lists the source's connections to this target
        mec.setSource(button);
        mec.setInEvents(button.getReceivableMAWTEvents());
        mec.setOutEvents(label.getReceivableMAWTEvents());
        mec.makeDialog(null, "MEventConnector", true).setVisible(true);   // modal: returns when Exit closes it
        MAWTEvent[] events = button.getEvents();
        for (int i = 0; events != null && i < events.length; i++) {
            System.out.println(events[i]);
        }
    }
}
