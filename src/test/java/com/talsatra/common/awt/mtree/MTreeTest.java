/*
 * Builds a panel with a tree and three labels, connects the tree's ITEMSELECTED, SENDOPEN and
 * ERROR events to the labels' SETTEXT, and stores and reloads it as a Configuration. The tests
 * then act on the reloaded components. Each test calls loadLayout first, which fills the fields
 * and creates folder "a" holding node "x". Further events go straight to the tree's react, and the
 * label texts show what the tree sent.
 */
package com.talsatra.common.awt.mtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MLabel;
import com.talsatra.common.awt.MPanel;
import com.talsatra.common.tnmcore.Configuration;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Hashtable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** A tree in a stored layout, its ITEMSELECTED, SENDOPEN and ERROR connected to labels. */
@Timeout(60)
class MTreeTest {

    @TempDir
    Path dir;

    /**
     * Set by loadLayout from the reloaded layout, not from the objects built before storing.
     */
    MTree tree;
    MLabel selected, opened, error;

    /** Stores the layout as a .conf and loads it the way MApplicationRunner does. */
    void loadLayout() {
        MPanel panel = new MPanel();
        MTree t = new MTree();
        MLabel[] labels = {new MLabel(), new MLabel(), new MLabel()};
        panel.addComponent(t);
        String[] out = {"ITEMSELECTED", "SENDOPEN", "ERROR"};
        MAWTEvent[] events = new MAWTEvent[3];
        // The tree is added first, so the labels take layout indices 1 to 3 in the order of the
        // out array; event i carries out[i] to label i's SETTEXT.
        for (int i = 0; i < 3; i++) {
            panel.addComponent(labels[i]);
            events[i] = new MAWTEvent(labels[i], out[i], "SETTEXT", null);
        }
        Hashtable table = new Hashtable();
        // The events table is keyed by source component, the form GTools.putEventsFromHashtable
        // reads after loading.
        table.put(t, events);
        Configuration conf = new Configuration();
        conf.put("RawLayout", panel);
        conf.put("Events", table);
        String file = new File(dir.toFile(), "tree.conf").getPath();
        conf.storeConfiguration(file);

        Configuration loaded = Configuration.readConfiguration(file);
        MPanel root = (MPanel) loaded.get("RawLayout");
        GTools.putEventsFromHashtable(root, (Hashtable) loaded.get("Events"));
        tree = (MTree) root.getMLayoutComponentAt(0);
        selected = (MLabel) root.getMLayoutComponentAt(1);
        opened = (MLabel) root.getMLayoutComponentAt(2);
        error = (MLabel) root.getMLayoutComponentAt(3);
        // "a" is selected before ADDNEWNODE so that "x" is added inside it, which gives the full
        // name "a;x".
        send("ADDNEWFOLDER", "a");
        send("SELECTNODE", "a");
        send("ADDNEWNODE", "x");
    }

    void send(String name, Object data) {
        // The event's in and out names are the same, so react receives the command name as given.
        tree.react(new MAWTEvent(tree, name, name, data));
    }

    @Test
    void selectingANodeSendsItsNameAndADoubleClickItsFullName() {
        loadLayout();
        // Full names join folder and node with ';'; selecting "a;x" also opens folder "a", and the
        // label gets only the short name "x".
        send("SELECTNODE", "a;x");
        MTreeNode x = tree.nodeForName("a;x");
        assertTrue(x.isSelected() && ((MTreeFolder) tree.nodeForName("a")).getIsOpened());
        assertEquals("x", selected.getText());

        Label label = x.getVisual().getLabel();
        // The MouseEvent is a click at (1,1) with click count 2, which the tree treats as a double
        // click and answers with SENDOPEN.
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false));
        assertEquals("a;x", opened.getText());
    }

    @Test
    void selectingAMissingNodeSendsErrorAndKeepsTheSelection() {
        loadLayout();
        send("SELECTNODE", "a;nothere");
        assertEquals("a;nothere", error.getText());
        // After the failed selection, folder "a", selected by loadLayout, is still the first
        // selected node.
        assertEquals(tree.nodeForName("a"), tree.getSelected().elementAt(0));
    }
}
