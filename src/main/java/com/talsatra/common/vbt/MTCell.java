/*
 * Defines a serializable cell that paints itself through AWT Graphics, holds its own size and
 * location, reacts to mouse presses and releases, can be selected, shows a text label, and links
 * back to its parent list and column number.
 */
package com.talsatra.common.vbt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public interface MTCell extends Serializable {

	static final long serialVersionUID = 2923238807527300934L;

	public abstract void paint(Graphics g);

	public abstract void setSize(int w, int h);

	public abstract Dimension getSize();

	public abstract void setLocation(int x, int y);

	public abstract Point getLocation();

	public abstract void mousePressed(MouseEvent mouseevent);

	public abstract void mouseReleased(MouseEvent mouseevent);

	public abstract void setSelected(boolean selected);

	public abstract boolean isSelected();

	/**
	 * The getter returns the list that was stored through setParentList.
	 */
	public abstract MTListIntern getParentList();

	public abstract void setParentList(MTListIntern list);

	public abstract void setLabel(String texttoshow);

	public abstract String getLabel();

	/**
	 * This value pairs with getColumnNumber.
	 */
	public abstract void setColumnNumber(int columnnumber);

	public abstract int getColumnNumber();

}
