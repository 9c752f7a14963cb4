package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;
import com.talsatra.common.vbt.MPanel;

import java.io.File;
import java.util.Hashtable;

/**
 * Test helper: beans placed under a panel with their connections, stored as a .conf and loaded
 * back the way MApplicationRunner joins a layout (RawLayout, Events). A MemoryBean named "out"
 * collects what the beans send.
 */
public final class BeanLayout {

    public MContainer root = new MPanel();
    private final Hashtable events = new Hashtable();

    public BeanLayout(MLayoutComponent... beans) {
        for (MLayoutComponent b : beans) root.addComponent(b);
        root.addComponent(named(new MemoryBean(), "out"));
    }

    public static <T extends MLayoutComponent> T named(T comp, String name) {
        comp.setName(name);
        return comp;
    }

    /** The source's event in goes to the target's event ev, with extra as data when it has none. */
    public BeanLayout connect(MLayoutComponent src, String in, MLayoutComponent target, String ev, Object extra) {
        MAWTEvent e = new MAWTEvent(target, in, ev, null);
        e.extradata = extra;
        e.extradatamodi = MAWTEvent.USE_IF_NEEDED;
        events.put(src, Tools.concatenate((MAWTEvent[]) events.getOrDefault(src, new MAWTEvent[0]), new MAWTEvent[] {e}));
        return this;
    }

    public BeanLayout connect(MLayoutComponent src, String in, MLayoutComponent target, String ev) {
        return connect(src, in, target, ev, null);
    }

    /** What the source sends as in is kept in "out" under key. */
    public BeanLayout collect(MLayoutComponent src, String in, String key) {
        return connect(src, in, bean("out"), "PUTDATA." + key, "-");
    }

    /** Stores and loads the layout; settings are key, value pairs a host puts into the configuration. */
    public BeanLayout run(File dir, Object... settings) {
        Configuration c = new Configuration();
        c.put("RawLayout", root);
        c.put("Events", events);
        String path = new File(dir, "layout.conf").getPath();
        c.storeConfiguration(path);
        if (Configuration.lastException != null) throw new IllegalStateException(Configuration.lastException);
        Configuration config = Configuration.readConfiguration(path);
        root = (MContainer) config.get("RawLayout");
        config.put("ACTUALROOT", root);
        for (int i = 0; i < settings.length; i += 2) config.put((String) settings[i], settings[i + 1]);
        root.applyConfigurationToTree(config);
        GTools.putEventsFromHashtable(root, (Hashtable) config.get("Events"));
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends MLayoutComponent> T bean(String name) {
        for (MLayoutComponent c : root.getMLayoutComponents())
            if (name.equals(c.getName())) return (T) c;
        throw new IllegalArgumentException(name);
    }

    public Object send(String name, String ev, Object data) {
        MLayoutComponent c = bean(name);
        MAWTEvent e = new MAWTEvent(c, ev, ev, data);
        c.react(e);
        return e.data;
    }

    public Object out(String key) {
        return ((Hashtable) send("out", "GETMEMORY", null)).get(key);
    }

    /** Waits up to ten seconds for a value under key. */
    public Object await(String key) throws InterruptedException {
        for (int i = 0; i < 200 && out(key) == null; i++) Thread.sleep(50);
        return out(key);
    }
}
