/*
 * Represents one column header button of an MTListIntern list: it tracks whether it is pressed,
 * finds whether the mouse is on a border usable for resizing, and paints itself. It shares the
 * parent's oldCursor, topButtons, cellAlignment, borderWidth and colours. mousePressed sets the
 * pressed look only off the border zones, and the next mouseMoved or mouseReleased clears it.
 * mouseMoved also asks the parent to repaint after a press.
 */
package com.talsatra.common.vbt;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.Serializable;

public class MTListTopButton implements Serializable
{
	static final long serialVersionUID = -5513348109795424708L;
	
	Rectangle bounds = new Rectangle(0,0,0,0);
	protected boolean isOverButton;
	boolean isFirstButton = false;
	protected String label = "";
	protected int columnNumber = 0;
	/**
	 * Transient, so it is false again after deserialization.
	 */
	protected transient boolean isMousePressed;
	
	protected MTListIntern parent;
    

	public MTListTopButton(MTListIntern parent)
	{
		this.parent = parent;
	}

    /**
     * Sets columnNumber.
	 * @param columnNumber The columnNumber to set
     */
    public void setColumnNumber(int columnNumber)
    {
        this.columnNumber = columnNumber;
    }


    /**
     * Returns columnNumber.
     */
    public int getColumnNumber()
    {
        return columnNumber;
    }
    
    
    /**
     * Sets label.
	 * @param label The label to set
     */
    public void setLabel(String label)
    {
		if (label == null)
			this.label = "";
		else
			this.label = label;
    }


    /**
     * Returns label.
     */
    public String getLabel()
    {
        return label;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent ev)
	{
		int mouse_x = ev.getX();
		if (shouldMoveFromeHere(mouse_x))
		{
			// Keeps the first saved cursor, so repeated moves over a border do not overwrite it
			// with the resize cursor.
			if (parent.oldCursor == null)
				parent.oldCursor = parent.getCursor();
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			// Near the left edge, when the previous column's width is zero or less, a crosshair is
			// shown instead of the resize cursor.
			if (mouse_x <= bounds.x+5 && columnNumber > 0 && ((MTListTopButton)parent.topButtons.elementAt(columnNumber-1)).bounds.width <= 0)
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}

		// A move after a press cancels the pressed look, so the parent repaints the button raised.
		if (isMousePressed)
			parent.repaint();
		isMousePressed = false;
	}
	

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent ev) 
    {
		// A press inside a 5-pixel border zone counts as a resize grab, not a button press.
		isMousePressed = !shouldMoveFromeHere(ev.getX());
	}


    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent ev) 
    {
		isMousePressed = false;
	}
	
	
	/**
	 * Computes whether the border between two buttons has been clicked
	
	 * @return Returns whether the border between two buttons has been clicked
	 */
	public boolean shouldMoveFromeHere(int mouse_x)
	{
		int xx = bounds.x+bounds.width;
		// With x=100 and width=50, the right zone is 145..150 and the left zone is 100..105; the
		// first button has no left zone.
		if (
			(!isFirstButton && mouse_x >= bounds.x && mouse_x <= bounds.x+5) ||
			(mouse_x <= xx && mouse_x >= xx-5)
			)
			return true;
		else
			return false;
	}
	
	
	/**
	 * Paints the button.
	
	 * @param gr The Graphics object to paint into
	 */
	public void paint(Graphics gr)
	{
		Color old_color = gr.getColor();
		// Fill button with background color
		if (isMousePressed)
			gr.setColor(parent.getTopButtonsBackground().darker());
		else
			gr.setColor(parent.getTopButtonsBackground());
		// The fill is inset by one pixel because the border is drawn over the outer edge.
		gr.fillRect(bounds.x+1,bounds.y+1,bounds.width-2,bounds.height-2);
		
		// Paint borders
		if (parent.borderWidth > 1)
		{
			gr.setColor(parent.getTopButtonsBackground());
			gr.draw3DRect(bounds.x,bounds.y,bounds.width-1,bounds.height-1,!isMousePressed);
			gr.draw3DRect(bounds.x+1,bounds.y+1,bounds.width-3,bounds.height-3,!isMousePressed);
		}
		else
		{
			if (isMousePressed)
				gr.setColor(parent.getTopButtonsBackground().brighter());
			else
				gr.setColor(parent.getTopButtonsBackground().darker());
			gr.drawRect(bounds.x,bounds.y,bounds.width-1,bounds.height-1);
		}
		
		// Paint the title string

		// Text bounds
		int width = bounds.width-8;
		int height = bounds.height-8;
		int x = bounds.x+4;
		// Pressed text moves one pixel right to match the sunken look.
		if (isMousePressed)
		{
			x++;
			width--;
		}

        // Columns without an alignment entry keep their background and border but get no label.
        if (columnNumber >= parent.cellAlignment.length)
            return;
		// Alignment: 0 = left, 1 = center, 2 = right
		int alignment = isOverButton?1:parent.cellAlignment[columnNumber]; 
		FontMetrics fm = parent.getFontMetrics(gr.getFont());
		String label = isOverButton?
			parent.getTranslation(this.label,"OverColumn"+columnNumber):
			parent.getTranslation(this.label,"Column"+columnNumber);
		
		int str_width = fm.stringWidth(label);
		String label_local = label;
		if (str_width > width)
		{
			// make label shorter
			int suffix_width = fm.stringWidth("...");
			int str_width2 = width-suffix_width;
			int len = label_local.length();
			// Drops characters from the end until the text plus "..." fits; at least one character
			// is always kept, even if it still does not fit.
			for (int i = len-1; i > 0; i--)
			{
				label_local = label.substring(0,i);
				if (fm.stringWidth(label_local) <= str_width2)
					break;
			}
			label_local = label_local + "...";
			// str_width becomes the full text width, so centred and right-aligned shortened labels
			// both start at x.
			str_width = str_width2 + suffix_width;
		}
		int str_height = fm.getAscent() - fm.getDescent();
		// With a text height of 16, ascent 12 and descent 3, the baseline is bounds.y+4+(16+9)/2 =
		// bounds.y+16.
		int y = bounds.y+4+(height+str_height)/2;
		gr.setColor(parent.getTopButtonsForeground());
		if (alignment == 0)
			gr.drawString(label_local,x,y);
		else if (alignment == 1)
			gr.drawString(label_local,x+(width-str_width)/2,y);
		else if (alignment == 2)
			gr.drawString(label_local,x+(width-str_width),y);
		
		gr.setColor(old_color);
	}
	

}
