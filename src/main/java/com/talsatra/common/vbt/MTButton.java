package com.talsatra.common.vbt;

import com.talsatra.common.awt.GTools;
import com.talsatra.common.awt.MAWTEvent;
import com.talsatra.common.awt.MImage;
import com.talsatra.common.awt.MTransformer;
import com.talsatra.common.awt.MVisibleComponent;
import com.talsatra.common.tnmcore.Tools;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

/**
 * This button is a component, which has 2 modes, pushed and unpushed. Background images can be assigned for each mode
 *  automatically. If no background images are assigned it shows a default paint. 
 */
public class MTButton extends MVisibleComponent implements KeyListener
{

  static final long serialVersionUID = 1601798849654534045L;


// -------------------------------------------------- MEMBER VARIABLES --------------------------------------------------

  /**
   * This is true of the key is released. 
   */
  boolean released = true;
  
  /**
   * Specifies, if got a mousepressed event without a mousereleased. 
   */
  boolean mousepressed = false;
  
  
  /**
   * If this is true, the image will be infinite rotated, else it will stop with the last image.
   */
  private boolean imageLoop = true;
  
  /**
   * The Images to show in a sequence, if not null.
   */
  protected MImage[] images = null;
  
  /**
   * The actual image to paint, if the images array is not null.
   */
  private int actualimage = 0;
  
  /**
   * The text to show. 
   */
  private String text = "";
  
  /**
   * The text style used by the button. 
   */
  private int textMode = 0;
  
  /**
   * Used by paint, if the component is new painted, so the contents of this component is not painted again (so paint will not loop).
   */
  private transient boolean painted;
  
  /**
   * The last pressed mouse event if any.
   */
  private transient Point lastPressedLocation;

  /**
   * The array with the transformation modes for each pic, so the pics are transformed from this image to the next.
   */
  private int[] transMode = null;

  /**
   * The transformer used for transitions between the single pictures.
   */
  private transient MTransformer currentTransformer;
  
  //vars for autohide
  /**
   * This is true, if the mouse has entered the window's region, and false if it hasn't entered or has already exited the region.
   */
  protected transient boolean mouseEntered = false;

  /**
   * This is true, if the autohiding should be enabled, false else, so always enabled.
   */
  protected boolean isAutoHideBorderEnabled = false;

  //Images for pressed and released
  /**
   * This is the image, which is shown, if the button is released.
   */
  protected MImage releasedImage = null;

  /**
   * This is the image, which is shown, if the button is pressed.
   */
  protected MImage pressedImage = null;

  /**
   * This is the image, which is shown, if the button is released, autohide is enabled and the mouse is not over it (if not null).
   */
  protected MImage autohideImage = null;

  /**
   * This is the image, which is shown, if the button is disabled (if not null).
   */
  protected MImage disabledImage = null;

  /**
   * This is the image, which is shown, if the button is focused (if not null).
   */
  protected MImage focusImage = null;

  /**
   * Just initializes the component.
   */
  public MTButton()
  {
    super();

    // Events and repaints go through this wrapper component, so the listeners are attached to it,
    // not to this object.
    mvcomponent = new MTransparentComponent(this);
    setFocusTraversable(true); //the button is by default traversable
    
    mvcomponent.addMouseListener(this);
    mvcomponent.addKeyListener(this);
  }

  public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      // The wrapper component is repainted so the disabled look shows at once.
      mvcomponent.repaint();
    }
  
  public void setPressedImage(MImage image)
    {
      pressedImage = image;
    }

  public MImage getPressedImage()
    {
      return pressedImage;
    }

  public void setReleasedImage(MImage image)
    {
      releasedImage = image;
    }

  public MImage getReleasedImage()
    {
      return releasedImage;
    }

  public void setAutohideImage(MImage image)
    {
      autohideImage = image;
    }

  public MImage getAutohideImage()
    {
      return autohideImage;
    }

  public void setFocusImage(MImage image)
    {
      focusImage = image;
    }

  public MImage getFocusImage()
    {
      return focusImage;
    }

  /**
   * The mouse has entered the region of window.
   * 
   * @param e
   *          The mouse event.
   */
  public void mouseEntered(MouseEvent e)
  {
    // just sets the var to true and repaints
    if (isAutoHideBorderEnabled || globalBorderWidth == 1)
    {
      // The mouse-over state is only tracked when autohide or a 1-pixel border is in use, the only
      // cases where paint draws hover differently.
      mouseEntered = true;
      repaint();
    }
    super.mouseEntered(e);
  }

  /**
   * The mouse has exited the region of window.
   * 
   * @param e
   *          The mouse event.
   */
  public void mouseExited(MouseEvent e)
  {
    // resets the mouse state and repaints
    mouseEntered = false;
    // Clearing the press point cancels the pending click, so dragging out and back in before
    // releasing never fires CLICKED.
    lastPressedLocation = null;
    super.mouseExited(e);
    // A press still held when the mouse leaves is shown as released.
    if (mousepressed) //if has to release it
    {
      released = true;
      mousepressed = false;
      repaint();
    } else if (isAutoHideBorderEnabled || globalBorderWidth == 1) 
      repaint();
  }
  
  public void mousePressed(MouseEvent e)
  {
    mousepressed = true;
    released = false;
    make3D();
    lastPressedLocation = e.getPoint();
    super.mousePressed(e);
  }
  
  public void mouseReleased(MouseEvent e)
  {
    // Focus is requested before the state change, so the repaint from make3D can already show the
    // focused look.
    mvcomponent.requestFocus(); // focus me!
    mousepressed = false;
    released = true;
    make3D();
    super.mouseReleased(e);
    if (lastPressedLocation != null)
    {
      // A click fires only if the release lands within 5 pixels of the press on both axes, e.g.
      // press at (10,10) and release at (15,14) clicks, release at (16,10) does not.
      if (Math.abs(lastPressedLocation.x - e.getX()) <= 5 && Math.abs(lastPressedLocation.y - e.getY()) <= 5)
      {
        react(new MAWTEvent(this, "CLICKED", "CLICKED", null));
      }
      lastPressedLocation = null;
    }  
    
  } 
  
  public void focusGained(FocusEvent e)
  {  
    // A non-traversable button ignores focus gains and keeps its unfocused look.
    if (isFocusTraversable())
    {
      super.focusGained(e);
      make3D();
    }
  }

  
  public void focusLost(FocusEvent e)
  {
    super.focusLost(e);
    make3D();
  }  

  public void keyTyped(KeyEvent e)
  {
    // Space fires CLICKED here and then flips pressed and released only to repaint; keyReleased
    // for space resets the state without a second click.
    if(e.getKeyChar() == ' ')
    {  
      react(new MAWTEvent(this, "CLICKED", "CLICKED", null));
      mousepressed=true;
      released=false;
      make3D();
      mousepressed=false;
      released=true;
      make3D();
    }
  }

  public void keyPressed(KeyEvent e)
  {
    // Both '\n' and VK_ENTER are checked, so Enter shows as pressed whichever of the two the event
    // carries.
    if(e.getKeyChar() == ' ' || e.getKeyChar() == '\n' || e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      mousepressed=true;
      released=false;
      make3D();
    }  
  }

  public void keyReleased(KeyEvent e)
  {
    if(e.getKeyChar() == ' ') 
    { 
      mousepressed=false;
      released=true;
      make3D();
    } else if(e.getKeyChar() == '\n' || e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      mousepressed=false;
      released=true;
      make3D();
      // Enter clicks on release, after the pressed look from keyPressed has been cleared.
      react(new MAWTEvent(this, "CLICKED", "CLICKED", null));
    }
  }

  /**
   * Sets the text mode for this button.
   *
   * @param mode
   *          One of the paint modes: 0 = normal, 1 = engraved, 2 = embossed.
   */
  public void setTextMode(int mode)
  {
    textMode = mode;
  }

  /**
   * Returns the text mode.
   *
   * @return One of 0 = normal, 1 = engraved, 2 = embossed.
   */
  public int getTextMode()
  {
    return textMode;
  }

	/**
   * This sets, if the component should be bordered on mouse enter/exit or always.
   * @param isAutoHideBorderEnabled True, if the component should be automatically bordered while mouse-over.
   */
  public void setAutoHideBorderEnabled(boolean isAutoHideBorderEnabled)
  {
    this.isAutoHideBorderEnabled = isAutoHideBorderEnabled;
  }

  /**
   * Checks for the status of isAutoHideBorderEnabled.
   * @return True, if the component is automatically bordered while mouse-over, false else.
   */
  public boolean isAutoHideBorderEnabled()
  {
    return isAutoHideBorderEnabled;
  }

  /**
   * If given here 'true' (default), the animation will be looped, else it will stop on the last image.
   * @param loop true = loop animation, false = don't loop animation.
   */
  public void setImageLooped(boolean loop)
  {
    imageLoop = loop;
  }

  /**
   * Checks, if the animation will be looped.
   * @return True = animation will be looped, false = animation will not be looped.
   */
  public boolean isImageLooped()
  {
    return imageLoop;
  }
  
  /**
   * Sets this array of images for animation / display. Only one will be shown at once. If NULL, no image will be set.
   * @param im The array with the images to show in defined order.
   */
  public void setImage(MImage[] im)
  {
    images = im;
    // -1 marks no image to show; it stays so for null or an empty array, and every element must be
    // non-null because each is reset.
    actualimage = -1;
    if (im != null)
    {
	    for(int i=0; i<im.length; i++) im[i].reset(); //reset the animated images
	    if (im.length > 0) actualimage = 0;
    }
    repaint();
  }

  /**
   * Returns the current animation image set. If NULL, there's no animation
   * @return The animation image set.
   */
  public MImage[] getImage()
  {
    return images;
  }

  /**
   * Sets the transformations to use on image change.
   * @param transformation The array with the transformation types (names) presented as Strings.<br>
   * @see MTransformer for available transformations.
   */
  public void setTransformation(String[] transformation)
  {
    if (transformation != null)
    {
      transMode = new int[transformation.length];
      // Names are turned into IDs once here, so getTransformation returns names mapped back from
      // those IDs.
      for(int i=0; i<transformation.length; i++) transMode[i] = MTransformer.getTransformationID(transformation[i]);
    }
    else
      transMode = null;
  }

  /**
   * Returns the now used transformation mode for the type list.
   * @return The transfromations currently used by this transformer.
   */
  public String[] getTransformation()
  {
    if (images == null) return null;
    // Without transitions set, a zero-filled array the size of the image set is created, so every
    // image gets the name of ID 0.
    if ((images != null) && (transMode == null)) transMode = new int[images.length];
    String[] res = new String[transMode.length];
    for(int i=0; i<res.length; i++) res[i] = MTransformer.getTransformationName(transMode[i]);
    return res;
  }

  /**
   * Paint the border's 3D effect.
   */
  private void make3D()
  {
    repaint();
  }


  /**
   * This method returns always null, because the button has no background when alone.
   */
  public Graphics getBackgroundGraphics()
  {
    return null;
  }

  /**
   * Updates the background, if there is one.
   */
  public void redrawBackground()
  {
    mvcomponent.repaint();
  }

  /**
   * Paints the button.
   */
  public void paint(Graphics gr)
  {
    // Image mode needs both the pressed and the released image; with either missing, the autohide,
    // disabled and focus images are ignored and the default border is drawn instead.
    boolean use_images = (pressedImage != null) && (releasedImage != null);
    int border_width = globalBorderWidth;
    // Images are preloaded only on the first paint; images assigned later are not preloaded here.
    if (!areImagesLoaded)
    {
      areImagesLoaded = true;
      GTools.preloadImages(images, mvcomponent); //load all the needed images for paint
      if (use_images)
      {
        GTools.preloadImages(new MImage[]{pressedImage, releasedImage, autohideImage, disabledImage, focusImage}, mvcomponent); //load all the needed images for paint
      }
    }
    Dimension size = getSize();
    if (use_images) //let the images set the actual mode and to not draw the changing frame of the button
    {
      // Priority is disabled, then pressed, then autohide while the mouse is outside, then
      // released; the focus image is painted on top of whichever was chosen.
      if (!isEnabled() && (disabledImage != null))
      {
        disabledImage.paint(gr, 0, 0, size.width, size.height, mvcomponent);
      } else if (!released)
      {
        pressedImage.paint(gr, 0, 0, size.width, size.height, mvcomponent);
      } else if ((autohideImage != null) && isAutoHideBorderEnabled && !mouseEntered)
      {
        autohideImage.paint(gr, 0, 0, size.width, size.height, mvcomponent);
      } else
      {
        releasedImage.paint(gr, 0, 0, size.width, size.height, mvcomponent);
      } 
      if (isActive && (focusImage != null)) // if active (button is in focus), than paint the focus image
      {
        focusImage.paint(gr, 0, 0, size.width, size.height, mvcomponent);
      } 
    } 
    // only then if no images are loaded set the dark background, if pressed
    if (!use_images && !released && !isTransparent)
    {
      gr.setColor(getBackground().darker());
      gr.fillRect(0, 0, size.width, size.height);
    }
    if ((currentTransformer != null) && (currentTransformer.performer != null))
    {
      currentTransformer.paint(gr);
    } else if (images != null)
    {
      if (actualimage >= 0) // is there an image to show?
      {
        // The animation image is inset 3 pixels on each side, e.g. a 50x30 button draws it at
        // (3,3) with size 43x23.
        images[actualimage].paint(gr, 3, 3, size.width - 7, size.height - 7, mvcomponent);
      } 
    } 
    // The painted flag guards against re-entry: if super.paint leads back into this method, the
    // inner call skips the interior and the text.
    if (!painted)
    {
      painted = true;
      super.paint(gr); // now paint the would-be interior of the button
      String text = getTranslation(getText(), "Text"); // translate the text on demand
      if (text != null)
      {
        Point p = GTools.computeStringCoordinates(mvcomponent, text); // test draw
        if (internLayout == LEFT) p.x = border_width;
        else if (internLayout == RIGHT) p.x = p.x*2 - border_width;
        gr.setColor(getForeground()); // set front color
        GTools.draw3DText(mvcomponent, gr, text, p.x, p.y, textMode);
        if (!isEnabled())
        {
          gr.setColor(mvcomponent.getForeground());
          // The text is drawn again 2 pixels to the right, then XORed with the background at the
          // same spot to give the disabled look.
          GTools.draw3DText(mvcomponent, gr, text, p.x + 2, p.y, textMode);
          gr.setXORMode(mvcomponent.getBackground());
          GTools.draw3DText(mvcomponent, gr, text, p.x + 2, p.y, textMode);
          gr.setPaintMode();
        } 
      } 
      painted = false;
    } 
    if (!use_images)
    {
      gr.setColor(mvcomponent.getBackground());
      if (!isEnabled()) // if not enabled
      {
        // Painting while disabled also gives focus back to the parent and clears the active and
        // mouse-over state.
        if (isActive && (mvcomponent.getParent() != null)) mvcomponent.getParent().requestFocus(); // if we are active, deactivate us
        isActive = false;
        mouseEntered = false;
      } 	
      if (!isAutoHideBorderEnabled || mouseEntered) // if not in autohide mode or if the mouse is over the component, draw a border
      {
        if (border_width > 1)
        {
          // Each pass draws one rectangle 1 pixel further inside, e.g. width 50 and border 3 give
          // widths 49, 47 and 45 at offsets 0, 1 and 2.
          for(int i=0; i<border_width; i++) gr.draw3DRect(i, i, size.width - (i * 2) - 1, size.height - (i * 2) - 1, released); // draw 3d button borders 
        } 
        else // only one border
        {
          if (mouseEntered) // if mouse is over component 
          {	
            if(released) gr.setColor(getForeground().brighter()); // set the color for the border
            else gr.setColor(getForeground().darker()); // set the color for the border
          }
          else gr.setColor(getForeground());
          gr.drawRect(0, 0, size.width - 1, size.height - 1); // draw a simple border
        } 
      } 
      // if active, draw the focus border
      if (isActive)
      {
        // The focus rectangle sits at half the border width, e.g. border 3 gives offset 1.
        int b_offset = border_width / 2; // offset of the border doe to the components size
        if(released) gr.setColor(getForeground().brighter()); // set the color for the border
        else gr.setColor(getForeground().darker()); // set the color for the border
        gr.drawRect(b_offset, b_offset, size.width - b_offset*2 - 1, size.height - b_offset*2 - 1);
      } 
    }	
  }
  
  /**
   * Sets the text to display within this button.
   */
  public void setText(String txt)
  {
    text = txt;
    repaint();
  }

  /**
   * Returns the give text to display within this button.
   */
  public String getText()
  {
    return text;
  }

  public String[] getReceivableMAWTEvents()
  {
    String[] ret = {"CLEAR", "SETTEXT", "GETTEXT", "GETTRANSLATEDTEXT", "CLICKED",
        "GETVALUE", "NEXTPIC"};
    String[] other = super.getReceivableMAWTEvents();
    // The parent's events come first in the joined array.
    ret = (String[])Tools.concatenate(other,ret); // join arrays
    return ret;
  }

  /**
   * This routine sets the next image to display.
   */
  private void nextImage()
  {
    // actualimage is -1 when no images or an empty array was set, so there is nothing to advance.
    if (actualimage < 0) return; // are we visible at all, so maybe do something internal?
    int lastimage = actualimage;
    if (images != null)
    {
      if (actualimage + 1 >= images.length)
      {
        // Without looping the index stays on the last image.
        if (imageLoop) actualimage = 0;
      } 
      else actualimage++;
    } 
    else actualimage = 0;
    int index;
    if ((transMode != null) && (images != null) && (actualimage != lastimage))
    {
      // transMode[i] is the transition used when leaving image i, so the previous index is needed,
      // wrapping to the last image when the new index is 0.
      index = (actualimage == 0)? images.length-1: actualimage-1;
      // A transition ID of 0 skips the transformer and only repaints.
      if ((index < transMode.length) && (transMode[index] != 0))
      {
        if (currentTransformer == null) currentTransformer = new MTransformer();
        Dimension size = getSize();
        currentTransformer.transform(new Rectangle(0, 0, size.width-3, size.height-3), new Point(1, 1),
            images[index], images[actualimage], this, transMode[index]);
      }
    } // if
    repaint();
  }

  /**
   * This method executes the received MAWTEvents. Note that if overridden, always call super.react(ev)!
   */
  public void react(MAWTEvent ev)
  {
    if (ev.eventname.equals("CLEAR"))
    {
      setText(null);
    } 
    else if (ev.eventname.equals("SETTEXT"))
    {
      if (ev.data == null)
      {
        setText(null);
      } 
      else setText(ev.data.toString());
    } 
    else if (ev.eventname.equals("GETTEXT"))
    {
      // GETTEXT and GETTRANSLATEDTEXT answer with the text and also store it in ev.data, then
      // return without the final react call.
      react(ev, getText());
      ev.data = getText();
      return;
    } 
    else if (ev.eventname.equals("GETTRANSLATEDTEXT"))
    {
      String t_text = getTranslation(getText(), "Text");
      react(ev, t_text);
      ev.data = t_text;
      return;
    }
    else if (ev.eventname.equals("NEXTPIC"))
    {
      nextImage(); 
    } else
    {
      // Unhandled events go only to the parent's react, not to the final react call below.
      super.react(ev);
      return; // otherwise give ownership to parent!!
    } 
    // Every event handled above ends here and passes on whatever ev.data holds.
    react(ev,ev.data);
  }

  /**
   * This method returns the actual values of this component.
   * @return The actual values of this component.
   */
  public Hashtable collectCurrentValues()
  {
    // Hashtable rejects null values, so nullable values are stored as "" and flags as "1" or "0".
    Hashtable res = new Hashtable();
    // general values
    res.put("comp.NAME", getName());
    res.put("comp.TOOLTIP", (getToolTipText() == null)? "" : getToolTipText());
    res.put("comp.LABEL", (getText() == null)? "" : getText());
    res.put("comp.ENABLED", (isEnabled())? "1" : "0");
    res.put("comp.VISIBLE", (isVisible())? "1" : "0");
    res.put("comp.AUTOBORDER", (isAutoHideBorderEnabled)? "1" : "0");
    res.put("comp.BACKGROUND", GTools.getColor(getBackground()));
    res.put("comp.FOREGROUND", GTools.getColor(getForeground()));
    res.put("comp.FONT", GTools.getFont(getFont()));
    res.put("comp.TRANSPARENT", (isTransparent())? "1" : "0");
    res.put("comp.FOCUS", (isFocusTraversable())? "1" : "0");
    // custom values
    switch(getInternLayout())
    {
      // A layout or text mode outside the known constants leaves that key out of the table.
      case CENTER: res.put("comp.TEXTLAYOUT", "Center"); break;
      case LEFT: res.put("comp.TEXTLAYOUT", "Left"); break;
      case RIGHT: res.put("comp.TEXTLAYOUT", "Right"); break;
    }
    switch(getTextMode())
    {
      case 0: res.put("comp.TEXTSTYLE", "Normal"); break;
      case 1: res.put("comp.TEXTSTYLE", "Engraved"); break;
      case 2: res.put("comp.TEXTSTYLE", "Embossed"); break;
    }
    res.put("comp.USERTHREADS", (getUserThreadNames() == null)? "" : getUserThreadNames());
    res.put("comp.IMAGES", (getImage() == null)? "" : getImage());
    return res;
  }

  public void provideCurrentValues(Hashtable data)
  {
    if (data == null) return;
    try
    { 
      // Every key is required; a missing one throws a NullPointerException that is caught and
      // printed, leaving the settings before it applied and the rest unchanged.
      setName(data.get("comp.NAME").toString());
      setToolTipText(data.get("comp.TOOLTIP").toString());
      setText(data.get("comp.LABEL").toString());
      setEnabled(Integer.parseInt(data.get("comp.ENABLED").toString())==1);
      setVisible(Integer.parseInt(data.get("comp.VISIBLE").toString())==1);
      setAutoHideBorderEnabled(Integer.parseInt(data.get("comp.AUTOBORDER").toString())==1);
      setForeground(GTools.getColor(data.get("comp.FOREGROUND").toString(), getForeground()));
      setBackground(GTools.getColor(data.get("comp.BACKGROUND").toString(), getBackground()));
      setFont(GTools.getFont(data.get("comp.FONT").toString(), getFont()));
      setTransparent(Integer.parseInt(data.get("comp.TRANSPARENT").toString())==1);
      setFocusTraversable(Integer.parseInt(data.get("comp.FOCUS").toString())==1);
  
      String ts = data.get("comp.TEXTSTYLE").toString();
      // Any text style other than Engraved or Embossed falls back to Normal.
      if ("Engraved".equals(ts)) setTextMode(1);
      else if ("Embossed".equals(ts)) setTextMode(2);
      else setTextMode(0);
      
      setUserThreadNames(data.get("comp.USERTHREADS").toString());
      
      ts = data.get("comp.TEXTLAYOUT").toString();
      // Any layout other than Left or Right falls back to Center.
      if ("Left".equals(ts)) setInternLayout(LEFT);
      else if ("Right".equals(ts)) setInternLayout(RIGHT);
      else setInternLayout(CENTER);
    } catch(Exception ex)
      {
        ex.printStackTrace();
      }
  }

  /**
   * This is the internal text layout constant for center alignment.
   */
  public static final int CENTER = 0;

  /**
   * This is the internal text layout constant for left alignment.
   */
  public static final int LEFT = 1;
  
  /**
   * This is the internal text layout constant for right alignment.
   */
  public static final int RIGHT = 2;
  
}
