/*
 * Runs MApplicationTester for a component class in a child JVM whose working directory is a
 * temporary folder, because Save and Load use mapptester.obj there. main presses the tester's
 * event menu items and its save and load items on the event thread, and prints whether red appears
 * and disappears again. The test starts that JVM for each class, logs all its output to a file,
 * and checks the printed lines and the saved file.
 */
package com.talsatra.scotty;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.LayoutRun;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class MApplicationTesterTest {

    /**
     * Child JVM (Save and Load use mapptester.obj in the working directory): SETTEXT, Save, SETTEXT,
     * a red background, Load, GETTEXT; prints whether the red is shown and then gone with the load.
     */
    public static void main(String[] args) throws Exception {
        // The component class to test comes in as the first argument.
        MApplicationTester at = new MApplicationTester(Class.forName(args[0]));
        // The menu actions run on the event thread through invokeAndWait, which returns only after
        // all of them are done.
        EventQueue.invokeAndWait(() -> {
            at.pack();
            at.show();
            send(at, "SETTEXT", "saved text");
            // Saves with the text "saved text" in place, before it is changed and the background
            // turned red.
            send(at, at.fsave, "");
            send(at, "SETTEXT", "changed");
            send(at, "SETBACKGROUND", "red");
        });
        // Waiting happens outside invokeAndWait, so the event thread stays free to paint the red
        // that is counted.
        System.out.println("red shown: " + LayoutRun.until(() -> LayoutRun.pixels(at, Color.red) > 0));
        EventQueue.invokeAndWait(() -> {
            send(at, at.fload, "");
            // After the load, GETTEXT is expected to answer "saved text" again, as the test's
            // assertion checks.
            send(at, "GETTEXT", "not the text");
        });
        System.out.println("red gone: " + LayoutRun.until(() -> LayoutRun.pixels(at, Color.red) == 0));
        // System.exit ends the child JVM although its AWT window is still open.
        System.exit(0);
    }

    private static void send(MApplicationTester at, String event, String text) {
        // Menu index 1 is searched for items labelled like the event; no match sends nothing, and
        // every match is sent.
        Menu events = at.getMenuBar().getMenu(1);
        for (int i = 0; i < events.getItemCount(); i++) {
            if (events.getItem(i).getLabel().equals(event)) {
                send(at, events.getItem(i), text);
            }
        }
    }

    private static void send(MApplicationTester at, MenuItem item, String text) {
        // The text goes into ta before the action is performed.
        at.ta.setText(text);
        at.actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    @ParameterizedTest
    @ValueSource(strings = {"com.talsatra.common.vbt.MTButton", "com.talsatra.common.vbt.MTLabel"})
    void sendsSetTextSavesAndLoadsTheComponent(String cls, @TempDir Path dir) throws Exception {
        Path log = dir.resolve("out.txt");
        // The same java binary and classpath start this class's main, with stderr merged into the
        // log file.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), MApplicationTesterTest.class.getName(), cls)
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // A child that hangs is killed after 60 seconds, and the assertions then read whatever it
        // logged.
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
        }
        String out = Files.readString(log);
        assertTrue(out.contains("SETTEXT -> saved text") && out.contains("GETTEXT -> saved text"), out);
        assertTrue(out.contains("red shown: true") && out.contains("red gone: true"), out);
        assertTrue(Files.exists(dir.resolve("mapptester.obj")));
    }
}
