/*
 * Shows its text as parsed HTML over the label's background and image. setText runs MHTMLParser to
 * build a block tree and a list of link blocks. reparse lays out that tree inside the component's
 * size minus the 3D border. paint draws the background or the current transformer first and then
 * the blocks. Resizing lays the blocks out again, events scroll vertically or ask for the maximum
 * offset, and a mouse release fires LINKCLICKED for the links under the pointer.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;
import com.talsatra.xml.MHTMLBlock;
import com.talsatra.xml.MHTMLParser;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Vector;

public class MHTML extends MLabelWithImage implements ComponentListener
{
  static final long serialVersionUID = -8561977043233814634L;

  protected transient MHTMLBlock startBlock;
  protected transient Image image;
  protected transient boolean shouldReparse;

  protected transient Vector linkList;

  /**
   *  Constructs new MHTML.
   *
   */
  public MHTML()
  {
    mvcomponent.addComponentListener(this);
  }

  /**
   *  Actually sets the text and performs other actions
   *  that have to be done with "setting text" operation.
   *
   *@param  text  String to be set.
   */
  public void setText(String text)
  {
    super.setText(text);
    // The text that gets parsed is the one read back from the superclass after storing, not the
    // argument.
    text = getText();

    MHTMLParser parser = new MHTMLParser(text, mvcomponent);
    startBlock = parser.parseHTML();
    linkList = parser.getLinkList();
    reparse();
    repaint();
  }

  public void paint(Graphics gr)
  {
    Dimension size = getSize();
    int border_width = 0;
    // Same border as in reparse, so the image and the layout share one inset.
    if (is3D()) border_width = 3;
		if (currentTransformer != null && currentTransformer.performer != null)
		{
			currentTransformer.paint(gr);
		}
		else
		{
      redrawBackground(gr);
      if (images != null && actualimage >= 0)
        images[actualimage].paint(gr, border_width, border_width, size.width - 1 - border_width * 2, size.height - 1 - border_width * 2, mvcomponent);
    }
    try
    {
      // Parses lazily when nothing has been parsed yet. setText also lays out the result and
      // repaints.
      if (startBlock == null) setText(getText());
      if (startBlock != null)
        startBlock.paint(gr, null, 0);
    }
    catch (Exception exc)
    {
      exc.printStackTrace();
    }
  }
  
  public void reparse()
  {
    if (startBlock != null)
    {
      int border_width = 0;
      if (is3D()) border_width = 3;
      // Fresh tables are passed on each layout. For a 3D width of 200, the area runs from x=3 to
      // x=197.
      startBlock.prepareBlock(new Hashtable(), new Hashtable(), border_width, border_width, getSize().width - border_width, getSize().height - border_width, 5, false);
    }
  }

  /**
   *  Gets MAWTEvent that can be received by the component.
   *
   *@return    An array of the MAWTEvents.
   */
  public String[] getReceivableMAWTEvents()
  {
    String[] ret = {"REPARSE", "SETVERTICALOFFSET", "GETMAXVERTICALOFFSET", "LINKCLICKED"};
    String[] other = super.getReceivableMAWTEvents();
    ret = (String[])Tools.concatenate(other, ret);
    return ret;
  }

  public void react(MAWTEvent ev)
  {
    if (ev.eventname.equals("REPARSE"))
    {
      reparse();
      react(ev, getName());
      repaint();
    }
    else if (ev.eventname.equals("SETVERTICALOFFSET") && ev.data != null)
    {
      int YOffset = 0;
      try
      {
        // A value that is not a number leaves the offset at 0, which scrolls to the top. The block
        // is repainted only when the offset changes.
        YOffset = Integer.parseInt(ev.data.toString());
      }
      catch (Exception e) {}
      if (startBlock != null && YOffset != startBlock.getYOffset())
      {
        startBlock.setYOffset(YOffset);
        repaint();
      }
      react(ev, ev.data);
    }
    else if (ev.eventname.equals("GETMAXVERTICALOFFSET"))
    {
      // Answers "0" until text has been parsed. The answer goes both to the react call and back
      // into ev.data.
      Object data = "0";
      if (startBlock != null)
        data = "" + startBlock.getMaxHeight();
      react(ev, data);
      ev.data = data;
    }
    else super.react(ev);
  }

  /**
   *  Resized event to set new sizes for the MHTML image.
   */
  public void componentResized(ComponentEvent e)
  {
    Dimension size = getSize();
    // The off-screen image is created again at the new size before layout and repaint.
    image = mvcomponent.createImage(size.width, size.height);
    reparse();
    repaint();
  }

  public void componentMoved(ComponentEvent e) {}
  public void componentShown(ComponentEvent e) {}
  public void componentHidden(ComponentEvent e) {}

  public void mouseReleased(MouseEvent e)
  {
    if (linkList != null)
      for (int i = 0; i < linkList.size(); i ++)
      {
        // Each link block containing the point fires its own LINKCLICKED with its href, so nested
        // links can fire more than once.
        if (((MHTMLBlock)linkList.elementAt(i)).isLinkParent(e.getPoint()))
          react(new MAWTEvent(null, null, "LINKCLICKED", ((MHTMLBlock)linkList.elementAt(i)).linkHRef));
      }
    super.mouseReleased(e);
  }
}
