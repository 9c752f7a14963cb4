/*
 * MPanel shows one image from an MImage array on an AWT Panel that it creates and keeps in
 * mvcomponent, and it can draw an etched border with the name as a caption, plus a raised 3D
 * frame. The inner Panel forwards its paint to this object's paint and computes its insets from
 * the border settings, so the children are laid out inside the frame. NEXTPIC and PREVPIC move
 * actualimage and, when transMode gives a non-zero transition for the image being left, hand both
 * images to a reused MTransformer. After each paint, the parent background and the current image
 * are composited, and the area under each MVisibleComponent child is copied into that child's
 * background graphics.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * Represents mvcomponent dependent image panel.
 * @see MImage
 */

public class MPanel extends MContainer {
  
  
  /**
   * Extra event names taken from setUserEvents; getReceivableMAWTEvents appends them after the
   * built-in names.
   */
  private String[] userEvents=null;
  
  
  
  /**
   * Decides whether NEXTPIC and PREVPIC wrap past the ends; setImage also reads it to choose the
   * starting image.
   */
  private boolean imageLoop=true;
  
  
  private MImage[] images=null;
  
  
  /**
   * drawBorder sets this to false while it repaints the caption area through mvcomponent.paint, so
   * the nested paint does not draw the border again.
   */
  private boolean hasBorder=false;
  
  
  private boolean has3DBorder=false;
  
  
  
  private boolean nameVisible=true;
  
  
  /**
   * 0 is normal, 1 is engraved and 2 is embossed; the value goes to GTools.draw3DText.
   */
  private int textMode=0;
  
  
  /**
   * x and y are offsets from the top left corner. A width or height of zero or less is a distance
   * from the right or bottom edge, and a positive one is an edge coordinate. With the default -5
   * on a 100-wide panel, drawBorder uses a width of 100-10-1=89, so the frame runs from 5 to 94.
   */
  private Rectangle borderRect=new Rectangle(5,5,-5,-5);
  
  
  /**
   * Inside the anonymous Panel, this means the Panel, so the Panel reaches this MPanel through
   * this field.
   */
  MPanel THIS=this;
  
  
  /**
   * Created on the first non-zero transition and reused for later ones.
   */
  private transient MTransformer currentTransformer=null;
  
  
  /**
   * One transition id per image, same length as images; entry i is used when leaving image i in
   * either direction, and 0 means a plain repaint.
   */
  private int[] transMode=null;
  
  
  private int actualimage=-1;
  
  
  /**
   * Set by resetChildBackground and cleared at the start of redrawChildBackground, so children are
   * recomposited once per reset.
   */
  private transient boolean shouldRedrawAll;
  
  
  
  /**
   * Set when the caption is hidden, so drawBorder erases the area where the caption was.
   */
  private transient boolean namejusthidden=false;
  
  
  /**
   * Blocks nested calls to redrawChildBackground while a pass is running.
   */
  private transient boolean drawingChildBackground;
  
  static final long serialVersionUID = -8043954697820649898L;
  
  
  /**
   * getMinimumSize, getMaximumSize and getPreferredSize all return the current size, so a layout
   * keeps whatever size was set; the layout starts out null, which means absolute positioning.
   */
  public MPanel() {
    mvcomponent=new Panel() {
      static final long serialVersionUID = -8594515775122438242L;
      public Dimension getMinimumSize() {return getSize();}
      public Dimension getMaximumSize() {return getSize();}
      public Dimension getPreferredSize() {return getSize();}
      public void paint(Graphics g) {
        // The order is peer setup, then this panel's image and borders, then the child components
        // on top.
        GTools.initializePeer(this,THIS);
        THIS.paint(g);
        GTools.paintComponents(this,g);
      }
      // With a 3D border, a visible border, a font 14 high and the default borderRect, top is
      // 5+4+7+3=19, and right is -(-5)+4+7+3=19.
      public Insets getInsets() {
        // Insets for 3D rectangle
        int Inc3D=(has3DBorder?3:0);
        // Insets for ordinary border
        if (hasBorder==true) {
          int descent=0;
          // Half the font height leaves room for the caption, which straddles the top border line.
          if (nameVisible==true) descent=getFontMetrics(getFont()).getHeight()/2;
          int right=borderRect.width;
          int bottom=borderRect.height;
          Dimension size=getSize();
          if (right<=0) right=-right;
            else right=size.width-right;
          if (bottom<=0) bottom=-bottom;
            else  bottom=size.height-bottom;
          return new Insets(borderRect.y+4+descent+Inc3D,
                            borderRect.x+4+descent+Inc3D,
                            bottom+4+descent+Inc3D,
                            right+4+descent+Inc3D);
        }
        // With no ordinary border, the insets are the Panel's own plus the 3-pixel 3D frame.
        Insets rec=super.getInsets();
        return new Insets(rec.top+Inc3D,rec.left+Inc3D,rec.bottom+Inc3D,rec.right+Inc3D);
      }
    };
    ((Container)mvcomponent).setLayout(null);
    // This object receives the mouse events of the inner panel.
    mvcomponent.addMouseListener(this);
  }
  
  
  /**
   * Replaces the null layout set in the constructor; validate lays the children out again at once.
   */
  public void setLayout(LayoutManager man) {
    ((Container)mvcomponent).setLayout(man);
    mvcomponent.validate();
    repaint();
  }
  
  
  public void setImageLooped(boolean loop) {
    imageLoop=loop;
  }
  
  
  public boolean isImageLooped() {
    return imageLoop;
  }
  
  
  /**
   * Returns -1 whenever there are no images, whatever actualimage holds.
   */
  protected int getActualImageIndex() {
    if (images==null) return -1;
    if (images.length==0) return -1;
    return actualimage;
  }
  
  
  /**
   * Clamps the index into range: with 5 images, 7 becomes 4 and -2 becomes 0; with no images it is
   * -1.
   */
  protected void setActualImageIndex(int index) {
    if (images==null) actualimage=-1;
      else {
        if (images.length==0) actualimage=-1;
          else {
            if (index<0) actualimage=0;
              else {
                if (index>=images.length) actualimage=images.length-1;
                  else actualimage=index;
              }
          }
      }
  }
  
  
  /**
   * Each image is reset before use. images is assigned before setTransformation runs, so transMode
   * is rebuilt to the new length: existing entries are kept by name, and new slots get NORMAL.
   */
  public void setImage(MImage[] im) {
    // Reset images to initialize them
    if (im!=null)
      for (int i=0;i<im.length;i++) im[i].reset();
    images=im;
    setTransformation(getTransformation());
    // The last image is current, so with looping the first NEXTPIC wraps to image 0. Without
    // looping NEXTPIC cannot wrap, so image 0 is current.
    actualimage=(im!=null?(imageLoop || im.length==0?im.length-1:0):-1);
    // The current image changed, so children must take a new background on the next paint.
    resetChildBackground();
    repaint();
  }
  
  
  public MImage[] getImage() {
    return images;
  }
  
  
  public void setUserEvents(String ev) {
    userEvents=Tools.stringToArray(ev);
  }
  
  
  public void setTransformationAsString(String transformation) {
    setTransformation(Tools.stringToArray(transformation));
  }
  
  
  public String getTransformationAsString() {
    return Tools.arrayToString(getTransformation(), "\n");
  }
  
  
  /**
   * Transition names are matched to images by position; names beyond the image count are ignored
   * and missing ones become NORMAL. Two names for four images give [id0, id1, NORMAL, NORMAL]; a
   * null array gives all zeros, and with no images transMode is null, so call this after setImage.
   */
  public void setTransformation(String[] transformation) {
    if (images==null) transMode=null;
      else {
        if (transformation==null) transMode=new int[images.length];
          else {
            transMode=new int[images.length];
            for (int i=0;(i<transformation.length && i<images.length);i++) {
              transMode[i]=MTransformer.getTransformationID(transformation[i]);
            }
            if (transformation.length<images.length) {
              for (int i=transformation.length;i<images.length;i++) {
                transMode[i]=MTransformer.getTransformationID("NORMAL");
              }
              return;
            }
          }
      }
  }
  
  
  /**
   * Creates an all-zero transMode if none exists yet, so it returns one name per image.
   */
  public String[] getTransformation() {
    if (images==null) return null;
    if (transMode==null) transMode=new int[images.length];
    String[] res=new String[transMode.length];
    for (int i=0;i<res.length;i++) {
      res[i]=MTransformer.getTransformationName(transMode[i]);
    }
    return res;
  }
  
  
  public String getUserEvents() {
    return Tools.arrayToString(userEvents, "\n");
  }
  
  
  /**
   * The insets depend on nameVisible through the caption height, so the panel is invalidated and
   * validated to move the children.
   */
  public void setNameVisible(boolean visible) {
    nameVisible=visible;
    this.mvcomponent.invalidate();
    this.mvcomponent.validate();
    if (visible==false) {
      namejusthidden=true;
    }
    repaint();
  }
  
  
  public boolean isNameVisible() {
    return nameVisible;
  }
  
  
  /**
   * A string other than the three known ones leaves textMode unchanged.
   */
  public void setTextMode(String mode) {
    if (mode.equalsIgnoreCase("NORMAL")) textMode=0;
      else if (mode.equalsIgnoreCase("EMBOSSED")) textMode=2;
        else if (mode.equalsIgnoreCase("ENGRAVED")) textMode=1;
  }
  
  
  public String getTextMode() {
    switch (textMode) {
      case 1: return "ENGRAVED";
      case 2: return "EMBOSSED";
      default: return "NORMAL";
    }
  }
  
  
  /**
   * Border visibility changes the insets, so the children are laid out again.
   */
  public void setBorderVisible(boolean visib) {
    hasBorder=visib;
    this.mvcomponent.invalidate();
    this.mvcomponent.validate();
    repaint();
  }
  
  
  public boolean isBorderVisible() {
    return hasBorder;
  }
  
  
  /**
   * A null rectangle is ignored; otherwise the object is stored as given and returned by
   * getBorderRectangle.
   */
  public void setBorderRectangle(Rectangle rect) {
    if (rect!=null) borderRect=rect;
  }
  
  
  public Rectangle getBorderRectangle() {
    return borderRect;
  }
  
  
  /**
   * The 3-pixel 3D inset changes, so the layout is redone.
   */
  public void set3DBorderVisible(boolean visib) {
    has3DBorder=visib;
    this.mvcomponent.invalidate();
    this.mvcomponent.validate();
    repaint();
  }
  
  
  public boolean is3DBorderVisible() {
    return has3DBorder;
  }
  
  
  /**
   * Does nothing if the graphics or the rectangle is null.
   */
  public void drawBorder(Graphics gr, Rectangle rec) {
    if (gr!=null && rec!=null) {
      drawBorder(gr, rec.x, rec.y, rec.width, rec.height);
    }
  }
  
  
  /**
   * The frame is a sunken rectangle with a raised one one pixel inside, which gives an etched
   * line.
   */
  public void drawBorder(Graphics gr, int x, int y, int width, int height) {
    // Handle relative coordinates
    if (width<0 || height<0) {
      Dimension size=this.getSize();
      if (width<0) width=size.width+width*2-1;
      if (height<0) height=size.height+height*2-1;
    }
    
    gr.setColor(getBackground());
    gr.draw3DRect(x,y,width,height,false);
    gr.draw3DRect(x+1,y+1,width-2,height-2,true);
    if (nameVisible==true) {
      // The caption box is filled with the background and clipped, then the panel is repainted
      // inside the clip so the image shows behind the text before the name is drawn.
      FontMetrics fm=this.mvcomponent.getFontMetrics(getFont());
      int fheight=fm.getAscent()/2;
      int flength=fm.stringWidth(getName());
      hasBorder=false;
      gr.fillRect(x+9,y-fheight-1,flength+7,fheight*2+fm.getDescent()+3);
      gr.clipRect(x+9,y-fheight-1,flength+7,fheight*2+fm.getDescent()+3);
      this.mvcomponent.paint(gr);
      gr.setColor(getForeground());
      GTools.draw3DText(this.mvcomponent, gr, getName(),x+12,y+fheight, textMode);
      hasBorder=true;
      gr.setClip(null);
    }
    else {
      // Repaints the old caption box and redraws the two top border lines that the caption used to
      // cover.
      if (namejusthidden==true) {
        FontMetrics fm=this.mvcomponent.getFontMetrics(getFont());
        int flength=fm.stringWidth(getName());
        int fheight=fm.getHeight()/2;
        gr.fillRect(x+12,y-fheight-1,flength+7,fheight*2+fm.getDescent()+3);
        gr.clipRect(x+12,y-fheight-1,flength+7,fheight*2+fm.getDescent()+3);
        hasBorder=false;
        this.mvcomponent.paint(gr);
        hasBorder=true;
        gr.setColor(getBackground().darker());
        gr.drawLine(x,y,x+width,y);
        gr.setColor(getBackground().brighter());
        gr.drawLine(x+1,y+1,x+width-2,y+1);
        gr.setClip(null);
      }
    }
  }
  
  
  /**
   * Two raised rectangles on the outer edge, inside the 3 pixels that getInsets reserves.
   */
  public void draw3DBorder(Graphics gr) {
    Dimension size=getSize();
    gr.setColor(getBackground());
    gr.draw3DRect(0,0,size.width-1,size.height-1,true);
    gr.draw3DRect(1,1,size.width-3,size.height-3,true);
  }
  
  
  public void resetChildBackground() {
    shouldRedrawAll=true;
  }
  
  
  /**
   * For each MVisibleComponent child that has background graphics, this builds an image of the
   * parent background, producing that background first if it is missing, and draws the current
   * image on top. It then copies the rectangle at the child's location into the child's graphics
   * at the same size and tells the child to redraw. Exceptions are swallowed, and the guard flag
   * is reset afterwards.
   */
  public void redrawChildBackground() {
    if (drawingChildBackground==true) return;
    if (shouldRedrawAll==false) return;
    shouldRedrawAll=false;
    try {
      
      
      drawingChildBackground=true;
      for (int i=0;i<this.getMLayoutComponentCount();i++) {
        MLayoutComponent mlc=this.getMLayoutComponentAt(i);
        Image current_background=null;
        
        // if not an MVisibleComponent, perform no transformation
        if (mlc instanceof MVisibleComponent) {
          MVisibleComponent mvc=(MVisibleComponent)mlc;
          Graphics gr=mvc.getBackgroundGraphics();
          if (gr!=null) {
            // create current background only if necessary
            if (current_background==null) {
              Dimension size=this.getSize();
              current_background=this.mvcomponent.createImage(size.width,size.height);
              Graphics cur_gr=current_background.getGraphics();
              
              // draw parent image
              if (this.parentBackground==null) {
                Graphics mvc_gr=this.mvcomponent.getGraphics();
                this.redrawBackground(mvc_gr);
                if (mvc_gr!=null) mvc_gr.dispose();
              }
              if (this.parentBackground!=null)
                cur_gr.drawImage(this.parentBackground,0,0,this.mvcomponent);
                  
              if (this.images!=null) if (this.images.length>0) {
                this.images[this.actualimage].paint(cur_gr,0,0,size.width,size.height,this.mvcomponent);
              }
              cur_gr.dispose();
            }
             
            // draw component background
            Dimension mvcsize=mvc.getInternalComponent().getSize();
            MChangeStateListener mcst=mvc.getMChangeStateListener();
            Point mvclocation;
            // If the child's change-state listener is a Container, its location is used as the
            // child's position in this panel.
            if (mcst instanceof Container) mvclocation=((Container)mcst).getLocation();
              else mvclocation=mvc.getInternalComponent().getLocation();
            gr.drawImage(current_background,0,0,mvcsize.width,mvcsize.height,mvclocation.x,mvclocation.y,mvclocation.x+mvcsize.width,mvclocation.y+mvcsize.height,this.mvcomponent);
            gr.dispose();
            mvc.redrawBackground();
          }
        }
      }
      
    }
    catch (Exception e) {;}
    drawingChildBackground=false;
  }
  
  
  /**
   * Repaints one child's background without checking shouldRedrawAll; it uses the child's own size
   * and does not call mvc.redrawBackground.
   */
  public void redrawChildBackground(MVisibleComponent mvc) {
    Graphics gr=mvc.getBackgroundGraphics();
    if (gr!=null) {
      Dimension size=this.getSize();
      Image current_background=this.mvcomponent.createImage(size.width,size.height);
      Graphics cur_gr=current_background.getGraphics();
      
      // draw parent image
      if (this.parentBackground==null) {
        Graphics mvc_gr=this.mvcomponent.getGraphics();
        this.redrawBackground(mvc_gr);
        if (mvc_gr!=null) mvc_gr.dispose();
      }
      if (this.parentBackground!=null) cur_gr.drawImage(this.parentBackground,0,0,this.mvcomponent);
                  
      if (this.images!=null) if (this.images.length>0) {
        this.images[this.actualimage].paint(cur_gr,0,0,size.width,size.height,this.mvcomponent);
      }
      cur_gr.dispose();
      
      Dimension mvcsize=mvc.getSize();
      MChangeStateListener mcst=mvc.getMChangeStateListener();
      Point mvclocation;
      if (mcst instanceof Container) mvclocation=((Container)mcst).getLocation();
        else mvclocation=mvc.getInternalComponent().getLocation();
      gr.drawImage(current_background,0,0,mvcsize.width,mvcsize.height,mvclocation.x,mvclocation.y,mvclocation.x+mvcsize.width,mvclocation.y+mvcsize.height,this.mvcomponent);
      gr.dispose();
    }
    
  }
  
  
  /**
   * An active transformer paints the transition frame; otherwise the background and the current
   * image are drawn. Child backgrounds, the 3D frame and the bordered caption follow, so the
   * borders end up on top.
   */
  public void paint(Graphics gr) {
    if (currentTransformer!=null) {
      if (currentTransformer.performer!=null) {
        currentTransformer.paint(gr);
      }
      else {
        this.redrawBackground(gr);
        Dimension size=this.getSize();
        if (images!=null) if (images.length>0) {
          images[this.actualimage].paint(gr,0,0,size.width,size.height,mvcomponent);
        }
      }
    } else {
      this.redrawBackground(gr);
      Dimension size=this.getSize();
      if (images!=null) if (images.length>0) {
        images[this.actualimage].paint(gr,0,0,size.width,size.height,mvcomponent);
      }
    }
    
    // redraw children background
    try {this.redrawChildBackground();} catch (Exception e) {}
    
    // Draw 3D border
    if (has3DBorder) this.draw3DBorder(gr);
    
    // Draw ordinary border
    if (hasBorder) this.drawBorder(gr, borderRect);
  }
  
  /**
   * Inherited names come first, then the four image events, then the user events.
   */
  public String[] getReceivableMAWTEvents() {
    String[] ret={"PREVPIC","NEXTPIC","STOPNEXTPIC","TRANSFORM"};
    String[] other=super.getReceivableMAWTEvents();
    ret=(String[])Tools.concatenate(other,ret);
    if (userEvents!=null) {
      ret=(String[])Tools.concatenate(ret,userEvents);
    }
    return ret;
  }
  
  /**
   * Each branch it handles forwards the event with react(ev, ev.data) and returns; other names go
   * to super.react.
   */
  public void react(MAWTEvent ev) {
    if (ev.eventname.equals("STOPNEXTPIC")) {
      if (currentTransformer!=null) currentTransformer.stopTransformation();
      
      // Propagate events
      react(ev,ev.data);
      return;
    }
    // With 3 looped images and actualimage 2, the panel moves to 0 and uses transMode[2]. Without
    // looping at the last image nothing moves and no transition runs, but the event is still
    // forwarded.
    if (ev.eventname.equals("NEXTPIC")) {
      boolean moved=true;
      if (images!=null) {
        if (actualimage+1>=images.length) {
          if (imageLoop==true) {
            actualimage=0;
          }
          else moved=false;
        }
        else actualimage++;
      }
      else actualimage=0;
      
      if (images!=null) if (moved && images.length>1 && transMode!=null) {
        // This is the index of the image just left, wrapping from 0 back to the last image.
        int index=(actualimage==0?images.length-1:actualimage-1);
        if (transMode[index]!=0) {
          if (currentTransformer==null) {
            currentTransformer=new MTransformer();
          }
          currentTransformer.transform(getSize(),images[index],images[actualimage],this,transMode[index]);
        }
        else {
          // Redraw entire panel
          this.repaint();
        }
      }
      
      
      // Propagate events
      react(ev,ev.data);
      return;
    }
    // With 3 looped images and actualimage 0, the panel moves to 2; the image left is 0, so
    // transMode[0] is used.
    if (ev.eventname.equals("PREVPIC")) {
      boolean moved=true;
      if (images!=null) {
        if (actualimage-1<0) {
          if (imageLoop==true) {
            actualimage=images.length-1;
          }
          else moved=false;
        }
        else actualimage--;
      }
      else actualimage=0;
      if (images!=null) if (moved && images.length>1 && transMode!=null) {
        int index=(actualimage==images.length-1?0:actualimage+1);
        if (transMode[index]!=0) {
          if (currentTransformer==null) {
            currentTransformer=new MTransformer();
          }
          currentTransformer.transform(getSize(),images[index],images[actualimage],this,transMode[index]);
        }
        else {
          // Redraw entire panel
          this.repaint();
        }
      }
      
      
      // Propagate events
      react(ev,ev.data);
      return;
    }
    // ev.data is a Rectangle or a whitespace-separated string such as "10 20 300 200" for x, y,
    // width and height. A parse error is swallowed and the event is not forwarded.
    if (ev.eventname.equals("TRANSFORM")) {
      try {
        Object obj=ev.data;
        int x=0,y=0,w=0,h=0;
        Rectangle r=null;
        if (obj instanceof Rectangle) {
          r=(Rectangle)obj;
          x=r.x;
          y=r.y;
          w=r.width;
          h=r.height;
        }
        else {
          StringTokenizer st=new StringTokenizer(obj.toString());
          x=Integer.parseInt(st.nextToken());
          y=Integer.parseInt(st.nextToken());
          w=Integer.parseInt(st.nextToken());
          h=Integer.parseInt(st.nextToken());
        }
        setLocation(x,y);
        setSize(w,h);
        repaint();
        
        
        // Propagate events
        react(ev,ev.data);
      }
      catch (Exception e) {; }
      return;
    }
    super.react(ev);
  }
}
