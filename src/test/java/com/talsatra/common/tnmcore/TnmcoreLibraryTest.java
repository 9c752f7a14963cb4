/*
 * Calls the tnmcore library through the routines of TnmcoreExample and checks their effects. These
 * are a log file from two modules exchanging a message, evaluation results in three modes, and a
 * VCG graph file. It also tests Configuration storing, reading, applying and URL reading, and the
 * level and size settings of Systemlog.
 */
package com.talsatra.common.tnmcore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.example.TnmcoreExample;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tnmcore library calls, through the README example's caller parts. */
class TnmcoreLibraryTest {

    @Test
    void twoModulesExchangeAMessageThroughTheControllerAndSystemlogWritesTheLog(@TempDir Path dir) throws Exception {
        // The example writes three log lines, and the asserts below expect them in this order.
        TnmcoreExample.modules(dir.resolve("tnmcore.log").toString());
        List<String> log = Files.readAllLines(dir.resolve("tnmcore.log"));
        assertEquals(3, log.size(), log.toString());
        assertTrue(log.get(0).endsWith(": INFO (Ping): sends ping"), log.toString());
        assertTrue(log.get(1).endsWith(": INFO (Pong): received ping"), log.toString());
        assertTrue(log.get(2).endsWith(": INFO (Ping): received pong"), log.toString());
    }

    @Test
    void evalEngineRunsCodesAndCommandsSequentialParallelAndWaiting() throws Exception {
        // Results 0 and 2 must follow the listed order. Result 1 is compared after sorting, so
        // only its order may differ. The list is already in sorted order because "processCode"
        // sorts before "processComm".
        Vector[] results = TnmcoreExample.evaluate();
        List<String> all = List.of("processCode1 5", "processCode2 hi", "processCommandADD 5", "processCommandECHO hi");
        assertEquals(all, results[0]);
        assertEquals(all, new Vector<>(new TreeSet<>(results[1])));
        assertEquals(all, results[2]);
    }

    @Test
    void graphWritesAVcgFileOfThreeNodes(@TempDir Path dir) throws Exception {
        Path vcg = dir.resolve("graph.vcg");
        TnmcoreExample.graph(vcg.toString());
        // Collecting the lines into a set ignores their order. The expected edge lines end with a
        // space, as the file writes them.
        Set<String> lines = new TreeSet<>(Files.readAllLines(vcg));
        assertTrue(lines.containsAll(List.of("node: {title: \"Ping\" label: \"Ping\"}",
                "node: {title: \"Hub\" label: \"Hub\"}", "node: {title: \"Pong\" label: \"Pong\"}",
                "edge: { sourcename: \"Ping\" targetname: \"Hub\"} ", "edge: { sourcename: \"Hub\" targetname: \"Pong\"} ",
                "edge: { sourcename: \"Pong\" targetname: \"Ping\"} ")), lines.toString());
    }

    /** A property file keeps its repeated keys when stored again; applied values reach primitive and supertype setters. */
    @Test
    void configurationStoresRepeatedKeysAndAppliesValuesToSetters(@TempDir Path dir) throws Exception {
        Path prop = dir.resolve("in.prop"), again = dir.resolve("again.prop");
        // Key a appears twice. After storing and rereading, the test expects it as the list ["1",
        // "2"], while b stays a single string.
        Files.writeString(prop, "a=1\na=2\nb=3\n");
        Configuration.readConfiguration(prop.toString()).storeConfiguration(again.toString());
        Configuration read = Configuration.readConfiguration(again.toString());
        assertEquals(List.of("1", "2"), read.get("a"));
        assertEquals("3", read.get("b"));
        Configuration values = new Configuration();
        // Boolean.TRUE must reach setRepeat, and the value put under Data is expected back from
        // getTimeDescription.
        values.put("Repeat", Boolean.TRUE);
        values.put("Data", "500 tick");
        com.talsatra.common.awt.Runner runner = new com.talsatra.common.awt.Runner();
        values.applyToObject(runner);
        assertTrue(runner.isRepeat());
        assertEquals("500 tick", runner.getTimeDescription());
    }

    @Test
    void readDataFromURLReadsTheWholeBodyOfASlowServer() throws Exception {
        byte[] data = new byte[5000];
        // Values cycle from 0 to 6, so bytes that are lost or out of order change the array.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 7);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/pic", ex -> {
            // Length 0 sends the body in chunks with no declared size. It arrives as 1000 bytes,
            // then 4000 more after 300 ms, so a reader that stops at the first pause gets only
            // 1000 of the 5000 bytes.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data, 0, 1000);
                out.flush();
                Thread.sleep(300);
                out.write(data, 1000, 4000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        try {
            URL url = new URL("http://localhost:" + server.getAddress().getPort() + "/pic");
            assertArrayEquals(data, Configuration.readDataFromURL(url));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void systemlogKeepsItsConfiguredLevelAndFileSize(@TempDir Path dir) throws Exception {
        Configuration conf = new Configuration();
        conf.put("logfilename", dir.resolve("big.log").toString());
        // With level 4, the test expects only the 40 error events in the log and none of the 40
        // info events. The size limit of 100000 is large enough that none of the 40 lines is lost.
        conf.put("loglevel", "4");
        conf.put("logfilesize", "100000");
        Systemlog log = new Systemlog();
        assertTrue(log.initialize(conf));
        for (int i = 0; i < 40; i++) {
            log.receiveMEvent(new LogEvent(Systemlog.INFO_LOG, "info " + i, log), null);
            log.receiveMEvent(new LogEvent(Systemlog.ERROR_LOG, "error " + i, log), null);
        }
        List<String> lines = Files.readAllLines(dir.resolve("big.log"));
        assertEquals(40, lines.size(), lines.toString());
        // The last of the 40 lines must be the last error sent, "error 39".
        assertTrue(lines.get(39).endsWith(": ERROR (SystemLog): error 39"), lines.toString());
    }
}
