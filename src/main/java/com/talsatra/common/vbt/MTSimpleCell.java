package com.talsatra.common.vbt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * The implementation of a simple cell. 
 */
public class MTSimpleCell implements MTCell {
	static final long serialVersionUID = -8167302622297529599L;

	/** the label of this cell */
	protected String label = "";
	/** this cell is selected ? */
	protected boolean isSelected = false;
	/** the parent-list. */
	protected MTListIntern parent;
	/** the bounds of this cell. */
	protected Rectangle bounds = new Rectangle(0, 0, 0, 0);
	/** the column number of this cell. */
	protected int columnNumber = 0;
	/** the width to the boarder (inverse offset of the left written text */
	public static int border = 4;
	/** the width to the boarder * 2 (inverse offset of the left written text */
	public static int double_border = 8;

	/**
	 * Paints this cell.
	 */
	public void paint(Graphics gr) {
		// The text area is inset by the border on every side. For example, a 100x20 cell draws its
		// text in 92x12 at (4,4).
		drawCell(gr, border, border, bounds.width - double_border, bounds.height - double_border);
	}
	
	/**
	 * Draw this cell (parametrizable)
	 */
	protected void drawCell(Graphics gr, int x, int y, int width, int height) {
		// calculate colours (! different if selected)
		Color fg, bg;
		
		// first draw border if set to (0 = none, 1 = all, 2 = horizontal, 3 = vertical)
		int border_mode = parent.getCellBorderMode();
		if (border_mode > 0) {
			gr.setColor(parent.getForeground());
			if (border_mode == 1) {
				gr.drawRect(0, 0, bounds.width, bounds.height);
			} else if (border_mode == 2) {
				gr.drawLine(0, 0, bounds.width, 0);
				gr.drawLine(0, bounds.height, bounds.width, bounds.height);
			} else if (border_mode == 3) {
				gr.drawLine(0, 0, 0, bounds.height);
				gr.drawLine(bounds.width, 0, bounds.width, bounds.height);
			}
		}
		
		// When selected, the foreground and background swap, so the text is drawn in the list
		// background color on a filled rectangle.
		if (isSelected) {
			fg = parent.getBackground();
			bg = parent.getForeground();
		} else {
			bg = parent.getBackground();
			fg = parent.getForeground();
		}
		if (isSelected) {
			gr.setColor(bg);
			gr.fillRect(0, 0, bounds.width, bounds.height);
		}
		gr.setColor(fg);
		gr.setFont(parent.getFont());

		// prepare data to draw (alignment, form) (! different for MTListIntern)
		int alignment = columnNumber < parent.cellAlignment.length ? parent.cellAlignment[columnNumber] : MTListIntern.LEFT;
		// calculate the width of the label (for right bound and line half)
		FontMetrics fm = parent.getFontMetrics(parent.getFont());
		// The translated text is drawn, but getLabel() and toString() return the untranslated
		// label.
		String label = parent.getTranslation(this.label, null);
		// The 6 pixels of padding include the 3-pixel left offset used by drawString below.
		int str_width = fm.stringWidth(label) + 6;
		// reduce line if necessary
		String label_local = label;
		if (str_width > width) {
			// calculate the maximal size
			int suffix_width = fm.stringWidth("...") + 6;
			int str_width2 = width - suffix_width;
			// shorten the label from the end until it fits
			int len = label_local.length();
			// The loop stops at one character, so at least the first character is always kept.
			// Labels of zero or one character are shown whole, followed by "...".
			for (int i = len - 1; i > 0; i--) {
				label_local = label.substring(0, i);
				if (fm.stringWidth(label_local) <= str_width2) {
					break;
				}
			}
			label_local += "...";
			// The width is set to the space assumed for the text, not the measured width, so
			// centered and right-aligned text keep their positions.
			str_width = str_width2 + suffix_width;
		}
		// calculate the y position
		int str_height = fm.getAscent() - fm.getDescent();
		// The baseline centers the ascent minus descent. For example, a height of 12, an ascent of
		// 10 and a descent of 3 give y += 9.
		y += (height + str_height) / 2;
		// draw label (0 = left, 1 = center, 2 = right)
		if (alignment == 0) {
			gr.drawString(label_local, x + 3, y);
		} else if (alignment == 1) {
			gr.drawString(label_local, x + (width - str_width) / 2, y);
		} else if (alignment == 2) {
			gr.drawString(label_local, x + width - str_width + 3, y);
		}
	}

	/**
	 * notifies that a mouse button has been pressed on this cell.
	 */
	public void mousePressed(MouseEvent ev) {}
	
	/**
	 * notifies that a mouse button has been released on this cell.
	 */
	public void mouseReleased(MouseEvent ev) {}
	
	/**
	 * Sets the new size of this cell.
	 */
	public void setSize(int width, int height) {
		bounds.width = width;
		bounds.height = height;
	}
	
	/**
	 * Returns the current size of this cell.
	 */
	public Dimension getSize() {
		return new Dimension(bounds.width, bounds.height);
	}
	
	/**
	 * Sets the new location (upper left corner) of this cell.
	 */
	public void setLocation(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}
	
	/**
	 * Returns the current location (upper left corner) of this cell.
	 */
	public Point getLocation() {
		return new Point(bounds.x, bounds.y);
	}
	
	/**
	 * Sets if this cell is selected (some need this to display this as selected??).
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/**
	 * Returns if this cell is selected.
	 */
	public boolean isSelected() {
		return isSelected;
	}
	
	/**
	 * Sets the parent-list  of this cell.
	 */
	public void setParentList(MTListIntern parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns the parent-list of this cell.
	 */
	public MTListIntern getParentList() {
		return parent;
	}
	
	/**
	 * Sets the current label of this cell.
	 */
	public void setLabel(String label) {
		// Null is stored as an empty label, so painting and toString() never see null.
		if (label == null) {
			this.label = "";
		} else {
			this.label = label;
		}
	}
	
	/**
	 * Returns the current label of this cell.
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Sets the column number of this cell.
	 */
	public void setColumnNumber(int columnNumber) {
		this.columnNumber = columnNumber;
	}
	
	/**
	 * Returns the column number of this cell.
	 */
	public int getColumnNumber() {
		return columnNumber;
	}
	
	/**
	 * Returns the label of this cell as a String.
	 */
	public String toString() {
		return label;
	}
}
