/*
 * Paints a list cell that carries an optional small image and an optional big image next to or
 * above its label. The column's alignment in the parent list decides the layout. CENTER draws the
 * label in a strip along the bottom and centers the big image in the space above it. LEFT or RIGHT
 * puts the small image at its own size on that side and draws the label in the rest of the cell.
 * Without a small image, the plain superclass painting is used.
 */
package com.talsatra.common.vbt;

import com.talsatra.common.awt.MImage;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;

//-----------------------------------------------------------------------------

public class MTImageCell extends MTSimpleCell {

//-----------------------------------------------------------------------------

	static final long serialVersionUID = 6570706673990431078L;
	/** The smallImage is used internally to store the cell image. */
	protected MImage smallImage;
	/** The bigImage is used internally to store the cell image. */
	protected MImage bigImage;

//-----------------------------------------------------------------------------

	public void setSmallImage(MImage smallImage) {
		this.smallImage = smallImage;
	}

//-----------------------------------------------------------------------------

	public MImage getSmallImage() {
		return smallImage;
	}

//-----------------------------------------------------------------------------

	public void setBigImage(MImage bigImage) {
		this.bigImage = bigImage;
	}

//-----------------------------------------------------------------------------

	public MImage getBigImage() {
		return bigImage;
	}

//-----------------------------------------------------------------------------

	//	Draws the bitmap into the table cell.
	public void paint(Graphics gr) {
		// Columns beyond the parent's alignment array fall back to left alignment.
		int alignment = columnNumber < parent.cellAlignment.length ? parent.cellAlignment[columnNumber] : MTListIntern.LEFT;
		//alignment CENTER paints the icon *above* the label:
		if(alignment == Label.CENTER){
			// The label strip is one font line high, so a 60-pixel cell with a 15-pixel line
			// height leaves 45 pixels for the big image.
			FontMetrics fm = parent.getFontMetrics(parent.getFont());
			int height = fm.getHeight();
			drawCell(gr, 0, bounds.height -height, bounds.width, height);
			if(bigImage != null){
				bigImage.setImageMode("CENTER");
				bigImage.paint(gr, 0, 0, bounds.width, bounds.height -height, parent);
			}
		} else {
			if(smallImage != null){
				//the image's own size is used; only left or right
				//alignment of the image is painted
				smallImage.setImageMode("POSITION");
				// If reading the image size throws, both stay 0 and the image gets no room.
				int width = 0;
				int height = 0;
				try {
					width = smallImage.getImage().getWidth(parent);
					height = smallImage.getImage().getHeight(parent);
				} catch(Exception exc){
				}
				// With a cell 100 wide and a 16x16 icon, the label gets 84 pixels, and the icon is
				// drawn at y (20-16)/2 = 2 in a 20-high cell.
				int diff_width = bounds.width -width;
				if(width < 0)
					width = 0;
				if(alignment == Label.LEFT){
					drawCell(gr, width, 0, diff_width, bounds.height);
					smallImage.paint(gr, 0, (bounds.height -height) /2,
						width, height, parent);
				} else if(alignment == Label.RIGHT)
				{
					drawCell(gr, 0, 0, diff_width, bounds.height);
					smallImage.paint(gr, diff_width, (bounds.height -height) /2,
						width, height, parent);
				}
			} else {
				// With no small image, any non-center alignment uses the superclass painting.
				super.paint(gr);
			}
		}
	}
//-----------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------
