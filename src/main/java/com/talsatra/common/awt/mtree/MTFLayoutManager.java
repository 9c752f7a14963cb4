package com.talsatra.common.awt.mtree;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
This layout manager stacks the panels of the MTree from top to bottom in their preferred size.
Invisible panels, the children of closed folders, take no room. The first component stands at the
left edge, the following ones are indented by the horizontal gap: in a folder panel the first
component is the folder's own line and the following ones are its children.
@see com.talsatra.common.awt.mtree.MTree
@see com.talsatra.common.awt.mtree.MTFPanel
*/
public class MTFLayoutManager implements LayoutManager, Serializable {

/**
This attribute is needed for the serialization of MTFLayoutManager objects.
*/
static final long serialVersionUID = 4418090637281533412L;

/**
This attribute contains the vertical gap in pixels between two visible components.
*/
private int vgap = 0;

/**
This attribute contains the indent in pixels of all components but the first.
*/
private int hgap = 0;

/**
  *This constructor sets the gaps.
  *@param  vgap  the vertical gap between two visible components
  *@param  hgap  the indent of all components but the first
  */
public MTFLayoutManager(int vgap, int hgap) {
    this.vgap = vgap;
    this.hgap = hgap;
}

@Override
public void addLayoutComponent(String name, Component comp) {
}

@Override
public void removeLayoutComponent(Component comp) {
}

@Override
public Dimension preferredLayoutSize(Container parent) {
    Insets _in = parent.getInsets();
    int _w = 0;
    int _h = 0;
    int _visible = 0;
    for (int i=0; i<parent.getComponentCount(); i++) {
        Component _c = parent.getComponent(i);
        if (!_c.isVisible()) continue;
        Dimension _d = _c.getPreferredSize();
        _w = Math.max(_w, _d.width + (i>0 ? hgap : 0));
        _h += _d.height + (_visible>0 ? vgap : 0);
        _visible++;
    }
    return new Dimension(_w + _in.left + _in.right, _h + _in.top + _in.bottom);
}

@Override
public Dimension minimumLayoutSize(Container parent) {
    return preferredLayoutSize(parent);
}

@Override
public void layoutContainer(Container parent) {
    Insets _in = parent.getInsets();
    int _y = _in.top;
    for (int i=0; i<parent.getComponentCount(); i++) {
        Component _c = parent.getComponent(i);
        if (!_c.isVisible()) continue;
        Dimension _d = _c.getPreferredSize();
        _c.setBounds(_in.left + (i>0 ? hgap : 0), _y, _d.width, _d.height);
        _y += _d.height + vgap;
    }
}

}
