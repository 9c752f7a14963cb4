/*
 * Drives the palette's Add and Edit actions in the SWT host provided by HostTest, then checks the
 * layout, the edited properties and the tree view. dialog schedules a poll on the display before
 * host.run starts the action; once a visible shell holding a BaseModule appears, it lets a
 * callback fill that dialog and presses OK. add and edit build on dialog, and child finds an
 * editor's field by name. The last test skips the host and, for each palette class, opens its
 * ComponentEditor and checks that an unchanged answer gives back every value unchanged.
 */
package com.talsatra.webface.eclipse;

import static org.junit.jupiter.api.Assertions.*;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MContainer;
import com.talsatra.common.awt.MLayoutComponent;
import com.talsatra.common.awt.MText;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.awt.MemoryBean;
import com.talsatra.common.vbt.MTButton;
import com.talsatra.common.vbt.MTDynamicPanel;
import com.talsatra.common.vbt.MTPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.TextComponent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The palette and the component editors, through the example's workbench stand-in and the plug-in's actions. */
@Timeout(60)
class ComponentPaletteTest extends HostTest {

    private MContainer open() throws Exception {
        open("palette.cfg");
        return root();
    }

    /** Runs the action; once its dialog is shown, the user's part there is done by answer, then OK is pressed. */
    private void dialog(String action, Consumer<BaseModule> answer) {
        // A one-element array, because the lambda must reschedule itself and cannot name the local
        // variable it is being assigned to.
        Runnable[] look = new Runnable[1];
        look[0] = () -> {
            for (Shell s : host.display.getShells()) {
                if (s.getData() instanceof BaseModule && s.isVisible()) {
                    // The 300 ms delay gives the dialog time to fill its widgets before the answer
                    // is entered; returning stops the polling.
                    host.display.timerExec(300, () -> {
                        answer.accept((BaseModule) s.getData());
                        for (Button b : all(s, Button.class)) {
                            // Firing Selection on every button labelled OK presses it without a
                            // real mouse.
                            if (b.getText().equals("OK")) b.notifyListeners(SWT.Selection, new Event());
                        }
                    });
                    return;
                }
            }
            // No dialog yet: look again in 100 ms, until one shows or the test's 60-second timeout
            // ends it.
            host.display.timerExec(100, look[0]);
        };
        host.display.timerExec(100, look[0]);
        host.run(ACTIONS + action);
    }

    /** Adds the palette entry with this label and places it with a click into the layout at (x,y). */
    private MLayoutComponent add(MContainer root, String label, int x, int y) throws Exception {
        dialog("wa.AddComponent", d -> {
            org.eclipse.swt.widgets.List list = all(d.getShell(), org.eclipse.swt.widgets.List.class).get(0);
            list.select(Arrays.asList(list.getItems()).indexOf(label));
        });
        // The count before the click is the index the new component is expected to take.
        int n = root.getMLayoutComponentCount();
        click(inner(root), x, y);
        // A condition that never holds makes pump simply handle events for 200 ms.
        pump(() -> false, 200);
        return root.getMLayoutComponentAt(n);
    }

    /** Edits the component in its editor: each key's field gets the value as typed. Answers the keys' fields. */
    private List<MLayoutComponent> edit(MLayoutComponent c, String... keyValues) {
        List<MLayoutComponent> fields = new ArrayList<>();
        // The click selects the component, so the Edit action opens its editor.
        click(inner(c), 5, 5);
        dialog("wa.EditComponent", d -> {
            MContainer layout = ((ComponentEditor) d).container;
            for (int i = 0; i < keyValues.length; i += 2) {
                MLayoutComponent field = child(layout, keyValues[i]);
                fields.add(field);
                // A field on a dynamic panel holds its text field inside; child with null finds it
                // there.
                if (field instanceof MTDynamicPanel) field = child((MContainer) ((MTDynamicPanel) field).getMVisibleComponent(), null);
                // Only the first text component of the field receives the value.
                all(inner(field), TextComponent.class).get(0).setText(keyValues[i + 1]);
            }
        });
        return fields;
    }

    /** the child of this name, or with null the text field */
    private static MLayoutComponent child(MContainer c, String name) {
        for (MLayoutComponent k : c.getMLayoutComponents()) {
            // With a null name the first MText is taken, otherwise the first child with that exact
            // name; null when none matches.
            if (name == null ? k instanceof MText : name.equals(k.getName())) return k;
        }
        return null;
    }

    @Test
    void addAndPlaceThreeKinds() throws Exception {
        MContainer root = open();
        MLayoutComponent button = add(root, "Button", 40, 40);
        MLayoutComponent memory = add(root, "Memory", 100, 100);
        MLayoutComponent panel = add(root, "Transparent Panel", 150, 40);
        assertEquals(3, root.getMLayoutComponentCount());
        assertTrue(button instanceof MTButton);
        assertEquals(new java.awt.Point(40, 40), ((MVisibleComponent) button).getLocation());
        assertTrue(memory instanceof MemoryBean);
        // The Memory entry has no visible location to check, only that the root is its parent.
        assertSame(root, memory.getParent());
        assertTrue(panel instanceof MTPanel);
        assertEquals(new java.awt.Point(150, 40), ((MVisibleComponent) panel).getLocation());
    }

    @Test
    void editNameLabelAndColour() throws Exception {
        MContainer root = open();
        MTButton button = (MTButton) add(root, "Button", 40, 40);
        host.openTreeView();
        Tree tree = all(host.shell, Tree.class).get(0);
        List<MLayoutComponent> fields = edit(button, "comp.NAME", "ok", "comp.LABEL", "Press", "comp.BACKGROUND", "#ff8000");
        assertEquals("ok", button.getName());
        assertEquals("Press", button.getText());
        assertEquals(new Color(0xff, 0x80, 0), button.getBackground());
        // The tree label updates with a delay, so pump waits up to 2000 ms for the new name.
        pump(() -> "ok".equals(tree.getItem(0).getText()), 2000);
        assertEquals("ok", tree.getItem(0).getText());
        assertTrue(host.editor.isDirty());
        // Index 2 is the comp.BACKGROUND field, the third key given to edit.
        assertTrue(fields.get(2) instanceof MTDynamicPanel, "the colour editor");
    }

    @Test
    void unreadableColourIsParsedAsTheCodeDoes() throws Exception {
        MContainer root = open();
        MTButton button = (MTButton) add(root, "Button", 40, 40);
        edit(button, "comp.LABEL", "Press", "comp.BACKGROUND", "no colour");
        assertEquals("Press", button.getText());
        // GTools.getColor: no Color field, no hex number, no "r g b" numbers: 0 0 0
        assertEquals(new Color(0, 0, 0), button.getBackground());
    }

    @Test
    void treeViewShowsTheThreeKindsWithTheirIcons() throws Exception {
        MContainer root = open();
        add(root, "Button", 40, 40);
        add(root, "Memory", 100, 100);
        add(root, "Transparent Panel", 150, 40);
        host.openTreeView();
        Tree tree = all(host.shell, Tree.class).get(0);
        // The three items appear with a delay, so pump waits for them before the count is
        // asserted.
        pump(() -> tree.getItemCount() == 3, 2000);
        assertEquals(3, tree.getItemCount());
        Set<Image> icons = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            assertEquals(root.getMLayoutComponentAt(i).getName(), tree.getItem(i).getText());
            icons.add(tree.getItem(i).getImage());
        }
        assertFalse(icons.contains(null));
        assertEquals(3, icons.size(), "visible, invisible and panel icon");
    }

    /** Every palette class is made by the Add dialog; its editor's COLLECTDATA answer, unchanged, gives every key it reads back as it was. */
    @Test
    void everyPaletteClassHasAnEditorItsValuesGoThrough() throws Exception {
        Properties palette = new Properties();
        palette.load(getClass().getResourceAsStream("/components.prop"));
        Shell shell = new Shell(Display.getDefault());
        try {
            ComponentMaker maker = new ComponentMaker(shell, null);
            // The Add dialog must know exactly as many definitions as there are palette entries.
            assertEquals(palette.size(), maker.definitions.length);
            for (ComponentDefinition def : maker.definitions) {
                // Each class is made through its no-argument constructor.
                MLayoutComponent comp = (MLayoutComponent) Class.forName(def.getClassName()).getDeclaredConstructor().newInstance();
                if (comp instanceof MVisibleComponent) {
                    // A parent with font and colours lets the internal component inherit them, as
                    // AWT components without their own do.
                    Container parent = new Container();
                    parent.setFont(new Font("Dialog", Font.PLAIN, 12));
                    parent.setForeground(Color.blue);
                    parent.setBackground(Color.yellow);
                    parent.add(((MVisibleComponent) comp).getInternalComponent());
                }
                Hashtable before = comp.collectCurrentValues();
                Hashtable[] answer = new Hashtable[1];
                // storeChanges is overridden to capture the editor's answer instead of applying
                // it.
                ComponentEditor editor = new ComponentEditor(shell, null, comp) {
                    protected void storeChanges(Hashtable data) {
                        answer[0] = data;
                    }
                };
                editor.create();
                // okPressed without any change makes the editor produce its answer from the values
                // it was given.
                editor.okPressed();
                List<Object> missing = new ArrayList<>();
                // The overriding get records each key that provideCurrentValues asks for but the
                // answer lacks; every such key must be absent from the list.
                comp.provideCurrentValues(new Hashtable(answer[0]) {
                    public synchronized Object get(Object key) {
                        Object v = super.get(key);
                        if (v == null) missing.add(key);
                        return v;
                    }
                });
                assertEquals(List.of(), missing, def.getClassName());
                // Collecting again after providing the answer must give the same values as before
                // the editor ran.
                assertEquals(before, comp.collectCurrentValues(), def.getClassName());
            }
        } finally {
            shell.dispose();
        }
    }
}
