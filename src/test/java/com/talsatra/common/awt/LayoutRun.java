package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.io.File;

/**
 * Test helper: puts components into a layout, stores it as a .conf, loads that file with the
 * application runner's own steps and shows it in a frame.
 */
public final class LayoutRun implements AutoCloseable {

    public final MApplicationRunner runner = new MApplicationRunner();
    public final File file;
    static Robot robot;

    public LayoutRun(MLayoutComponent... comps) throws Exception {
        this(store(comps));
    }

    public LayoutRun(File file) throws Exception {
        this.file = file;
        runner.setExitingOnWindowClose(false);
        runner.handleArgs(new String[]{file.getPath()}, 0);
        runner.initializeEventListener();
        runner.showAsFrame("test");
        Thread.sleep(700); // the runner re-adds its panel after 500 ms
        idle();
    }

    /** Stores the components in a root panel as a layout file. */
    public static File store(MLayoutComponent... comps) throws Exception {
        com.talsatra.common.vbt.MPanel root = new com.talsatra.common.vbt.MPanel();
        root.setName("root");
        root.setSize(640, 400);
        for (MLayoutComponent c : comps) root.addComponent(c);
        return storeRoot(root);
    }

    /** Stores the root as a layout file. */
    public static File storeRoot(MContainer root) throws Exception {
        Configuration cfg = new Configuration();
        cfg.put("RawLayout", root);
        File file = File.createTempFile("layout", ".conf");
        file.deleteOnExit();
        cfg.storeConfiguration(file.getPath());
        if (Configuration.lastException != null) throw Configuration.lastException;
        return file;
    }

    /** Places a visible component and names it. */
    public static <T extends MVisibleComponent> T at(T c, String name, int x, int y, int w, int h) {
        c.setName(name);
        c.setLocation(x, y);
        c.setSize(w, h);
        return c;
    }

    /** Connects the source's event to an event of the target, as the builder's event editor does. */
    public static void wire(MLayoutComponent src, String in, MLayoutComponent dst, String out) {
        src.setEvents((MAWTEvent[]) Tools.concatenate(src.getEvents(), new MAWTEvent[]{new MAWTEvent(dst, in, out, null)}));
    }

    /** Connects as wire does, the connection always sending extra as its data. */
    public static void wire(MLayoutComponent src, String in, MLayoutComponent dst, String out, Object extra) {
        wire(src, in, dst, out);
        MAWTEvent ev = src.getEvents()[src.getEvents().length - 1];
        ev.extradata = extra;
        ev.extradatamodi = MAWTEvent.USE_ALWAYS;
    }

    @SuppressWarnings("unchecked")
    public <T extends MLayoutComponent> T get(String name) {
        return (T) find(runner.getContainer(), name);
    }

    private static MLayoutComponent find(MLayoutComponent c, String name) {
        if (name.equals(c.getName())) return c;
        MLayoutComponent[] kids = (c instanceof MVisibleComponent) ? ((MVisibleComponent) c).getMLayoutComponents() : null;
        for (int i = 0; kids != null && i < kids.length; i++) {
            MLayoutComponent f = find(kids[i], name);
            if (f != null) return f;
        }
        return null;
    }

    /** Sends an event to the named component and answers the event's data afterwards. */
    public Object send(String name, String event, Object data) {
        return send(get(name), event, data);
    }

    public static Object send(MLayoutComponent c, String event, Object data) {
        MAWTEvent ev = new MAWTEvent(c, event, event, data);
        c.react(ev);
        return ev.data;
    }

    public String text(String name) {
        return String.valueOf(send(name, "GETTEXT", null));
    }

    /** Clicks with the real mouse at a point of a component. */
    public static void click(Component c, int x, int y) throws Exception {
        Point p = c.getLocationOnScreen();
        robot().mouseMove(p.x + x, p.y + y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    /** Counts the pixels of a colour that a component shows on the screen. */
    public static int pixels(Component c, java.awt.Color color) {
        java.awt.image.BufferedImage img = shot(c);
        int n = 0;
        for (int x = 0; x < img.getWidth(); x++)
            for (int y = 0; y < img.getHeight(); y++)
                if ((img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff)) n++;
        return n;
    }

    /** What a component shows on the screen, once the events before are done. */
    public static java.awt.image.BufferedImage shot(Component c) {
        try {
            idle();
            return robot().createScreenCapture(new java.awt.Rectangle(c.getLocationOnScreen(), c.getSize()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Robot robot() throws Exception {
        if (robot == null) robot = new Robot();
        return robot;
    }

    public static void idle() throws Exception {
        robot().waitForIdle();
        EventQueue.invokeAndWait(() -> { });
    }

    /** Waits up to twenty seconds for a condition. */
    public static boolean until(java.util.function.BooleanSupplier cond) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50))
            if (cond.getAsBoolean()) return true;
        return cond.getAsBoolean();
    }

    @Override
    public void close() {
        runner.dispose();
    }
}
