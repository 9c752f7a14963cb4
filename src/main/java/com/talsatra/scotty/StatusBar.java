/*
 * Shows a status line inside a doubly framed panel: a text label, a file-name label to its right
 * and an icon at the far right. setToolTip and resetToolTip change the main text, and setFileName
 * shows the last element of a path. The icon is loaded once, then scaled to the label's height on
 * its first paint.
 */
package com.talsatra.scotty;

import com.talsatra.common.tnmcore.Tools;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.io.File;
import java.net.URL;

public class StatusBar
    extends Panel

/*
 * Die statusbar besteht aus einem icon und einem label, die mit einem kleinen
 * panel "verbunden sind".
 *
 * |-----------------------|---|---------------|
 * |                       | | |               |
 * --------------------------------------------|
 */
{
    Label label = new Label("Example Company, Scotty");
    Panel mainPanel = new Panel(), subPanel = new Panel();
    SubLabel filename = new SubLabel();
    Canvas image;
    public StatusBar(String imagepath)
    {
	setLayout(new BorderLayout());
	add(mainPanel, "Center");
	mainPanel.setLayout(new BorderLayout());
	mainPanel.add(label, "Center");
	mainPanel.add(subPanel, "East");
	subPanel.setLayout(new BorderLayout());
	subPanel.add(filename, "Center");
	image = new ImageCanvas(imagepath);
	add(image, "East");
	validate();
    }

    /**
     * The 4-pixel insets keep the children clear of the two 3D frames drawn in paint.
     */
    public Insets getInsets() {
	return new Insets(4,4,4,4);
    }

    public void paint(Graphics gr)
    {
	super.paint(gr);
	gr.setColor(getBackground());
	Dimension size = getSize();
	gr.draw3DRect(0, 0, size.width - 1, size.height - 1, true);
	gr.draw3DRect(3, 3, size.width - 7, size.height - 7, false);
    }
    public void setToolTip(String tip)
    {
	label.setText(tip);
	validate();
    }
    public void resetToolTip()
    {
	// Restores the text the label was created with.
	label.setText("Example Company, Scotty");
	validate();
    }
    public void setFileName(String name)
    {
	filename.setText(name);
	subPanel.validate();
	validate();
    }

    class ImageCanvas
	extends Canvas
    {
	static final long serialVersionUID = 5182665845248814459L;

	Image cimage = null;
	boolean firstpainting = true;

	public ImageCanvas(String imagepath)
	{
	    setImage(imagepath);
	}

	public void setImage(String imagepath)
	{
	    // A null or empty path loads nothing, so the canvas draws no image.
	    if((imagepath != null) && (imagepath.length() > 0))
		try
		{
		    // The path is appended to a file URL, and waitForAll blocks until the image has loaded
		    // or failed.
		    Image img = getToolkit().getImage(new URL("file:///" + imagepath));
		    MediaTracker tracker = new MediaTracker(this);
		    tracker.addImage(img, 0);
		    tracker.waitForAll();
		    if(tracker.isErrorID(0))
			throw new Exception("Bad Url: 'file:///" + imagepath + "'");
		    cimage = img;
		    // A 1x1 size and the reset flag make the next paint scale the image and set the real
		    // size.
		    setSize(1, 1);
		    firstpainting = true;
		    if(getParent() != null)
			getParent().validate();
		}
		catch(Exception exc)
		{
		    Tools.printError(exc, "Can't load image for status bar!");
		}
	}

	public void paint(Graphics gr)
	{
	    if(firstpainting && (cimage != null))
		try
		{
		    firstpainting = false;
		    int iheigth = label.getSize().height;
		    // Scales to the label height, keeping the aspect ratio: a 32x16 image with a 20-high
		    // label becomes 40x20, and the canvas becomes 43x20, with the extra 3 pixels holding
		    // the separator lines.
		    int iwidht = cimage.getWidth(this) * iheigth / cimage.getHeight(this);
		    Image im = createImage(iwidht, iheigth);
		    im.getGraphics().drawImage(cimage, 0, 0, iwidht, iheigth, this);
		    cimage = im;
		    setSize(iwidht + 3, iheigth);
		    getParent().validate();
		}
		catch(Exception exc)
		{
		    Tools.printError(exc, "Can't paint status bar image!");
		    // Any failure, such as a zero image height, shrinks the canvas to nothing and drops
		    // the image.
		    setSize(0,0);
		    cimage = null;
		}
	    super.paint(gr);
	    if(cimage != null)
	    {
		int cheigth = getSize().height;
		gr.drawImage(cimage, 3, 0, this);
		gr.setColor(getBackground().brighter());
		gr.drawLine(0, 0, 0, cheigth - 1);
		gr.setColor(getBackground().darker());
		gr.drawLine(3, 0, 3, cheigth - 1);
	    }
	}
	public Dimension getMinimumSize()
	{
	    // All three sizes report the current size, so the layout keeps the size set in setImage
	    // and paint.
	    return getSize();
	}
	public Dimension getMaximumSize()
	{
	    return getSize();
	}
	public Dimension getPreferredSize()
	{
	    return getSize();
	}
    }

    class SubLabel
	extends Panel
    {
	Label lab = new Label();
	public SubLabel()
	{
	    setLayout(new GridLayout());
	    add(lab, "Center");
	    lab.setAlignment(lab.CENTER);
	    validate();
	}
	public Insets getInsets() {
	    // The left inset leaves room for the two separator lines drawn at x 0 and 3.
	    return new Insets(0,4,0,0);
	}
	
	public void paint(Graphics gr)
	{
	    super.paint(gr);
	    int cheigth = getSize().height;
	    gr.setColor(getBackground().brighter());
	    gr.drawLine(0, 0, 0, cheigth - 1);
	    gr.setColor(getBackground().darker());
	    gr.drawLine(3, 0, 3, cheigth - 1);
	}
	public void setText(String text)
	{
	    if(text != null)
		text = new File(text).getName();
	    lab.setText(text);
	    lab.invalidate();
	    lab.validate();
	    validate();
	}
	public String getText()
	{
	    return lab.getText();
	}
    }
}
