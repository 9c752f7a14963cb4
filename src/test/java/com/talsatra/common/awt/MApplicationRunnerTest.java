/*
 * Tests the application runner as a separate process, and the table reading that the runner and
 * the applet share. storeLayout writes the layout, theme and dictionary used here and by
 * MAppletTest. writeTable writes a table in any of four forms: zipped or plain, and serialized or
 * as key=value text. The main test checks the printed lines of a normal run, then the exit code
 * and message of a run whose layout file is missing.
 */
package com.talsatra.common.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.TestTools;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.vbt.MPanel;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class MApplicationRunnerTest {

    /**
     * A connection with no data of its own.
     */
    static MAWTEvent event(MLayoutComponent target, String in, String out) {
        return new MAWTEvent(target, in, out, null);
    }

    /**
     * Stores dir/app.conf: a label that shows PARAM_0 and has the tool tip "Hello", a text field
     * filled by PARAM_greeting and a button that copies the field into the label. ACTUALIZE prints
     * the label's text, translated tool tip and background; FINALIZE prints "finalized". Also
     * writes the theme dir/theme.txt (text) and the dictionary dir/dict.dct (packed, binary).
     */
    static void storeLayout(Path dir) throws Exception {
        MPanel root = new MPanel();
        root.setName("root");
        root.setSize(300, 120);
        // Declares PARAM_0 and PARAM_greeting as events of the root, which the root's connections
        // below forward to the label and the field.
        root.setUserEventNames("PARAM_0\nPARAM_greeting");
        MLabel label = new MLabel();
        label.setName("label");
        label.setLocation(10, 10);
        label.setSize(280, 30);
        label.setToolTipText("Hello");
        MText field = new MText();
        field.setName("field");
        field.setLocation(10, 45);
        field.setSize(180, 30);
        MButton button = new MButton();
        button.setName("button");
        button.setText("Copy");
        button.setLocation(200, 45);
        button.setSize(90, 30);
        root.addComponent(label);
        root.addComponent(field);
        root.addComponent(button);
        // FINALIZE always sends the text "finalized" to INFOPRINT.
        MAWTEvent finalized = event(root, "FINALIZE", "INFOPRINT");
        finalized.extradata = "finalized";
        finalized.extradatamodi = MAWTEvent.USE_ALWAYS;
        // The connections are stored as one table keyed by source component under "Events", not on
        // the components themselves.
        Hashtable events = new Hashtable();
        events.put(root, new MAWTEvent[] {event(label, "PARAM_0", "SETTEXT"), event(field, "PARAM_greeting", "SETTEXT"),
            event(label, "ACTUALIZE", "GETTEXT"), event(label, "ACTUALIZE", "GETTRANSLATEDTOOLTIP"),
            event(label, "ACTUALIZE", "GETBACKGROUND"), finalized});
        // Each ACTUALIZE request to the label comes back to the root as INFOPRINT, printing the
        // label's text, translated tool tip and background in that order.
        events.put(label, new MAWTEvent[] {event(root, "GETTEXT", "INFOPRINT"),
            event(root, "GETTRANSLATEDTOOLTIP", "INFOPRINT"), event(root, "GETBACKGROUND", "INFOPRINT")});
        // A click fetches the field's text, and the field's connection passes it to the label.
        events.put(button, new MAWTEvent[] {event(field, "CLICKED", "GETTEXT")});
        events.put(field, new MAWTEvent[] {event(label, "GETTEXT", "SETTEXT")});
        Configuration conf = new Configuration();
        conf.put("RawLayout", root);
        conf.put("Events", events);
        conf.storeConfiguration(dir.resolve("app.conf").toString());
        // The theme's yellow background is what prints as #ffff00.
        Files.writeString(dir.resolve("theme.txt"), "label.Background=yellow\n");
        Hashtable dictionary = new Hashtable();
        dictionary.put("Hello", "Hallo");
        writeTable(dir.resolve("dict.dct"), dictionary, true, true);
    }

    static void writeTable(Path file, Hashtable table, boolean packed, boolean binary) throws Exception {
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            // A packed table is a zip with one entry named table.
            ZipOutputStream zip = packed ? new ZipOutputStream(out) : null;
            if (packed) zip.putNextEntry(new ZipEntry("table"));
            OutputStream o = packed ? zip : out;
            if (binary) {
                // Binary is a serialized Hashtable; it is flushed so that its buffered bytes reach
                // the zip before finish.
                ObjectOutputStream objout = new ObjectOutputStream(o);
                objout.writeObject(table);
                objout.flush();
            } else {
                // Text tables are written as one key=value line per entry.
                for (Object key : table.keySet()) o.write((key + "=" + table.get(key) + "\n").getBytes());
            }
            // finish writes the end of the zip; closing the underlying file is left to the try
            // block.
            if (packed) zip.finish();
        }
    }

    @Test
    @Timeout(60)
    void mainRunsTheLayoutWithThemeDictionaryAndArguments(@TempDir Path dir) throws Exception {
        storeLayout(dir);
        // Passed with -o, this file supplies PARAM_greeting to the field.
        Files.writeString(dir.resolve("run.props"), "PARAM_greeting=typed\n");
        // The options give the theme in mode ut and the dictionary in mode pb, then the layout.
        // The trailing "first" becomes PARAM_0, which the label shows.
        Process p = TestTools.java(dir, "-cp", TestTools.classPath(), "com.talsatra.common.awt.MApplicationRunner",
            "-tut", "theme.txt", "-Tpb", "dict.dct", "-o", "run.props", "-n", "Test", "app.conf", "first");
        String out = TestTools.await(dir, "#ffff00", 40);
        p.destroy();
        // The pattern requires the lines first, Hallo and #ffff00 in that order.
        assertTrue(out.matches("(?s).*Info: \\[Thread.*\\]: first\n.*: Hallo\n.*: #ffff00\n.*"), out);

        // A layout that can't be read must end the process with exit code 1 and write the message
        // to out.txt in the working directory.
        p = TestTools.java(dir, "-cp", TestTools.classPath(), "com.talsatra.common.awt.MApplicationRunner", "missing.conf");
        assertTrue(p.waitFor(40, TimeUnit.SECONDS));
        assertEquals(1, p.exitValue());
        assertTrue(Files.readString(dir.resolve("out.txt")).contains("Can't read from URL 'missing.conf' !"));
    }

    @Test
    void tablesAreReadInAllFourModesByRunnerAndApplet(@TempDir Path dir) throws Exception {
        Hashtable table = new Hashtable();
        table.put("label.Text", "x");
        MAppletSimulator page = new MAppletSimulator();
        MApplet applet = new MApplet();
        applet.setStub(page);
        // The first mode letter is p for a zipped table or u for plain; the second is b for
        // serialized or t for text.
        for (String mode : new String[] {"ub", "ut", "pb", "pt"}) {
            Path file = dir.resolve(mode);
            writeTable(file, table, mode.charAt(0) == 'p', mode.charAt(1) == 'b');
            assertEquals(table, new MApplicationRunner().readTable(file.toString(), mode.charAt(0) == 'p', mode.charAt(1) == 'b'), mode);
            // The applet gets the same modes through its thema parameter, given as the two letters
            // and the file URL separated by spaces.
            page.setParameter("thema", mode.charAt(0) + " " + mode.charAt(1) + " " + file.toUri());
            assertEquals(table, applet.readTable("thema"), mode);
        }
    }
}
