/*
 * AWT status bar panel with a text label in the center, a file-name field to its right and an
 * image at the far right. The constructor puts the label and file-name field into mainPanel and
 * the ImageCanvas into the east slot of the outer BorderLayout. setToolTip and resetToolTip change
 * only the label; resetToolTip restores the constructor text. paint draws a raised and a sunken 3D
 * frame, and the insets of 4 keep children inside them. ImageCanvas scales its image to the
 * label's height on its first paint and reports its current size as minimum, preferred and
 * maximum, so the layout keeps that size.
 */
package com.talsatra.scotty.modules;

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

public class StatusBarPanel extends Panel 
{
/**
 * Constructor text, kept for resetToolTip.
 */
String labeltext="";
Label label=new Label("TNM Software GmbH, Scotty");

Panel mainPanel = new Panel();
Panel subPanel = new Panel();

SubLabel filename=new SubLabel();
Canvas image;

public StatusBarPanel(String text, String imagepath)
{
        setLayout(new BorderLayout());

        // Added without a constraint, so BorderLayout places it in the center.
        add(mainPanel);

        label.setText(text);
        labeltext=text;

        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(label,BorderLayout.CENTER);
        mainPanel.add(subPanel,BorderLayout.EAST);

        subPanel.setLayout(new BorderLayout());
        subPanel.add(filename,BorderLayout.CENTER);
              
        image=new ImageCanvas(imagepath);
        add(image,BorderLayout.EAST);
        validate();
}

public Image getStatusBarImage()
{
        if (image!=null) return ((ImageCanvas)image).getImage();
        return null;
}

public Insets getInsets()
{
        return new Insets(4,4,4,4);
}

public void paint(Graphics gr)
{
        super.paint(gr);
        
        gr.setColor(getBackground());
        Dimension size=getSize();
        // Raised outer frame at the panel edge and sunken inner frame 3 pixels in; both lie within
        // the 4-pixel insets.
        gr.draw3DRect(0,0,size.width-1,size.height-1,true);
        gr.draw3DRect(3,3,size.width-7,size.height-7,false);
}

public void setToolTip(String str)
{
        label.setText(str);        
        validate();
}


public void resetToolTip()
{
        label.setText(labeltext);
        validate();  
}


public void setFileName(String str)
{
        // null is shown as empty text.
        if (str==null) str="";
        filename.setText(str);
        subPanel.validate();
        validate();
}


/**
 * Shows only the last path element of the text it gets, with two vertical lines on its left as a
 * separator.
 */
class SubLabel extends Panel
{
        Label lab=new Label();

        public SubLabel()
        {
                // GridLayout ignores the BorderLayout.CENTER constraint below, so the single label
                // fills the panel.
                setLayout(new GridLayout());
                add(lab,BorderLayout.CENTER);
                lab.setAlignment(Label.CENTER);                                
                validate();
        }

        /**
         * The left inset of 4 keeps the label clear of the lines drawn at x 0 and x 3.
         */
        public Insets getInsets()
        {
                return new Insets(0,4,0,0);
        }

        public void paint(Graphics gr)
        {
                super.paint(gr);
                int cheigth=getSize().height;
                gr.setColor(getBackground().brighter());
                gr.drawLine(0,0,0,cheigth-1);
                gr.setColor(getBackground().darker());
                gr.drawLine(3,0,3,cheigth-1);
        }

        public void setText(String str)
        {
                if (str!=null)
                {
                        // File.getName keeps only the final element, so "docs/a.txt" is shown as
                        // "a.txt".
                        File f=new File(str);
                        str=f.getName();
                }
                lab.setText(str);
                lab.invalidate();
                lab.validate();
                validate();
        }

        public String getText()
        {
                return lab.getText();
        }

}


class ImageCanvas extends Canvas
{
        static final long serialVersionUID = 91445650104851416L;

        Image           cimage=null;
        boolean         firstpainting=true;

        public ImageCanvas(String imagepath)
        {
                setImage(imagepath);
        }

        public Image getImage()
        {
                return cimage;
        }

        public void setImage(String imagepath)
        {
                // A null or empty path leaves the canvas without an image.
                if ((imagepath!=null)&&(imagepath.length()>0))
                {
                        try
                        {
                                Image img=
                                        getToolkit().getImage(new URL("file:///"+imagepath));
                                // Waiting on the MediaTracker loads the image fully, so its width
                                // and height are known when paint scales it; a load error is
                                // reported and the previous image kept.
                                MediaTracker tracker=new MediaTracker(this);
                                tracker.addImage(img,0);
                                tracker.waitForAll();
                                if (tracker.isErrorID(0))
                                        throw new Exception("Bad Url: 'file:///"+imagepath+"'");
                                cimage=img;
                                // A 1x1 size and firstpainting set to true make the next paint do
                                // the scaling.
                                setSize(1,1);
                                firstpainting=true;
                                if (getParent()!=null)
                                        getParent().validate();
                        }
                        catch (Exception exc)
                        {
                                Tools.printError(exc,"Can't load image for status bar!");        
                        }
                }
        }


        public void paint(Graphics gr)
        {
                // On first paint, scale the image to the label height
                if (firstpainting&&(cimage!=null))
                {
                        try
                        {
                                firstpainting=false;
                                // Keeps the aspect ratio at the label's height: a 64x32 image
                                // under a 16-pixel label becomes 64*16/32 = 32 pixels wide. The
                                // canvas becomes 35x16, so the image starts at x 3, right of the
                                // separator lines.
                                int iheigth=label.getSize().height;
                                int iwidht=cimage.getWidth(this)*iheigth/cimage.getHeight(this);
                                Image im=createImage(iwidht,iheigth);
                                im.getGraphics().drawImage(cimage,0,0,iwidht,iheigth,this);
                                cimage=im;
                                setSize(iwidht+3,iheigth);
                                // Revalidating the parent lets the layout pick up the new size,
                                // because the size methods below return getSize.
                                getParent().validate();
                        }
                        catch (Exception exc)
                        {
                                Tools.printError(exc,"Can't paint status bar image!");        
                                // On any failure the canvas shrinks to nothing and stops drawing
                                // the image.
                                setSize(0,0);
                                cimage=null;
                        }
                }
                super.paint(gr);
                if (cimage!=null)
                {
                        int cheigth=getSize().height;
                        gr.drawImage(cimage,3,0,this);
                        gr.setColor(getBackground().brighter());
                        gr.drawLine(0,0,0,cheigth-1);
                        gr.setColor(getBackground().darker());
                        gr.drawLine(3,0,3,cheigth-1);
                }
        }

        /**
         * Returning the current size makes the layout keep whatever setSize last set.
         */
        public Dimension getMinimumSize()
        {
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


}
