/*
 * Extends BorderLayout so that it remembers the constraint each component was added with and
 * defaults to "Center". addLayoutComponent and removeLayoutComponent keep the table in step with
 * the parent layout, and getLayoutConstraints reads it. Before each layout pass, layoutContainer
 * re-registers every visible child with its stored constraint.
 */
package com.talsatra.common.awt;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.Serializable;
import java.util.Hashtable;

// Estende  il normale BorderLayout di AWT con alcune funzionalità.
public class MBorderLayout extends BorderLayout implements Serializable {

    static final long	serialVersionUID	= -6045780699460714585L;

    public MBorderLayout() {
		super();
	}

	public MBorderLayout(int hgap, int vgap) {
		super(hgap, vgap);
	}

	protected Hashtable constraintsTable = new Hashtable();

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints == null) {
			// A null constraint is stored as "Center" too, so getLayoutConstraints reports the
			// region the component really gets.
			constraints= "Center";
		}
		if (constraintsTable == null)
			constraintsTable= new Hashtable();
		super.addLayoutComponent(comp, constraints);
		constraintsTable.put(comp, constraints);
	}

	public void removeLayoutComponent(Component comp) {
		if (constraintsTable != null)
			constraintsTable.remove(comp);
		super.removeLayoutComponent(comp);
	}

	/*
	 * Ritorna i vincoli associati al componente specificato
	 */
	public String getLayoutConstraints(Component comp) {
		if (constraintsTable == null)
			return "Center";
		String ret= (String) constraintsTable.get(comp);
		if (ret == null)
			return "Center";
		else
			return ret;
	}

	public void layoutContainer(Container target) {
		if (constraintsTable == null)
			constraintsTable= new Hashtable();
		for (int i= 0; i < target.getComponentCount(); i++) {
			Component comp= target.getComponent(i);
			if (constraintsTable.get(comp) == null)
				constraintsTable.put(comp, "Center");
			// BorderLayout keeps one component per region, and a later add replaces an earlier
			// one. Re-adding only visible children, in child order, means that if a hidden child
			// and a visible child both hold "Center", the visible one takes the region.
			if (comp.isVisible())
				addLayoutComponent(comp, constraintsTable.get(comp));
		}
		super.layoutContainer(target);
	}
}
