/*
 * Stores two layouts as configurations and runs MConsoleApplication on them in a separate JVM. The
 * root layout prints its first argument, sends "ping" through an MCommunicator to the servlet
 * layout stored under cfg/app.cfg and to a servlet name without one, then finishes with code 3.
 * The test reads the printed lines from out.txt and checks the exit code. A second run with a
 * missing configuration must exit with 1.
 */
package com.talsatra.common.ibt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.net.MCommunicator;
import com.talsatra.common.tnmcore.Configuration;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class MConsoleApplicationTest {

    /**
     * Extra data is always used when given and never when null, so events without data keep their
     * normal payload.
     */
    static MAWTEvent event(MLayoutComponent target, String in, String out, Object extradata) {
        MAWTEvent ev = new MAWTEvent(target, in, out, null);
        ev.extradata = extradata;
        ev.extradatamodi = (extradata == null) ? MAWTEvent.USE_NEVER : MAWTEvent.USE_ALWAYS;
        return ev;
    }

    static void store(MSContainer root, Path file, Hashtable<Object, Object> events) {
        Configuration conf = new Configuration();
        conf.put("RawLayout", root);
        if (events != null) conf.put("Events", events);
        conf.storeConfiguration(file.toString());
    }

    @Test
    @Timeout(60)
    void mainRunsInvisibleBeansThatCallATnmServlet(@TempDir Path dir) throws Exception {
        MSContainer servlet = new MSContainer();
        // The servlet layout answers ACTUALIZE with FINALIZE carrying "pong", the reply the root
        // prints.
        servlet.setEvents(new MAWTEvent[] {event(servlet, "ACTUALIZE", "FINALIZE", "pong")});
        Files.createDirectories(dir.resolve("cfg"));
        store(servlet, dir.resolve("cfg/app.cfg"), null);

        MSContainer root = new MSContainer();
        root.setUserEvents("PARAM_1");
        MCommunicator communicator = new MCommunicator();
        // The tnm URL needs the protocol handler package passed to the JVM below.
        communicator.setURL("tnm://local/mservlet");
        // "app" matches the stored cfg/app.cfg; "nosuch" has no configuration and produces the
        // error line.
        communicator.setServletEvents("app\nnosuch");
        // the child's connections only in the table under Events, by source component, as the builder stores them
        Hashtable<Object, Object> events = new Hashtable<>();
        events.put(communicator, new MAWTEvent[] {event(root, "app.ok", "INFOPRINT", null),
            event(root, "nosuch.ok", "ERRORPRINT", null)});
        root.addComponent(communicator);
        // PARAM_1 carries the first program argument, "hello", to INFOPRINT; the last ACTUALIZE
        // event finishes with "3", which becomes the exit code.
        root.setEvents(new MAWTEvent[] {event(root, "PARAM_1", "INFOPRINT", null),
            event(communicator, "ACTUALIZE", "app", "ping"), event(communicator, "ACTUALIZE", "nosuch", "ping"),
            event(root, "ACTUALIZE", "FINALIZE", "3")});
        store(root, dir.resolve("console.conf"), events);

        Process p = TestTools.java(dir, "-Djava.protocol.handler.pkgs=com.talsatra.common.net", "-cp", TestTools.classPath(),
            "com.talsatra.common.ibt.MConsoleApplication", "console.conf", "hello");
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out.txt"));
        assertEquals(3, p.exitValue(), out);
        assertTrue(out.contains("Info:hello\n"), out);
        assertTrue(out.contains("Info:pong\n"), out);
        assertTrue(out.contains("Error:{transaction.error=java.lang.Exception: Application '"), out);

        // Without a readable configuration the application prints its start error and exits with
        // 1.
        p = TestTools.java(dir, "-cp", TestTools.classPath(), "com.talsatra.common.ibt.MConsoleApplication", "missing.conf");
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue());
        assertTrue(Files.readString(dir.resolve("out.txt")).contains("Can't initilize console application!"));
    }
}
