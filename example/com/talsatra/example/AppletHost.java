/*
 * Stands in for a browser's applet host, which JDK 17 no longer has: a frame holds the MApplet, the
 * project's own MAppletSimulator is its stub and context, and the page's parameters come as
 * name=value arguments (documents and status lines are logged). Closing the frame stops and
 * destroys the applet; run from the command line, that also ends the program.
 */
package com.talsatra.example;

import com.talsatra.common.awt.MApplet;
import com.talsatra.common.awt.MAppletSimulator;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletHost {

    public static void main(String[] params) {
        show(params).addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                System.exit(0);
            }
        });
    }

    public static Frame show(String[] params) {
        MAppletSimulator page = new MAppletSimulator();
        for (String p : params) {
            int i = p.indexOf('=');
            if (i > 0) page.setParameter(p.substring(0, i), p.substring(i + 1));
        }
        MApplet applet = new MApplet();
        applet.setStub(page);
        Frame frame = new Frame("MApplet");
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                applet.stop();
                applet.destroy();
                frame.dispose();
            }
        });
        applet.init();
        applet.setPreferredSize(applet.getSize());
        frame.pack();
        frame.setVisible(true);
        applet.start();
        return frame;
    }
}
