/*
 * Keeps an ordered array of MLayoutComponent children in step with the AWT Container held in
 * mvcomponent. Visible children also have their internal AWT component added, removed or reordered
 * in that container, while other children exist only in the array. Configuration, theme,
 * dictionary, finalization and drag-and-drop lookup are passed down the child list. When the new
 * layout manager is the same class as the old one, constraints are copied across by reflection.
 * collectCurrentValues and provideCurrentValues exchange the container's own properties as string
 * name-value pairs.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Configuration;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class MContainer extends MVisibleComponent {
    static final long serialVersionUID = 2198425811265012627L;
    /**
     * Null until the first addComponent call, and reassigned with the result of Tools calls on
     * every change. Array order defines the indices used by getMLayoutComponentAt and
     * moveComponentTo.
     */
    protected MLayoutComponent[] children;

    /**
     * This method adds the specified interface MLayoutComponent to the internal list
     */
    public void addComponent(MLayoutComponent comp) {
        // Creates an empty array first so that concatenate always gets a non-null first operand.
        if (children == null) {
            children = new MLayoutComponent[0];
        }
        MLayoutComponent add_on[] = {comp};
        // Appends at the end, so the new child's index equals the previous count; AWT's
        // add(Component) also appends, so visible children keep the same relative order in both
        // lists.
        children = (MLayoutComponent[]) Tools.concatenate(children, add_on);
        comp.setParent(this);
        // Only MVisibleComponent children have an internal AWT component; other children are
        // tracked in the array alone.
        if (comp instanceof MVisibleComponent) {
            ((Container) mvcomponent).add(((MVisibleComponent) comp).getInternalComponent());
        }
    }

    /**
     * This method removes the specified interface MLayoutComponent from the internal list
     */
    public void removeComponent(MLayoutComponent comp) {
        if (children != null) {
            // The parent link is cleared only when an array existed to remove from.
            children = (MLayoutComponent[]) Tools.removeElement(children, comp);
            comp.setParent(null);
        }
        if (comp instanceof MVisibleComponent) {
            ((Container) mvcomponent).remove(((MVisibleComponent) comp).getInternalComponent());
        }
    }

    public boolean isAddingEnabled() {
        return true;
    }

    public boolean isRemovingEnabled() {
        return true;
    }

    /**
     * A null array counts as zero, so the child loops in finalizeComponent, applyTheme,
     * applyDictionary and getDNDTarget run zero times on an empty container.
     */
    public int getMLayoutComponentCount() {
        if (children == null) {
            return 0;
        }
        return children.length;
    }

    public MLayoutComponent[] getMLayoutComponents() {
        // Returns the field itself, not a copy, and null if nothing was ever added.
        return children;
    }

    public MLayoutComponent getMLayoutComponentAt(int index) {
        // A negative or too-large index yields null instead of throwing.
        if ((children != null) && (index > -1) && (children.length > index)) {
            return children[index];
        }
        return null;
    }

    public int getMLayoutComponentIndex(MLayoutComponent comp) {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                // Matches by identity (==), not equals; -1 means absent or no children.
                if (children[i] == comp) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * This method moves a component at the fromIndex (children index) to toIndex
     */
    public void moveComponentTo(int fromIndex, int toIndex) {
        try {
            if (children == null) {
                return;
            }
            // With fewer than two children there is nothing to reorder, so no event is sent.
            if (children.length < 2) {
                return;
            }
            // Out-of-range indices are clamped into 0..length-1 rather than rejected; e.g. with 4
            // children, toIndex 9 becomes 3 and fromIndex -2 becomes 0.
            if (fromIndex < 0) {
                fromIndex = 0;
            }
            if (toIndex < 0) {
                toIndex = 0;
            }
            if (fromIndex >= children.length) {
                fromIndex = children.length - 1;
            }
            if (toIndex >= children.length) {
                toIndex = children.length - 1;
            }
            // Checked after clamping, so two different out-of-range values can collapse into a
            // no-op.
            if (fromIndex == toIndex) {
                return;
            }

            // Only a visible child needs its AWT component moved; the array is reordered for every
            // kind of child below.
            if (children[fromIndex] instanceof MVisibleComponent) {
                // Counts the visible children before toIndex when moving to a lower index, or at
                // indices 0..toIndex less the moved one otherwise, giving the AWT index among
                // visible peers; e.g. [visible, other, visible, visible] with toIndex 2 gives 1.
                int awt_to_index = (toIndex < fromIndex) ? 0 : -1;
                for (int i = 0; i < children.length; i++) {
                    if ((i < toIndex) || ((i == toIndex) && (toIndex > fromIndex))) {
                        if (children[i] instanceof MVisibleComponent) {
                            awt_to_index++;
                        }
                    } else {
                        break;
                    }
                }
                Component comp = ((MVisibleComponent) children[fromIndex]).getInternalComponent();
                // If the internal component sits inside the child's change-state listener
                // container, that wrapper is the component moved, because it is what the outer
                // container actually holds.
                if (comp.getParent() == ((MVisibleComponent) children[fromIndex]).getMChangeStateListener()) {
                    comp = (Component) comp.getParent();
                }
                Container parent = comp.getParent();
                Object constraints = null;
                try {
                    // Asks the layout for the component's current constraints by reflection; any
                    // failure leaves constraints null.
                    constraints = parent.getLayout().getClass().getMethod("getLayoutConstraints", new Class[]{Component.class}).invoke(parent.getLayout(), new Object[]{comp});
                } catch (Throwable e) {
                }
                // Removing and re-adding at awt_to_index, with the recovered constraints, moves
                // the component without losing its layout placement.
                parent.remove(comp);
                parent.add(comp, constraints, awt_to_index);
            }

            // Starts from a full copy and shifts only the span between the two indices; e.g.
            // [A,B,C,D] from 3 to 1 copies B,C into slots 2..3 and puts D at 1, giving [A,D,B,C];
            // from 0 to 2 copies B,C into 0..1 and puts A at 2, giving [B,C,A,D].
            MLayoutComponent children_new[] = new MLayoutComponent[children.length];
            System.arraycopy(children, 0, children_new, 0, children.length);
            if (toIndex < fromIndex) {
                MLayoutComponent mlc = children[fromIndex];
                System.arraycopy(children, toIndex, children_new, toIndex + 1, fromIndex - toIndex);
                children_new[toIndex] = mlc;
            } else if (toIndex > fromIndex) {
                MLayoutComponent mlc = children[fromIndex];
                System.arraycopy(children, fromIndex + 1, children_new, fromIndex, toIndex - fromIndex);
                children_new[toIndex] = mlc;
            }
            children = children_new;

            // Listeners are notified only after both the AWT order and the array order have been
            // updated.
            sendMChangeStateEvent(10);
        } catch (Throwable exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Depth-first: nested containers recurse into their own subtree, leaves get
     * applyConfiguration, and this container configures itself last.
     */
    public void applyConfigurationToTree(Configuration config) {
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                MLayoutComponent mlc = children[i];
                if (mlc instanceof MContainer) {
                    ((MContainer) mlc).applyConfigurationToTree(config);
                } else {
                    mlc.applyConfiguration(config);
                }
            }
        }
        applyConfiguration(config);
    }

    ///////////////////////////  additional methods for setting and getting layout ///////////////////

    public void setLayout(LayoutManager man) {
        LayoutManager old_layout = getLayout();
        if ((man != null) && (old_layout != null)) {
            // Constraints are carried over only when both managers are the same class, since only
            // then can the old constraint objects be assumed to fit the new manager.
            if (man.getClass().equals(old_layout.getClass())) {
                try {
                    // Looks up getLayoutConstraints reflectively; if it is missing or throws,
                    // copying stops silently and the new manager starts without constraints.
                    Method method = old_layout.getClass().getMethod("getLayoutConstraints", new Class[]{Component.class});
                    Component[] components = ((Container) mvcomponent).getComponents();
                    for (int i = 0; i < components.length; i++) {
                        Object constraints = method.invoke(old_layout, new Object[]{components[i]});
                        if (constraints != null) {
                            // LayoutManager2 receives the constraint object itself; a plain
                            // LayoutManager only accepts a name string, so it gets the
                            // constraints' toString().
                            if (man instanceof LayoutManager2) {
                                ((LayoutManager2) man).addLayoutComponent(components[i], constraints);
                            } else {
                                man.addLayoutComponent(constraints.toString(), components[i]);
                            }
                        } else {
                            man.addLayoutComponent(null, components[i]);
                        }
                    }
                } catch (Throwable e) {
                }
            }
        }

        // Calls resetLayout on the old manager, if it has one, before the container switches, so
        // the old manager can drop its state for this container.
        if (old_layout != null) {
            try {
                Method method = old_layout.getClass().getMethod("resetLayout", new Class[]{Container.class});
                method.invoke(old_layout, new Object[]{mvcomponent});
            } catch (Throwable e) {
            }
        }

        ((Container) mvcomponent).setLayout(man);
    }

    public LayoutManager getLayout() {
        return ((Container) mvcomponent).getLayout();
    }

    public void setBackground(Color c) {
        super.setBackground(c);

        //re-apply each visible child's own background
        for (int i = 0; i < this.getMLayoutComponentCount(); i++) {
            if (getMLayoutComponentAt(i) instanceof MVisibleComponent) {
                ((MVisibleComponent) getMLayoutComponentAt(i)).setBackground(((MVisibleComponent) getMLayoutComponentAt(i)).getBackground());
            }
        }
    }

    public void finalizeComponent() {
        // The container finalizes itself first, then each child in array order.
        super.finalizeComponent();
        for (int i = 0; i < getMLayoutComponentCount(); i++) {
            getMLayoutComponentAt(i).finalizeComponent();
        }
    }

    public void applyTheme(Hashtable theme) {
        super.applyTheme(theme);
        for (int i = 0; i < getMLayoutComponentCount(); i++) {
            getMLayoutComponentAt(i).applyTheme(theme);
        }
    }

    public void applyDictionary(Hashtable dictionary) {
        super.applyDictionary(dictionary);
        for (int i = 0; i < getMLayoutComponentCount(); i++) {
            getMLayoutComponentAt(i).applyDictionary(dictionary);
        }
    }

    public MLayoutComponent getDNDTarget(MLayoutComponent parent, Point screenLocation, Integer modifiers, MLayoutComponent source, boolean skipVisble) {
        //if this container itself is no target, children are checked with skipVisble set
        if (skipVisble == false) {
            // The probe passes a null source. If the container itself is no target, children are
            // searched with skipVisble set to true.
            if (super.getDNDTarget(parent, screenLocation, modifiers, null, skipVisble) == null) {
                skipVisble = true;
            }
        }

        // Children are tried in array order, and the first non-null result wins. The container's
        // own result is only the fallback.
        for (int i = 0; i < getMLayoutComponentCount(); i++) {
            MLayoutComponent comp = getMLayoutComponentAt(i).getDNDTarget(parent, screenLocation, modifiers, source, skipVisble);
            if (comp != null) {
                return comp;
            }
        }
        return super.getDNDTarget(parent, screenLocation, modifiers, source, skipVisble);
    }

    /**
     * Returns current important values as name-value couples
     */
    public Hashtable collectCurrentValues() {
        // Booleans are stored as "1"/"0", and a null tooltip or null name lists as "", so every
        // value is a non-null string.
        Hashtable res = new Hashtable();
        res.put("comp.NAME", getName());
        res.put("comp.TOOLTIP", (getToolTipText() == null) ? "" : getToolTipText());
        res.put("comp.ENABLED", (this.isEnabled() == true) ? "1" : "0");
        res.put("comp.VISIBLE", (this.isVisible() == true) ? "1" : "0");
        res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
        res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
        res.put("comp.FONT", GTools.getFont(getFont()));
        res.put("comp.TRANSPARENT", (this.isTransparent() == true) ? "1" : "0");
        res.put("comp.FOCUS", (this.isFocusTraversable() == true) ? "1" : "0");
        res.put("comp.USERTHREADS", (getUserThreadNames() == null) ? "" : getUserThreadNames());
        res.put("comp.USEREVENTS", (getUserEventNames() == null) ? "" : getUserEventNames());
        return res;
    }

    /**
     * Provides important values in the name-value couples and applies them to the current component
     */
    public void provideCurrentValues(Hashtable data) {
        if (data == null) {
            return;
        }
        try {
            // Each key must be present: a missing key throws a NullPointerException at toString,
            // which is caught and skips all the setters after it.
            this.setName(data.get("comp.NAME").toString());
            this.setToolTipText(data.get("comp.TOOLTIP").toString());
            // Only "1" enables; "0" or any other number disables, and non-numeric text throws
            // NumberFormatException.
            this.setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString()) == 1);
            this.setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString()) == 1);
            // The current colour or font is passed as the second argument alongside the stored
            // text.
            this.setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), this.getForeground()));
            this.setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), this.getBackground()));
            this.setFont(GTools.getFont(data.get("comp.FONT").toString(), this.getFont()));
            this.setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString()) == 1);
            this.setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString()) == 1);
            // The newline-separated names are split, stripped of duplicates and joined again with
            // "\n"; e.g. "a\nb\na" would be stored as "a\nb".
            setUserThreadNames(Tools.arrayToString(Tools.removeDuplicateStrings(Tools.stringToArray(data.get("comp.USERTHREADS").toString())), "\n"));
            setUserEventNames(Tools.arrayToString(Tools.removeDuplicateStrings(Tools.stringToArray(data.get("comp.USEREVENTS").toString())), "\n"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
