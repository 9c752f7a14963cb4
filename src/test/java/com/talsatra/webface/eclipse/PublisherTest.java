package com.talsatra.webface.eclipse;

import static org.junit.jupiter.api.Assertions.*;

import com.talsatra.TestTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.common.vbt.MTLabel;
import com.talsatra.common.vbt.MTText;
import com.talsatra.example.WebFaceHost;
import com.talsatra.scotty.AppletBuilderModule;
import com.talsatra.scotty.MJarBuilder;
import com.talsatra.scotty.Scotty;

import java.awt.Color;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Publishing the editor's layout, as WebfacePublishAction does once its file dialog answered the .wfp. */
@Timeout(120)
class PublisherTest extends HostTest {

    /** A 300x120 layout: button "go", whose CLICKED sets the text of "field" and prints on the console, and a label. */
    private void openLayout() throws Exception {
        AppletBuilderModule builder = (AppletBuilderModule) new Scotty().getModule("AppletBuilder");
        builder.makeNewApplet();
        MContainer root = (MContainer) builder.getRootComponent();
        root.setSize(300, 120);
        root.setBackground(new Color(0x0a, 0xc8, 0xff));
        MTButton go = new MTButton();
        MTText field = new MTText();
        MTLabel label = new MTLabel();
        go.setText("Go");
        label.setText("Published");
        MVisibleComponent[] comps = {go, field, label};
        String[] names = {"go", "field", "label"};
        for (int i = 0; i < comps.length; i++) {
            comps[i].setName(names[i]);
            comps[i].setSize(120, 30);
            comps[i].setLocation(20 + 140 * (i % 2), 20 + 50 * (i / 2));
            builder.addComponent(root, comps[i]);
        }
        go.setEvents(new MAWTEvent[] {event(field, "SETTEXT", "clicked"), event(root, "DEBUGPRINT", "go clicked")});
        File cfg = new File(dir.toFile(), "layout.cfg");
        builder.getMCFG().storeConfiguration(cfg.getPath());
        host = new WebFaceHost(cfg.getPath());
    }

    private static MAWTEvent event(MLayoutComponent target, String name, Object data) {
        MAWTEvent ev = new MAWTEvent(target, "CLICKED", name, null);
        ev.extradata = data;
        ev.extradatamodi = MAWTEvent.USE_ALWAYS;
        return ev;
    }

    /** Writes the .wfp and publishes through it as the action does. */
    private void publish(String wfp) throws Exception {
        Path f = Files.writeString(dir.resolve("pub.wfp"), wfp);
        new Publisher(f.toString(), host.editor).doPublish();
    }

    private static final String PAGE = "basename=page\n"
            + "web.0=<html><body bgcolor=\"$$<bgcolor>\">\n"
            + "web.1=<applet code=\"com.talsatra.common.awt.MApplet.class\" archive=\"$$<jar>\" width=\"$$<width>\" height=\"$$<height>\">"
            + "<param name=\"content\" value=\"$$<conf>\"></applet>\n"
            + "web.2=</body></html>\n";

    @Test
    void publishApplet() throws Exception {
        openLayout();
        publish(PAGE);
        assertEquals("<html><body bgcolor=\"#0ac8ff\"><applet code=\"com.talsatra.common.awt.MApplet.class\" archive=\"page.jar\""
                + " width=\"300\" height=\"120\"><param name=\"content\" value=\"page.conf\"></applet></body></html>",
                Files.readString(dir.resolve("page.html")).trim());
        Configuration conf = Configuration.readConfiguration(dir.resolve("page.conf").toString());
        MContainer root = (MContainer) conf.get("RawLayout");
        assertEquals(3, root.getMLayoutComponentCount());
        MAWTEvent[] go = (MAWTEvent[]) ((Hashtable) conf.get("Events")).get(root.getMLayoutComponentAt(0));
        assertEquals("SETTEXT", go[0].eventname);
        assertEquals("DEBUGPRINT", go[1].eventname);
        try (ZipFile jar = new ZipFile(dir.resolve("page.jar").toFile())) {
            for (String c : new String[] {"common/awt/MApplet", "common/vbt/MTButton", "common/vbt/MTText", "common/tnmcore/Configuration"}) {
                assertNotNull(jar.getEntry("com/talsatra/" + c + ".class"), c);
            }
            assertNull(jar.getEntry("com/talsatra/common/awt/MApplicationRunner.class"));
        }
    }

    /** The published jar and conf run in a clean JVM, showing the layout and printing the event of a click on "go". */
    @Test
    void publishedApplicationRuns() throws Exception {
        openLayout();
        publish("application=true\nweb.0=$$<conf>\n");
        assertEquals("layout.conf", Files.readString(dir.resolve("layout.html")).trim());
        clickGo(TestTools.java(dir, "-cp", "layout.jar", "com.talsatra.common.awt.MApplicationRunner", "layout.conf"));
    }

    /** The page's applet, from the page's archive with the page's size and params (and the page as document base, as
     *  a browser gives it), runs in the applet host stand-in. */
    @Test
    void publishedAppletPageRuns() throws Exception {
        openLayout();
        publish(PAGE);
        List<String> args = new ArrayList<>(List.of("-cp", "page.jar" + File.pathSeparator + TestTools.classPath(),
                "com.talsatra.example.Example", "applet", "documentbase=" + dir.resolve("page.html").toUri()));
        Matcher m = Pattern.compile(" (width|height)=\"(\\d+)\"|<param name=\"(\\w+)\" value=\"([^\"]*)\"")
                .matcher(Files.readString(dir.resolve("page.html")));
        while (m.find()) args.add(m.group(1) != null ? m.group(1) + "=" + m.group(2) : m.group(3) + "=" + m.group(4));
        clickGo(TestTools.java(dir, args.toArray(new String[0])));
    }

    /** Clicks on "go" (the window is at 0,0 under Xvfb) until the child prints the connected event, then ends it. */
    private void clickGo(Process p) throws Exception {
        host.shell.dispose();
        host = null;
        String out = "";
        try {
            Robot robot = new Robot();
            for (int i = 0; i < 30 && !out.contains("go clicked"); i++) {
                robot.mouseMove(80, 35);
                robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
                robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
                out = TestTools.await(dir, "go clicked", 1);
            }
        } finally {
            p.destroy();
        }
        assertTrue(out.contains("Debug: [") && out.contains("]: go clicked"), out);
    }

    /** A listed class that is not on the class path is left out; the jar is still written with the others. */
    @Test
    void aMissingListedClassIsLeftOutOfTheJar() throws Exception {
        Configuration cfg = new Configuration();
        cfg.put("defaultclasses", "com.talsatra.NoSuchClass com.talsatra.common.vbt.MTButton");
        cfg.put("Applet", "");
        File jarname = dir.resolve("x.jar").toFile();
        MJarBuilder.createJarFile(cfg, jarname.getPath(), new Vector(), "Applet", null);
        try (ZipFile jar = new ZipFile(jarname)) {
            assertNotNull(jar.getEntry("com/talsatra/common/vbt/MTButton.class"));
        }
    }

    /** A .wfp that does not exist: publishing stops after the constructor's trace, nothing is written. */
    @Test
    void missingPublishFileStopsThePublish() throws Exception {
        new Publisher(dir.resolve("none.wfp").toString(), null).doPublish();
        assertEquals(0, dir.toFile().list().length);
    }

    /** $$<@prefix@separator> joins the values of the keys with that whole prefix. */
    @Test
    void prefixTokenTakesTheWholePrefix() throws Exception {
        Hashtable<String, String> data = new Hashtable<>();
        data.put("ab", "1");
        data.put("a", "2");
        assertEquals("1", new Publisher(Files.createFile(dir.resolve("x.wfp")).toString(), null).expandVariable("@ab@,", data));
    }

    /** $$<@prefix> without a separator joins the values of the keys with that prefix, with nothing between them. */
    @Test
    void prefixTokenWithoutSeparator() throws Exception {
        Hashtable<String, String> data = new Hashtable<>();
        data.put("ab", "1");
        assertEquals("1", new Publisher(Files.createFile(dir.resolve("x.wfp")).toString(), null).expandVariable("@ab", data));
    }
}
