/*
 * Runs the applet host on the layout written by MApplicationRunnerTest.storeLayout and checks what
 * the applet does with its parameters. The first test passes file URLs for the content, theme and
 * dictionary plus a tnm log URL, then checks the lines logged to the captured System.err. The
 * second test serves the layout from a local HTTP server that holds back its reply until a focus
 * event has reached the applet.
 */
package com.talsatra.common.awt;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.tnmcore.URLPrintWriter;
import com.sun.net.httpserver.HttpServer;
import com.talsatra.example.AppletHost;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class MAppletTest {

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void appletLoadsItsContentAndLogsToTheTnmLogServlet(@TempDir Path dir) throws Exception {
        MApplicationRunnerTest.storeLayout(dir);
        StringBuilder longText = new StringBuilder();
        // Seed 1 gives the same 3000 letters on every run. The parameter is checked to come
        // through whole on one log line.
        Random random = new Random(1);
        while (longText.length() < 3000) longText.append((char) ('a' + random.nextInt(26)));
        // Registers the package that holds the handler for the tnm: protocol used by logurl.
        System.setProperty("java.protocol.handler.pkgs", "com.talsatra.common.net");
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // The theme and dictionary values begin with the two mode letters used by writeTable
            // and readTable: "u t" is plain text, "p b" is packed binary. The icon definition
            // names a file that does not exist, so the applet logs that it can't load icons.
            Frame frame = AppletHost.show(new String[] {"content=" + dir.resolve("app.conf").toUri(),
                "thema=u t " + dir.resolve("theme.txt").toUri(), "dictionary=p b " + dir.resolve("dict.dct").toUri(),
                "icondefinition=missing.prop", "logurl=tnm://local/mlogservlet", "PARAM_0=" + longText,
                "width=300", "height=120"});
            // The yellow theme background is printed as #ffff00, the last of the ACTUALIZE lines,
            // so the lines before it are in the log by then.
            String out = TestTools.await(log::toString, "#ffff00", 40);
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            // Closing the frame makes the layout run FINALIZE, which prints "finalized".
            out = TestTools.await(log::toString, "finalized", 10);
            assertSame(URLPrintWriter.class, Tools.output.getClass());
            assertTrue(out.contains("Can't load icons from"), out);
            // Hallo is the dictionary's translation of the label's tool tip "Hello".
            assertTrue(out.contains("]: " + longText + "\n") && out.contains("]: Hallo\n") && out.contains("]: #ffff00\n")
                && out.contains("]: finalized\n"), out);
        } finally {
            // Tools.output and System.err are global and are restored for the tests that follow.
            Tools.output = null;
            System.setErr(err);
        }
    }

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void appletShowsItsContentWhenFocusComesBeforeTheData(@TempDir Path dir) throws Exception {
        MApplicationRunnerTest.storeLayout(dir);
        CountDownLatch focused = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back for the content URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", x -> {
            // The reply waits until the focus event has been sent, so the focus always comes
            // before the layout data.
            try { focused.await(); } catch (InterruptedException e) { }
            byte[] conf = Files.readAllBytes(dir.resolve("app.conf"));
            x.sendResponseHeaders(200, conf.length);
            x.getResponseBody().write(conf);
            x.close();
        });
        server.start();
        try {
            Frame frame = AppletHost.show(new String[] {"content=http://localhost:" + server.getAddress().getPort() + "/app.conf",
                "width=300", "height=120"});
            Container applet = (Container) frame.getComponent(0);
            // The focus event is dispatched on the AWT event thread, and the call waits until it
            // has been handled.
            EventQueue.invokeAndWait(() -> applet.dispatchEvent(new FocusEvent(applet, FocusEvent.FOCUS_GAINED)));
            focused.countDown();
            // The waiting canvas must give way to one child, the loaded content.
            assertTrue(LayoutRun.until(() -> applet.getComponentCount() == 1 && !(applet.getComponent(0) instanceof MWaitingCanvas)));
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } finally {
            server.stop(0);
        }
    }
}
