/*
 * Canvas component that shows one MImage at a time from a list, filling its whole area, and steps
 * to the next one on a NEXTPIC event. Each image may have a named transition; when one is set for
 * the image being left, an MTransformer animates the change, and paint lets it draw until its
 * performer is gone. ADDIMAGE and REMOVEALLIMAGES edit the list at run time, and every handled
 * event is passed on with its data.
 */
package com.talsatra.common.awt;

import com.talsatra.common.tnmcore.Tools;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public class MImageCanvas extends MVisibleComponent 
{
private MImage[] images = null;
private transient MTransformer currentTransformer;
/**
 * Transition ids; entry i is used when leaving image i.
 */
private int[] transMode = null;
private int actualimage = 0;
private boolean is3D = false;
MImageCanvas THIS = this;
static final long serialVersionUID = 6535705184195123564L;

public MImageCanvas()
   { 
   // The inner canvas reports its current size as its minimum, maximum and preferred size, so
   // layouts keep whatever size it already has, and it delegates painting to the outer object.
   mvcomponent = new Canvas()
          {
             static final long serialVersionUID = -2509787433404178822L;

             public Dimension getMinimumSize() { return getSize(); }
             
             public Dimension getMaximumSize() { return getSize(); }
             
             public Dimension getPreferredSize() { return getSize(); }
             
             public void paint(Graphics g) {
               THIS.paint(g);
              }
          };
   mvcomponent.addMouseListener(this);
   }
                         
/**
 * Resetting each image discards cached copies sized for another canvas; the index falls back to 0
 * when it no longer fits the new list.
 */
public void setImage(MImage[] im)
  {
  if (im != null)
     for(int i =0;i<im.length;i++)
         im[i].reset();
  images = im;
  if (im == null || actualimage >= im.length) actualimage = 0;
  repaint();  
  }  
  
public MImage[] getImage()
  {
  return images;
  }

public void setTransformation(String[] transformation)
  {
  if(transformation != null)
     {
     transMode= new int[transformation.length];
     for (int i=0;i<transformation.length;i++)
         transMode[i] = MTransformer.getTransformationID(transformation[i]);
     }
  else transMode = null;
  }

/**
 * Creates a zero-filled transMode for the image count when none is set, so each image then reports
 * the name for id 0.
 */
public String[] getTransformation()
   {
   if(images == null) return null;
   if(images != null&&transMode == null)
      transMode = new int[images.length];
   String[] res = new String[transMode.length];
   for(int i=0;i<res.length;i++)
     res[i] = MTransformer.getTransformationName(transMode[i]);
   return res;
   }

public void paint(Graphics gr) 
  {
  if (currentTransformer != null && currentTransformer.performer != null) {
    currentTransformer.paint(gr);
  } else {
    Dimension size = getSize();

    // With a 3D border, the image is inset by 1 and made 3 pixels smaller so it stays inside the
    // border drawn below.
    if(images != null) 
      if(is3D) images[actualimage].paint(gr, 1, 1, size.width -3, size.height-3, mvcomponent);
      else images[actualimage].paint(gr, 0, 0,  size.width, size.height, mvcomponent);
    /* border */
    if(is3D) 
       {
       gr.setColor(getBackground());
       gr.draw3DRect(0, 0, 
	            size.width - 1, 
	            size.height -1, true);
       }
    } 
  }

public String[] getReceivableMAWTEvents() 
  {
  String[] ret = {"NEXTPIC","STOPNEXTPIC","ADDIMAGE","REMOVEALLIMAGES"};
  String[] other = super.getReceivableMAWTEvents();
  ret = (String[])Tools.concatenate(other,ret);
  return ret;
  }
  
/**
 * Advances cyclically: with 3 images, index 2 wraps to 0 and the transition stored for image 2
 * runs from image 2 to image 0. With one image the index stays 0, so no transition starts.
 */
private void nextImage()
    {
    int lastimage = actualimage;
    if(images!=null)
      if(actualimage+1>=images.length) actualimage = 0;
      else actualimage++;
    else actualimage=0;
      if(transMode!=null && images!=null && actualimage!=lastimage) {
          int index = actualimage == 0 ? images.length - 1 : actualimage - 1;
          if (transMode[index] != 0) {
              if(currentTransformer == null) currentTransformer = new MTransformer();
              if (is3D) {
                  Dimension size = getSize();
                  currentTransformer.transform(
                      new Rectangle(0, 0, size.width - 3, size.height - 3), new Point(1, 1),
                      images[index],
                      images[actualimage],
                      this,
                      transMode[index]);
              } else {
                  currentTransformer.transform(
                      getSize(),
                      images[index],
                      images[actualimage],
                      this,
                      transMode[index]);
              }
          }
      }
    repaint();
    }

/**
 * Appends the image and gives it a FADE transition; the old transition names are read before
 * setImage, so their count matches the old list.
 */
public void addImage(MImage im)
   {
   if(im != null)
     {
     MImage[] old = getImage();
     if(old != null)
       {
       MImage[] ni = new MImage[old.length + 1];
       for(int i=0;i<old.length;i++)
           ni[i] = old[i];
       
         ni[old.length] = im;
       String[] ot = getTransformation();
       setImage(ni);
       
       String[] trans = new String[ot.length + 1];
       for(int i=0;i<ot.length;i++)
           trans[i] = ot[i];
       
       trans[ot.length] = "FADE";  
       setTransformation(trans);
       }
     else
       {
       MImage[] ni = new MImage[1];
       ni[0] = im;
       setImage(ni);
       
       String[] trans = new String[1];
       trans[0] = "FADE"; 
       setTransformation(trans);    
       }
      }          
   }  

public void react(MAWTEvent ev) 
  {
  if(ev.eventname.equals("STOPNEXTPIC")) 
    {
    if (currentTransformer != null) currentTransformer.stopTransformation();
    react(ev,ev.data);    
    }
  else if(ev.eventname.equals("NEXTPIC")) 
    {nextImage();
    react(ev,ev.data);}
  else if(ev.eventname.equals("ADDIMAGE")) 
    {
    try {
    // Data that is not an MImage is ignored; the cast failure is swallowed and the event still
    // passes on.
    addImage((MImage)ev.data);
    }
    catch(Exception e)
       {
       } 
    react(ev,ev.data);
    }
  else if(ev.eventname.equals("REMOVEALLIMAGES")) 
    {
    // Clearing the list also resets the shown index to 0.
    setImage(null);
    setTransformation(null);
    react(ev,ev.data);
    }           
  else 
     super.react(ev);
  }
}
