/*
 * The "tnmcore" part of the README's example: the library calls of the module system, MEvalEngine
 * and Graph, with the parts the library expects its caller to hand in (a Controller, two modules,
 * their message event, a handler class).
 *   Example tnmcore [DIR]   writes DIR/tnmcore.log and DIR/graph.vcg (DIR defaults to .)
 */
package com.talsatra.example;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Connector;
import com.talsatra.common.tnmcore.Controller;
import com.talsatra.common.tnmcore.Graph;
import com.talsatra.common.tnmcore.GraphNode;
import com.talsatra.common.tnmcore.LocalConnector;
import com.talsatra.common.tnmcore.LogEvent;
import com.talsatra.common.tnmcore.MEvalEngine;
import com.talsatra.common.tnmcore.MEvent;
import com.talsatra.common.tnmcore.Module;
import com.talsatra.common.tnmcore.ModuleWrapper;
import com.talsatra.common.tnmcore.Systemlog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Vector;

public class TnmcoreExample {

    /** The message the two modules exchange. */
    public static class Text extends MEvent {
        public final String text;

        public Text(String text, Object source) {
            super(source);
            this.text = text;
        }
    }

    /** The caller's Controller: hands each event on to the other children registered for its class. */
    public static class Hub extends Controller {
        private ModuleWrapper parent;

        public boolean receiveMEvent(MEvent ev, Connector conn) {
            Vector children = getChildrenWithMEvent(ev);
            boolean ok = true;
            for (int i = 0; children != null && i < children.size(); i++) {
                ModuleWrapper child = (ModuleWrapper) children.elementAt(i);
                if (child.getModule() != ev.getSource()) {
                    ok &= new LocalConnector(new ModuleWrapper((Module) ev.getSource()), child).sendMEvent(ev);
                }
            }
            return ok;
        }

        public Vector getReceivableEvents() { return new Vector(); }
        public ModuleWrapper getParentModule() { return parent; }
        public void setParentModule(ModuleWrapper mw) { parent = mw; }
        public boolean initialize(Configuration conf) { return true; }
        public String getModuleName() { return "Hub"; }
    }

    /** A module that logs what it sends and receives, and answers a received text if it has an answer. */
    public static class Peer implements Module {
        private final String name, answer;
        private ModuleWrapper parent;

        public Peer(String name, String answer) {
            this.name = name;
            this.answer = answer;
        }

        public void send(String text) {
            log("sends " + text);
            parent.getModule().receiveMEvent(new Text(text, this), null);
        }

        public boolean receiveMEvent(MEvent ev, Connector conn) {
            log("received " + ((Text) ev).text);
            return (answer == null) || conn.replyMEvent(new Text(answer, this));
        }

        private void log(String message) {
            parent.getModule().receiveMEvent(new LogEvent(Systemlog.INFO_LOG, message, this), null);
        }

        public Vector getReceivableEvents() {
            Vector v = new Vector();
            v.addElement(new Text(null, null));
            return v;
        }

        public ModuleWrapper getParentModule() { return parent; }
        public void setParentModule(ModuleWrapper mw) { parent = mw; }
        public boolean initialize(Configuration conf) { return true; }
        public String getModuleName() { return name; }
    }

    /** The caller's MEvalEngine handlers; each reads its operands from the stream after its code or command. */
    public static class Handlers {
        /** Code 1: adds the next two bytes. */
        public static void processCode1(InputStream is, Object out) throws IOException {
            put(out, "processCode1 " + (is.read() + is.read()));
        }

        /** Code 2: a length byte, then that many bytes of text. */
        public static void processCode2(InputStream is, Object out) throws IOException {
            byte[] b = new byte[is.read()];
            put(out, "processCode2 " + new String(b, 0, is.read(b)));
        }

        /** ADD a b */
        public static void processCommandADD(Reader r, Object out) throws IOException {
            put(out, "processCommandADD " + (Integer.parseInt(word(r)) + Integer.parseInt(word(r))));
        }

        /** ECHO word */
        public static void processCommandECHO(Reader r, Object out) throws IOException {
            put(out, "processCommandECHO " + word(r));
        }

        private static String word(Reader r) throws IOException {
            StringBuilder sb = new StringBuilder();
            int c = r.read();
            while (Character.isWhitespace(c)) {
                c = r.read();
            }
            for (; c != -1 && !Character.isWhitespace(c); c = r.read()) {
                sb.append((char) c);
            }
            return sb.toString();
        }

        private static void put(Object out, String result) {
            synchronized (out) {
                ((Vector) out).addElement(result);
                out.notifyAll();
            }
        }
    }

    public static void run(String[] args) throws Exception {
        String dir = (args.length > 1) ? args[1] : ".";
        modules(new File(dir, "tnmcore.log").getPath());
        Vector[] results = evaluate();
        System.out.println("sequential " + results[0] + "\nparallel " + results[1] + "\nwait " + results[2]);
        graph(new File(dir, "graph.vcg").getPath());
    }

    /** Two modules exchange a message through the Controller; Systemlog writes the log file. */
    public static void modules(String logfile) {
        Configuration conf = new Configuration();
        conf.put("logfilename", logfile);
        Systemlog log = new Systemlog();
        log.initialize(conf);
        Hub hub = new Hub();
        ModuleWrapper hubw = new ModuleWrapper(hub);
        Peer ping = new Peer("Ping", null), pong = new Peer("Pong", "pong");
        for (Module m : new Module[] {log, ping, pong}) {
            m.setParentModule(hubw);
            hub.registerChildModule(new ModuleWrapper(m), m.getReceivableEvents());
        }
        ping.send("ping");
    }

    /** MEvalEngine: a byte-coded stream and a command text, sequential, parallel and waiting. */
    public static Vector[] evaluate() throws InterruptedException {
        MEvalEngine engine = new MEvalEngine(true);
        engine.addProcessorClass(Handlers.class);
        Vector seq = new Vector(), par = new Vector(), wait = new Vector();
        engine.processInputSequential(codes(), seq, true);
        engine.processInputSequential(new StringReader("ADD 2 3\nECHO hi\n"), seq, true);
        engine.processInputParallel(codes(), par);
        engine.processInputParallel(new StringReader("ADD 2 3\nECHO hi\n"), par);
        engine.processInputWaitForCompletion(codes(), wait);
        engine.processInputWaitForCompletion(new StringReader("ADD 2 3\nECHO hi\n"), wait);
        for (Vector v : new Vector[] {seq, par}) {
            synchronized (v) {
                for (long end = System.currentTimeMillis() + 10000; v.size() < 4 && System.currentTimeMillis() < end; ) {
                    v.wait(1000);
                }
            }
        }
        return new Vector[] {seq, par, wait};
    }

    /** Graph: three nodes written as a VCG file. */
    public static void graph(String file) throws Exception {
        Graph g = new Graph();
        GraphNode a = g.addNode(new GraphNode("Ping")), b = g.addNode(new GraphNode("Hub")),
                c = g.addNode(new GraphNode("Pong"));
        a.connectTo(b);
        b.connectTo(c);
        c.connectTo(a);
        g.createVCGFile(file);
    }

    private static InputStream codes() {
        return new ByteArrayInputStream(new byte[] {1, 2, 3, 2, 2, 'h', 'i'});
    }
}
