/*
 * Checks MTTree as the builder uses it: each check starts from a tree that went through a
 * Configuration store and reload, holding four nodes joined to this class's handlers by event
 * name. build registers two node types and makes applet as a top-level node, with panel and label
 * under it and button under panel; each node's data is its name. The handlers record into seen the
 * event and data, plus the node's label or its parent and index at the moment of the call, so the
 * asserts can tell whether the tree had already changed when an event was sent. The mouse helpers
 * first paint into an offscreen image, so each node's lastBounds is current, then dispatch
 * presses, drags and releases at points inside those bounds.
 */
package com.talsatra.common.vbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.scotty.MLayoutComponentListener;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The component tree as the builder fills it and joins its events. */
@Timeout(60)
public class MTTreeTest {

    MTTree tree;
    /**
     * These are rebuilt for every check by build; node(Object) finds them by data.
     */
    MTTreeNode applet, panel, button, label;
    /** what the joined handlers saw: event, data, the node's label and parent at that moment */
    public final List<Object> seen = new ArrayList<>();

    public void componentSelected(Object o) { seen.add("selected " + o); }
    public void componentRenamed(Object o) { MTTreeNode n = node(o); seen.add("renamed " + o + " " + n.getLabel()); }
    public void componentMoved(Object o) {
        MTTreeNode n = node(o);
        // The parent is read when the event arrives, so this shows where the node ended up; the
        // root's data is null, which appears as "into null".
        seen.add("moved " + o + " into " + n.getParent().getData() + " at " + n.getParent().getSubNodes().indexOf(n));
    }

    MTTreeNode node(Object data) {
        // The comparison is by identity, so a match needs the same string object that node(String,
        // String, MTTreeNode) stored as data.
        for (MTTreeNode n : new MTTreeNode[]{applet, panel, button, label}) if (n.getData() == data) return n;
        return null;
    }

    /** A tree kept in a stored and reloaded layout, filled and joined as the builder does. */
    @BeforeEach
    void build() throws Exception {
        MPanel root = new MPanel();
        root.addComponent(new MTTree());
        // The panel is written under "RawLayout" and read back, so the tree being checked is the
        // deserialized one, not the instance made just above.
        Configuration cfg = new Configuration();
        cfg.put("RawLayout", root);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cfg.storeConfiguration(out);
        root = (MPanel) Configuration.readConfiguration(new ByteArrayInputStream(out.toByteArray())).get("RawLayout");
        tree = (MTTree) root.getMLayoutComponents()[0];

        Font font = new Font("Dialog", Font.PLAIN, 12);
        MImage image = new MImage(null, false);
        // Only the types "MContainer" and "MVisibleComponent" are described, each with the same
        // font; a node of any other type relies on the tree's own font.
        tree.addNodeTypeDescription(image, image, image, image, font, null, "MContainer");
        tree.addNodeTypeDescription(null, null, image, null, font, null, "MVisibleComponent");
        applet = node("applet", "MContainer", tree.getRoot());
        panel = node("panel", "MContainer", applet);
        button = node("button", "MVisibleComponent", panel);
        label = node("label", "MVisibleComponent", applet);
        // The listener calls the named public methods on this object when the tree sends each
        // event.
        MLayoutComponentListener l = new MLayoutComponentListener(tree);
        l.addEvent("NODESELECTEDSENDDATA", "componentSelected", this);
        l.addEvent("NODEMOVEDSENDDATA", "componentMoved", this);
        l.addEvent("NODERENAMEDSENDDATA", "componentRenamed", this);
    }

    MTTreeNode node(String name, String type, MTTreeNode parent) {
        MTTreeNode n = new MTTreeNode(tree, name, type);
        n.setData(name);
        parent.addSubnode(n);
        return n;
    }

    void paint() {
        // Painting onto a 300 by 200 offscreen image sets each visible node's lastBounds, which
        // the mouse helpers need for their coordinates.
        tree.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    void mouse(int id, int x, int y) {
        Component c = tree.getInternalComponent();
        c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false));
    }

    void click(MTTreeNode n) {
        paint();
        // Pressing 4 pixels in from the node's top-left corner lands on its label rather than
        // outside the row.
        mouse(MouseEvent.MOUSE_PRESSED, n.lastBounds.x + 4, n.lastBounds.y + 4);
        mouse(MouseEvent.MOUSE_RELEASED, n.lastBounds.x + 4, n.lastBounds.y + 4);
    }

    void drag(MTTreeNode from, MTTreeNode to, int dy) {
        paint();
        mouse(MouseEvent.MOUSE_PRESSED, from.lastBounds.x + 4, from.lastBounds.y + 4);
        // dy chooses the drop zone inside the target row: the checks below use 12 for the lower
        // half and 2 for the upper half.
        mouse(MouseEvent.MOUSE_DRAGGED, to.lastBounds.x + 4, to.lastBounds.y + dy);
        mouse(MouseEvent.MOUSE_RELEASED, to.lastBounds.x + 4, to.lastBounds.y + dy);
    }

    @Test
    void aReplacedDefaultHandlerAloneIsCalled() {
        MLayoutComponentListener l = new MLayoutComponentListener(tree);
        // The second default handler replaces the first, so NODEOPENED, which has no joined event
        // here, reaches only componentRenamed, and the button still has its original label.
        l.setDefaultHandler("componentSelected", this);
        l.setDefaultHandler("componentRenamed", this);
        l.react(new MAWTEvent(tree, "NODEOPENED", "NODEOPENED", "button"));
        assertEquals(List.of("renamed button button"), seen);
    }

    @Test
    void aNodeOfAnUnknownTypeIsLaidOutAndPainted() {
        // The unknown type has no description and so no font, so the tree's font is set for it to
        // be measured and painted.
        tree.setFont(new Font("Dialog", Font.PLAIN, 12)); // the type gives no font
        MTTreeNode odd = node("odd", "NoSuchType", tree.getRoot());
        paint();
        assertTrue(odd.lastBounds != null && label.lastBounds == null); // painted; the closed applet hides label
    }

    @Test
    void selectingByDataOpensTheWayAndSendsTheData() {
        // At first only the closed applet shows: one row plus the vertical gap.
        assertEquals(applet.getSelfHeight() + tree.getVerticalGap(), tree.getSize().height); // only the closed applet shows
        assertEquals(button, tree.selectNodeWithData("button", tree.getRoot()));
        assertEquals(List.of("selected button"), seen);
        assertEquals(List.of(button), tree.getSelectedNodes());
        assertTrue(applet.isOpened() && panel.isOpened());
        // After the path is opened, applet, panel, button and label all show, so the height is
        // four times one row plus the gap.
        assertEquals(4 * (applet.getSelfHeight() + tree.getVerticalGap()), tree.getSize().height);
    }

    @Test
    void aClickOnTheLabelSelectsOneOnTheExpanderOnlyOpens() {
        paint();
        // Pressing at (2, 2) hits the applet's expander, which opens the node but sends nothing
        // and selects nothing.
        mouse(MouseEvent.MOUSE_PRESSED, 2, 2); // the expander of the applet
        assertTrue(applet.isOpened());
        assertTrue(seen.isEmpty() && tree.getSelectedNodes().isEmpty());
        click(label);
        click(panel);
        assertEquals(List.of("selected label", "selected panel"), seen);
        // Selection holds one node: clicking panel after label leaves only panel selected.
        assertEquals(List.of(panel), tree.getSelectedNodes());
    }

    @Test
    void renameAndMoveAreSentAfterTheTreeHasChanged() {
        // Selecting the button opens its path so it has bounds; clearing seen drops that selection
        // event.
        tree.selectNodeWithData("button", tree.getRoot());
        seen.clear();
        drag(button, label, 12);
        click(button);
        // With rename and edit both off, a drag and a click on the selected label change nothing
        // and send nothing.
        assertTrue(seen.isEmpty() && tree.renameField == null); // both are off

        tree.react(new MAWTEvent(tree, "ENABLERENAME", "ENABLERENAME", null));
        click(button); // a click on the selected node's label opens the field
        tree.renameField.setText("OK button");
        // An action event on the field commits the new label, closes the field, and sends the
        // rename after the label has already changed.
        tree.renameField.dispatchEvent(new ActionEvent(tree.renameField, ActionEvent.ACTION_PERFORMED, ""));
        assertNull(tree.renameField);

        tree.react(new MAWTEvent(tree, "ENABLEEDIT", "ENABLEEDIT", null));
        drag(button, label, 12); // lower half of a leaf: below it
        drag(applet, panel, 2); // into its own subtree: refused
        drag(label, panel, 12); // lower half of a folder: into it, last
        drag(panel, applet, 2); // upper half: above it, at the top level
        // Button is placed under applet after panel (0) and label (1), so it lands at 2; pressing
        // applet selects it even though the drop is refused; label goes into panel, now empty, so
        // last is index 0; panel goes above applet at the top level, index 0.
        assertEquals(List.of("renamed button OK button", "moved button into applet at 2", "selected applet",
                "selected label", "moved label into panel at 0", "selected panel", "moved panel into null at 0"), seen);
    }

    @Test
    void removeAllNodesEmptiesTreeAndSelection() {
        tree.selectNodeWithData("label", tree.getRoot());
        // Both the selection and the cursor point at label, so removeAllNodes must clear both of
        // them.
        tree.setCursorNode(label);
        tree.removeAllNodes();
        assertTrue(tree.getRoot().getSubNodes().isEmpty() && tree.getSelectedNodes().isEmpty());
        // With no nodes left, the tree takes no height, and a search by data finds nothing.
        assertEquals(0, tree.getSize().height);
        assertNull(tree.selectNodeWithData("label", tree.getRoot()));
    }
}
