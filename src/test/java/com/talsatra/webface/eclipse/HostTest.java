package com.talsatra.webface.eclipse;

import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.example.WebFaceHost;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Test helper: the plug-in tests' part around the example's workbench stand-in: a host on a file
 * in a temp dir, its display pumped, its shell disposed after each test, and mouse clicks on the
 * layout's AWT components.
 */
abstract class HostTest {

    static final String ACTIONS = "com.talsatra.webface.eclipse.actions.";

    @TempDir Path dir;
    WebFaceHost host;

    @AfterEach
    void close() {
        if (host != null) host.shell.dispose();
    }

    void open(String name) throws Exception {
        host = new WebFaceHost(new File(dir.toFile(), name).getPath());
        pump(() -> false, 300);
    }

    void pump(BooleanSupplier until, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!host.display.readAndDispatch()) Thread.sleep(10);
        }
    }

    MContainer root() {
        return (MContainer) host.editor.getRootComponent();
    }

    static Component inner(MLayoutComponent c) {
        return ((MVisibleComponent) c).getInternalComponent();
    }

    static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1));
    }

    static void click(Component c, int x, int y) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
    }

    /** Adds a button and places it with a click into the layout at (x,y). */
    MTButton place(String name, int x, int y) throws Exception {
        MTButton b = new MTButton();
        b.setName(name);
        host.editor.addComponent(b);
        click(inner(root()), x, y);
        pump(() -> false, 200);
        return b;
    }

    /** the SWT controls and AWT components of this type in c and below it, depth first */
    static <T> List<T> all(Object c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) found.add(type.cast(c));
        if (c instanceof Composite) {
            for (Control k : ((Composite) c).getChildren()) found.addAll(all(k, type));
        }
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) found.addAll(all(k, type));
        }
        return found;
    }
}
