/*
 * Tests reading tnm: URLs through the protocol handler found in the com.talsatra.common.net
 * package. Tools.properties maps a host name to a properties file whose ServletPath names a
 * directory of servlet configurations. storeFileServlet writes one such configuration: an
 * MSContainer whose ACTUALIZE event sends FINALIZEFILE with the file name as extra data. Opening
 * the URL must return the content of that file, which lies in the parent of the servlet path.
 */
package com.talsatra.common.net.tnm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MSContainer;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class TnmURLConnectionTest {

    @Test
    @Timeout(30)
    void contentServletSendsAFileFoundBesideItsServletPath(@TempDir Path dir) throws Exception {
        // Under the JDK convention, a tnm: URL uses the class
        // "com.talsatra.common.net.tnm.Handler". The property must be set before the first tnm:
        // URL is created.
        System.setProperty("java.protocol.handler.pkgs", "com.talsatra.common.net");
        Files.writeString(dir.resolve("host.properties"), "ServletPath=" + dir.resolve("cfg") + "\n");
        // The key is PREFIX_PROPERTIES followed by the host name, here "files", so the URL's host
        // selects this properties file.
        Tools.properties.setProperty(TnmURLConnection.PREFIX_PROPERTIES + "files", dir.resolve("host.properties").toString());
        Files.writeString(dir.resolve("tnmtestdata.txt"), "the content");
        Files.createDirectories(dir.resolve("cfg"));
        // Stored as file.cfg in the servlet path, matching the query Servlet=file. The data file
        // lies one level up, beside cfg.
        storeFileServlet(dir.resolve("cfg/file.cfg"), "tnmtestdata.txt");
        try (InputStream in = new URL("tnm://files/mcontentservlet?Servlet=file").openStream()) {
            assertEquals("the content", new String(in.readAllBytes()));
        }
    }

    @Test
    @Timeout(30)
    void eachConfiguredHostUsesItsOwnServletPath(@TempDir Path dir) throws Exception {
        System.setProperty("java.protocol.handler.pkgs", "com.talsatra.common.net");
        for (String host : new String[] {"first", "second"}) {
            Path home = Files.createDirectories(dir.resolve(host + "/cfg"));
            Files.writeString(dir.resolve(host + "/host.properties"), "ServletPath=" + home + "\n");
            Tools.properties.setProperty(TnmURLConnection.PREFIX_PROPERTIES + host, dir.resolve(host + "/host.properties").toString());
            // The URL below uses the path "content" instead of "mcontentservlet". This per-host
            // property links the two names.
            Tools.properties.setProperty(TnmURLConnection.PREFIX_SERVLETS + host + ".mcontentservlet", "content");
            Files.writeString(dir.resolve(host + "/data.txt"), "from " + host);
            storeFileServlet(home.resolve("file.cfg"), "data.txt");
        }
        // Reading starts only after both hosts are configured, so each request must pick its own
        // host's servlet path from two entries.
        for (String host : new String[] {"first", "second"}) {
            try (InputStream in = new URL("tnm://" + host + "/content?Servlet=file").openStream()) {
                assertEquals("from " + host, new String(in.readAllBytes()));
            }
        }
    }

    /** Stores a servlet layout that answers every request with the named file (found beside its servlet path). */
    private static void storeFileServlet(Path cfg, String filename) throws Exception {
        // The extra data carries the file name under the key "filename".
        Hashtable answer = new Hashtable();
        answer.put("filename", filename);
        MSContainer servlet = new MSContainer();
        MAWTEvent send = new MAWTEvent(servlet, "ACTUALIZE", "FINALIZEFILE", null);
        send.extradata = answer;
        // With extradatamodi set to USE_ALWAYS, the event passes this extra data.
        send.extradatamodi = MAWTEvent.USE_ALWAYS;
        servlet.setEvents(new MAWTEvent[] {send});
        Configuration conf = new Configuration();
        // The servlet's layout is stored under the key "RawLayout".
        conf.put("RawLayout", servlet);
        conf.storeConfiguration(cfg.toString());
    }
}
